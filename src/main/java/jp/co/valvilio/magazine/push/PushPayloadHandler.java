/*
 * Turns a push payload that has a message into a shown notification. The Bundle overloads flatten
 * the extras through toMap, so both entry points end in the Map path. canHandle decides by the
 * message key alone. handle builds the intent to AppLoadingActivity, wraps it in a PendingIntent,
 * posts the notification and then calls notifyReceived. PushLinkHandler reuses the keys, toMap and
 * notifyReceived, so they stay package-private.
 */
package jp.co.valvilio.magazine.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valvilio.tech.mobile.push.PnpNotificationChannel;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.AppLoadingActivity;
import jp.co.valvilio.magazine.service.PushNotificationService;
import jp.co.valvilio.magazine.util.ActionHandler;

/**
 * A push whose payload carries a message: it is shown as a notification, and tapping it starts the
 * app as a notification open (ActionHandler.ACTION_NOTIFICATION_OPEN), with the push's link, if
 * any, as the URI that the home screen then opens. The home screen is told that a push came.
 * Both push services use it; MagazineNotificationService imports it as PushNotificationHandler.
 */
public class PushPayloadHandler {

    static final String KEY_MESSAGE = "message";
    static final String KEY_TITLE = "title";
    /**
     * PushLinkHandler reads this key too, to claim pushes that carry only a link.
     */
    static final String KEY_LINK = "link";

    public static boolean canHandle(Bundle extras) {
        return canHandle(toMap(extras));
    }

    public static boolean canHandle(Map<String, String> data) {
        // A payload with a title or a link but no message is not taken here.
        return data != null && data.get(KEY_MESSAGE) != null;
    }

    public static void handle(Context context, Bundle extras) {
        handle(context, toMap(extras));
    }

    public static void handle(Context context, Map<String, String> data) {
        // rid wins over notification_id; with neither key present, the extra holds null.
        String messageId = data.get("rid") != null ? data.get("rid") : data.get("notification_id");
        Intent intent = new Intent(context, AppLoadingActivity.class)
                .setAction(ActionHandler.ACTION_NOTIFICATION_OPEN)
                .putExtra("extraMessageId", messageId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data.get(KEY_LINK) != null) {
            intent.setData(Uri.parse(data.get(KEY_LINK)));
        }
        // Whole seconds serve as both the request code and the notification id, e.g. 5,000,999 ms
        // gives 5000. Two pushes in the same second share the id: the later notification replaces
        // the earlier one, and FLAG_UPDATE_CURRENT puts the later extras and link into the shared
        // PendingIntent.
        int id = (int) (System.currentTimeMillis() / 1000);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = new PnpNotificationChannel(context).resolveChannelId(data);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.news_on)
                .setContentTitle(data.get(KEY_TITLE) != null ? data.get(KEY_TITLE) : context.getString(R.string.app_name))
                .setContentText(data.get(KEY_MESSAGE))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
        notifyReceived(context);
    }

    /**
     * A local broadcast, so only receivers registered in this process hear it.
     */
    static void notifyReceived(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(PushNotificationService.actionReceivedPushMessage));
    }

    /**
     * Each non-null value becomes its toString text, and null values are dropped. A null Bundle
     * gives an empty map, so this never returns null.
     */
    static Map<String, String> toMap(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        return data;
    }
}
