/*
 * Broadcasts a named analytics event with an optional data map through LocalBroadcastManager, so
 * only receivers registered in this app's process get it.
 */
package analytics2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends external analytics events as local broadcasts.
 */
public class ExternalEventSender {

    public static void sendEvent(Context context, String eventName, Map<String, ?> eventData) {
        // A null or empty name sends nothing.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A HashMap is passed on as it is, any other non-null map is copied into a new one, and
        // null data leaves the extra null.
        HashMap<String, Object> convertedData = null;
        if (eventData instanceof HashMap) {
            convertedData = (HashMap<String, Object>) eventData;
        } else if (eventData != null) {
            convertedData = new HashMap<>(eventData);
        }
        final Intent eventIntent = new Intent("jp.co.valvilio.sdtd.analytics.ExternalEvent");
        eventIntent.putExtra("event-name", eventName);
        eventIntent.putExtra("event-data", convertedData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(eventIntent);
    }

}
