package app.kiosk5;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import error.ErrorListener;
import jp.co.valvilio.magazine.PassedStart;

/**
 * The kiosk's start reports the device registration's result to the screen that waits for it: a
 * failure through onConnectionError (where a missing connection offers a retry), a success through
 * onConnectionFailed, which ends the start (CyneZaActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class KioskInitializerTest {

    @After
    public void leave() {
        PassedStart.kioskLeft();
    }

    @Test
    public void aRegisteredDeviceIsNotReportedAsAConnectionError() {
        Application app = PassedStart.applicationStarted();
        List<String> heard = new ArrayList<>();
        ErrorListener screen = new ErrorListener() {
            @Override
            public void showErrorDialog() {
                heard.add("showErrorDialog");
            }

            @Override
            public void onConnectionError(ConnectionError error) {
                heard.add("onConnectionError");
            }

            @Override
            public void onConnectionFailed(ConnectionError error) {
                heard.add("onConnectionFailed");
            }
        };
        KioskInitializer[] start = new KioskInitializer[1];
        PassedStart.kioskStarted(() -> start[0] = new KioskInitializer(app, screen));

        start[0].onConnectionEstablished(ConnectionError.NO_ERROR);

        assertEquals(Collections.singletonList("onConnectionFailed"), heard);
    }
}
