package jp.co.valvilio.magazine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Collectors;

import jp.co.valvilio.magazine.service.MagazineNotificationService;

/**
 * Push registration: the start builds the push manager, and a new token handed to the app's
 * messaging service registers the device at the push platform (the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends OnServer {

    @Test
    public void newTokenRegistersTheDeviceAtThePushPlatform() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The token that Firebase hands the push manager on a device (no Play services here).
        app.getSharedPreferences(app.getPackageName() + ".push", Context.MODE_PRIVATE).edit()
                .putString("fcm.current_token", "fcm-token-1").commit();
        MagazineApplication.initPush(app);
        MagazineNotificationService service = Robolectric.buildService(MagazineNotificationService.class).create().get();

        service.onNewToken("fcm-token-1");

        await(() -> server.devices().containsKey("fcm-token-1"));
        assertEquals("[POST /engine/api/PNPAndroid/RegisterDevice/20160301]", server.requests().stream()
                .filter(r -> r.contains("PNPAndroid")).collect(Collectors.toList()).toString());
        assertEquals("fcm-token-1", server.devices().get("fcm-token-1"));
    }
}
