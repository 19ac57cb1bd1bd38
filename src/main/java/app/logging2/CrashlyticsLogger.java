/*
 * Static wrappers that forward log lines, exceptions and custom keys to Firebase Crashlytics only
 * while the enabled flag is set. They catch any Exception from the Crashlytics call so that a
 * logging failure does not reach the caller.
 */
package app.logging2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger {
    /**
     * Starts false; each method checks it before calling Crashlytics.
     */
    private static boolean enabled;

    public CrashlyticsLogger() {
    }

    public static void log(String message) {
        try {
            if (enabled) {
                FirebaseCrashlytics.getInstance().log(message);
            }
        }
        catch (Exception ignored) {
        }
    }

    public static void logException(Throwable throwable) {
        try {
            if (enabled) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
        catch (Exception ignored) {
        }
    }

    public static void setCustomKey(String key, String value) {
        try {
            if (enabled) {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            }
        }
        catch (Exception ignored) {
        }
    }
}
