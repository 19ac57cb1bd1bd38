package reporting;

import jp.co.valvilio.magazine.util.CrashlyticsWrapper;

/**
 * Reports faults that the app recovers from to the crash reporter, with a tagged log line where
 * the caller gives one.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        CrashlyticsWrapper.INSTANCE.recordException(throwable);
    }

    public static void log(String tag, String message) {
        CrashlyticsWrapper.INSTANCE.log(tag + ": " + message);
    }
}
