/*
 * Posts a notification whose tap opens the app's launcher screen with a link as its data, first
 * fetching the push image for the large icon when needed. showNotification decides whether to
 * download, and post builds the channel, the tap intent and the notification itself.
 */
package magazine.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.URL;

import jp.co.valvilio.magazine.model.ImagePush;

/**
 * Posts the app's own notifications: a tap starts the app's launcher screen with the given link as
 * its data (the start screens hand it to SchemeHandler); the push's image, when it loads, is shown
 * as the large icon.
 */
public abstract class BaseNotifier {

    public static void showNotification(final Context context, final String title, final String message, final Uri uri,
                                        final String channelId, final String subText, final Bitmap largeIcon,
                                        final ImagePush push, final boolean autoCancel) {
        // With no push, no push URL, or a large icon already given, the notification is posted at
        // once on the caller's thread with that icon, which may be null.
        if (push == null || push.getUrl() == null || largeIcon != null) {
            post(context, title, message, uri, channelId, subText, largeIcon, autoCancel);
            return;
        }
        // The download runs on a new plain thread, so the notification is posted from that thread;
        // any failure, such as a bad URL or data that cannot be decoded, leaves the icon null.
        new Thread(() -> {
            Bitmap image = null;
            try (InputStream in = new URL(push.getUrl()).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                // shown without the image
            }
            post(context, title, message, uri, channelId, subText, image, autoCancel);
        }).start();
    }

    private static void post(Context context, String title, String message, Uri uri, String channelId,
                             String subText, Bitmap largeIcon, boolean autoCancel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 on; a missing one is created with the channel id as
        // its visible name and default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same id is both the notification id and the pending intent's request code, so a
        // second notification for the same link replaces the first and updates its intent, while
        // every notification without a link shares id 0.
        int id = uri != null ? uri.hashCode() : 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(subText)
                .setLargeIcon(largeIcon)
                .setAutoCancel(autoCancel)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
