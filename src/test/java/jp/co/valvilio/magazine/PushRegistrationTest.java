package jp.co.valvilio.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.valvilio.magazine.service.MagazineNotificationService;

/**
 * Push registration: the start builds the push manager, and each new token handed to the app's
 * messaging service registers the device at the push platform (the stand-in server) under that
 * token, with nothing cached before.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends OnServer {

    @Test
    public void newTokenRegistersTheDeviceAtThePushPlatform() throws Exception {
        MagazineApplication.initPush(RuntimeEnvironment.getApplication());
        MagazineNotificationService service = Robolectric.buildService(MagazineNotificationService.class).create().get();

        service.onNewToken("fcm-token-1");
        await(() -> server.devices().containsKey("fcm-token-1"));
        assertEquals(1, registrations());
        assertTrue(server.devices().containsKey("fcm-token-1"));

        // the token rotates
        service.onNewToken("fcm-token-2");
        await(() -> server.devices().containsKey("fcm-token-2"));
        assertEquals(2, registrations());
        assertTrue(server.devices().containsKey("fcm-token-2"));
    }

    private long registrations() {
        return server.requests().stream().filter(r -> r.equals("POST /engine/api/PNPAndroid/RegisterDevice/20160301")).count();
    }
}
