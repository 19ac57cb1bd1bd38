package com.valvilio.tech.mobile.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PnpNotificationChannelTest {

    @Test
    public void messagesGoToTheirChannelOnlyWhenItExists() {
        Application app = RuntimeEnvironment.getApplication();
        PnpNotificationChannel channels = new PnpNotificationChannel(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals("FallbackChannelId", channels.resolveChannelId(null));
        assertEquals("FallbackChannelId", channels.resolveChannelId(Collections.singletonMap("_channelId", "news")));

        manager.createNotificationChannel(new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_HIGH));
        assertEquals("news", channels.resolveChannelId(Collections.singletonMap("_channelId", "news")));
    }
}
