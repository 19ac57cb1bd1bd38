// Stand-in for io.repro.android.Repro, the entry point of Repro's marketing-analytics SDK (not
// served by any registry). Analytics is not rebuilt: this keeps the user id, profiles and tracked
// events in memory, sends nothing, and remembers which push payloads were marked received.
package io.repro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Repro {
    private static final Map<String, Object> PROFILES = new HashMap<>();
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<Map<String, String>> RECEIVED_PUSHES = new HashSet<>();
    private static String userId;
    private static String pushRegistrationId;
    private static boolean inAppMessagesOnForeground = true;
    private static int logLevel;

    private Repro() {
    }

    public static void setup(Application application, String token) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Repro token must not be empty");
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static synchronized void setIntUserProfile(String key, int value) {
        PROFILES.put(key, value);
    }

    public static synchronized void setStringUserProfile(String key, String value) {
        PROFILES.put(key, value);
    }

    public static void track(String event) {
        EVENTS.add(event);
    }

    public static void track(String event, Map<String, Object> properties) {
        EVENTS.add(event);
    }

    public static void trackNotificationOpened(String notificationId) {
        EVENTS.add("notification opened: " + notificationId);
    }

    public static void enablePushNotification() {
    }

    public static void setPushRegistrationID(String id) {
        pushRegistrationId = id;
    }

    public static synchronized boolean isAlreadyReceivedPushNotification(Context context, Map<String, String> data) {
        return RECEIVED_PUSHES.contains(data);
    }

    public static synchronized void markPushNotificationReceived(Context context, Map<String, String> data) {
        RECEIVED_PUSHES.add(new HashMap<>(data));
    }

    public static void enableInAppMessagesOnForegroundTransition(Activity activity) {
        inAppMessagesOnForeground = true;
    }

    public static void disableInAppMessagesOnForegroundTransition() {
        inAppMessagesOnForeground = false;
    }
}
