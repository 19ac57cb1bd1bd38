/*
 * Feeds ServerApi.handleConnectionError two 503 errors followed by two successes and records each
 * availability broadcast the app sends locally. Only the two changes may be reported: unavailable
 * after the first 503, available after the first success.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every server answer passes ServerApi.handleConnectionError, which tells the app once when the
 * server starts answering 503 and once when it answers again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @Test
    public void serverAvailabilityIsBroadcastOnlyWhenItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        final List<Boolean> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra would read as true, so the false expected first shows the extra
                // is really set.
                told.add(intent.getBooleanExtra("serverAvailable", true));
            }
        }, new IntentFilter("error503Intent"));
        ServerApi api = ServerApi.getInstance(app);
        ConnectionError unavailable = new ConnectionError(ConnectionError.ConnectionErrorType.ServerError503, "");

        api.handleConnectionError(unavailable);
        // Traced: the first 503 sends false, the repeated 503 sends nothing, the first NO_ERROR
        // sends true, and the repeated NO_ERROR sends nothing, giving two entries.
        api.handleConnectionError(unavailable);
        api.handleConnectionError(ConnectionError.NO_ERROR);
        api.handleConnectionError(ConnectionError.NO_ERROR);
        // Local broadcasts reach receivers through the main looper, so it is run until idle before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, told.size());
        assertFalse(told.get(0));
        assertTrue(told.get(1));
    }
}
