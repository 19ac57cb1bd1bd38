/*
 * Tests NotificationStackWrapper.postStackedNotification and loadDisplayedNotifications. Each post
 * to a channel adds an entry to that channel's stored list and reposts one notification whose
 * number is the list size. A tap starts the notification's intent and empties only its own
 * channel's list. An unparsable stored list reads as empty.
 */
package com.ralvavan.utils.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notifications posted on one channel stack up: each new one counts and lists the earlier ones.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationStackWrapperTest {

    /**
     * Serves both as the channel and as the id the shown notification is looked up by.
     */
    private static final int CHANNEL = NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED;

    /**
     * Posts with the title as heading and title + " is ready" as text; the other arguments are the
     * same on every call.
     */
    private void post(Context context, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "downloads")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title);
        NotificationStackWrapper.postStackedNotification(context, CHANNEL, builder, android.R.drawable.ic_dialog_alert, -1, -1,
                title, title + " is ready", "Downloads", "remote", null, null);
    }

    @Test
    public void stackedNotificationsAreCountedAndStored() {
        Context context = RuntimeEnvironment.getApplication();

        post(context, "Issue 1");
        post(context, "Issue 2");
        post(context, "Issue 3");

        JsonArray stored = NotificationStackWrapper.loadDisplayedNotifications(context, CHANNEL);
        assertEquals(3, stored.size());
        // Entry 2 is the last of three posts; its "title" holds the second text argument, "Issue 3
        // is ready", not the first.
        assertEquals("Issue 3 is ready", stored.get(2).getAsJsonObject().get("title").getAsString());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(CHANNEL);
        // The channel has one notification id, so three posts leave a single notification numbered
        // 3.
        assertEquals(3, shown.number);
    }

    @Test
    public void aTapOpensTheScreenOfItsOwnChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int failedChannel = NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FAILED;
        for (int channel : new int[] {CHANNEL, failedChannel}) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "downloads")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done);
            NotificationStackWrapper.postStackedNotification(context, channel, builder, android.R.drawable.ic_dialog_alert,
                    -1, -1, "", "Issue 1", "", "remote", new Intent("open" + channel), null);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the channel's content intent as a tap would.
        shadowOf(manager).getNotification(CHANNEL).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("open" + CHANNEL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(0, NotificationStackWrapper.loadDisplayedNotifications(context, CHANNEL).size());
        // The failed-downloads channel was not tapped, so its one entry stays.
        assertEquals(1, NotificationStackWrapper.loadDisplayedNotifications(context, failedChannel).size());
    }

    @Test
    public void unreadableStoreStartsAnEmptyStack() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes a value that is not JSON under the store's preference file and key; loading must
        // then give an empty list instead of throwing.
        context.getSharedPreferences("NotificationStackWrapperPrefs", 0).edit()
                .putString("displayed_notifications_list", "not json").commit();

        assertEquals(0, NotificationStackWrapper.loadDisplayedNotifications(context, CHANNEL).size());
    }
}
