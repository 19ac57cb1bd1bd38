/*
 * Checks how Volley failures map to connection error types and their localised messages. The
 * factory is registered with ServiceLocator as the connection error factory before any mapping is
 * done. Messages are compared with strings read from the same context by their StringResources
 * ids.
 */
package app.error;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.StringResources;

@RunWith(RobolectricTestRunner.class)
public class VolleyErrorFactoryTest {

    @Test
    public void mapsVolleyFailuresToTypesAndTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        // The factory instance obtained for this context, the same one registered below.
        VolleyErrorFactory factory = VolleyErrorFactory.getInstance(context);
        ServiceLocator.getInstance().register(ConnectionErrorFactoryInterface.class, factory);

        // NoConnectionError is a NetworkError: it keeps its own type.
        ConnectionError offline = factory.toConnectionError(new NoConnectionError());
        assertEquals(ConnectionErrorType.NoConnectionError, offline.getType());
        assertEquals(context.getString(StringResources.error_no_connection), offline.getMessage());

        // A plain NetworkError, not one of its subtypes, becomes
        // ConnectionCouldNotBeEstablishedError.
        assertEquals(ConnectionErrorType.ConnectionCouldNotBeEstablishedError,
                factory.toConnectionError(new NetworkError()).getType());
        // A failed authentication reads as a failed server connection.
        ConnectionError auth = factory.toConnectionError(new AuthFailureError());
        assertEquals(ConnectionErrorType.NoServerConnectionError, auth.getType());
        assertEquals(context.getString(StringResources.error_connection_failed), auth.getMessage());
        // A bare VolleyError matches no specific case and gives UnknownError.
        assertEquals(ConnectionErrorType.UnknownError, factory.toConnectionError(new VolleyError()).getType());

        // NoError has no message, so its text is the empty string.
        assertEquals("", factory.getStringByErrorType(context, ConnectionErrorType.NoError));
    }
}
