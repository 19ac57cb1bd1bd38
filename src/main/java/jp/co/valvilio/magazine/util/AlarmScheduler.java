/*
 * Wraps AlarmManager for the app's periodic background broadcasts. Each schedule or cancel method
 * builds a PendingIntent for one receiver class and action, then hands it to AlarmManager. Every
 * PendingIntent is built the same way with request code 0, so the one rebuilt by a cancel method
 * matches the one registered when scheduling, and none has to be kept between calls. The
 * favorite-title download alarm wakes the device and takes its interval from the caller. The
 * relink, tracking and inquiry alarms use a fixed fifteen-minute interval and do not wake the
 * device.
 */
package jp.co.valvilio.magazine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.receiver.FavoriteTitleAutoDownloadReceiver;
import jp.co.valvilio.magazine.receiver.RelinkReceiver;
import jp.co.valvilio.magazine.receiver.TrackingReceiver;
import jp.co.valvilio.magazine.receiver.UserInquiryReceiver;

public class AlarmScheduler {

    /**
     * PendingIntent matching compares the action and the target component but not extras, so the
     * same class and action always give a matching PendingIntent.
     */
    private static PendingIntent createBroadcastIntent(Class<?> receiverClazz, String action) {
        Context context = MagazineApplication.getAppContext();
        Intent intent = new Intent(context, receiverClazz);
        int requestCode = 0;
        intent.setAction(action);
        // Android 12 (S) and later reject a PendingIntent that has no mutability flag; earlier
        // versions get no flags.
        int flags = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) ?
                PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) MagazineApplication.getAppContext()
                .getSystemService(Context.ALARM_SERVICE);
    }

    public static void scheduleFavoriteTitleAutoDownload(long interval) {
        // Logs the interval in whole seconds, e.g. 3600000 ms is logged as "3600 sec".
        AppLogger.INSTANCE.log((interval / 1000L) + " sec");

        PendingIntent pendingIntent = createBroadcastIntent(
                FavoriteTitleAutoDownloadReceiver.class,
                "jp.co.valvilio.magazine.FAVORITE_TITLE_AUTO_DOWNLOAD");
        // The first alarm comes one interval after now on the since-boot clock, then roughly every
        // interval after that; the wakeup type wakes a sleeping device.
        getAlarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent);
    }

    private static void scheduleRepeating(Class<?> receiverClazz, String action, long interval) {
        PendingIntent pendingIntent = createBroadcastIntent(receiverClazz, action);
        // The trigger is an absolute elapsed-realtime value, so passing interval means fifteen
        // minutes after boot; once the device has been up longer than that, the time has already
        // passed and the first alarm comes soon. Non-wakeup alarms wait until the device is awake.
        getAlarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME, interval, interval,
                pendingIntent);
    }

    private static void cancelAlarm(Class<?> receiverClazz, String action) {
        PendingIntent pendingIntent = createBroadcastIntent(receiverClazz, action);
        getAlarmManager().cancel(pendingIntent);
    }

    public static void scheduleRelink() {
        scheduleRepeating(RelinkReceiver.class, "jp.co.valvilio.magazine.RELINK_DEVICE",
                AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }

    public static void scheduleTracking() {
        scheduleRepeating(TrackingReceiver.class, "jp.co.valvilio.magazine.SEND_TRACKING_DATA",
                AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }

    public static void scheduleUserInquiry() {
        scheduleRepeating(UserInquiryReceiver.class, "jp.co.valvilio.magazine.SEND_USER_INQUIRY",
                AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }

    public static void cancelFavoriteTitleAutoDownload() {
        cancelAlarm(FavoriteTitleAutoDownloadReceiver.class,
                "jp.co.valvilio.magazine.FAVORITE_TITLE_AUTO_DOWNLOAD");
    }

    public static void cancelRelink() {
        cancelAlarm(RelinkReceiver.class, "jp.co.valvilio.magazine.RELINK_DEVICE");
    }
}
