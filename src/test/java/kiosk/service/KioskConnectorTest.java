/*
 * Sends an external login through KioskConnector, plays two sign-up results on its kiosk, and
 * checks that the callback receives only the first.
 */
package kiosk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An external login sent through the kiosk's DataConnection hears the kiosk's answer once, and
 * no later session answer.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskConnectorTest {

    @Test
    public void sendRequestReportsTheLoginAnswerOnce() {
        KioskConnector connector = new KioskConnector(RuntimeEnvironment.getApplication());
        List<ConnectionError> answers = new ArrayList<>();
        ConnectionError refused = new ConnectionError(ConnectionError.ConnectionErrorType.BadLoginError, "refused");

        // answers::add collects every answer handed to the callback.
        connector.sendRequest("token", ConnectionAccount.ConnectionType2.ExternalType, "entity", answers::add);
        connector.kiosk.onSignUpResult(refused);
        // The main looper is idled after each result, so anything posted for it runs before the
        // next result arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // This later success must not reach the request that has already been answered.
        connector.kiosk.onSignUpResult(ConnectionError.NO_ERROR);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the refused error arrives, and it arrives once.
        assertEquals(Collections.singletonList(refused), answers);
    }
}
