/*
 * Implements DataConnection on top of the KioskKitController singleton for the given context. Each
 * outgoing call registers a new one-shot listener (RequestCallback, LoadCallback or ClearCallback)
 * on the controller and then triggers the controller action. The listener removes itself when its
 * callback fires and reports to the caller.
 */
package kiosk.service;

import android.content.Context;

import app.callback2.ResultCallback;
import callbacks.ConnectionListener;
import callbacks.ResponseCallback;
import app.image.CallbackCache;
import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;
import connection.service.DataConnection;
import kiosk.service.listener.SessionListener;

import java.util.List;

public class KioskConnector implements DataConnection {
    private Context context;
    final KioskKitController kiosk;

    CallbackCache<ResultCallback<Void>, List<Void>> listeners = new CallbackCache<>();

    public KioskConnector(Context context)
    {
        this.context = context;
        kiosk = KioskKitController.getInstance(context);
    }

    @Override
    public void sendRequest(String command, ConnectionAccount.ConnectionType2 connectionType, String connectionCallback, final ResponseCallback callback)
    {
        // The listener is added before submitting, so a callback raised during submitAccount still
        // finds it.
        kiosk.addSessionListener(new RequestCallback(this, callback));
        kiosk.submitAccount(command, connectionType, connectionCallback);
    }

    @Override
    public boolean isConnected() {
        return kiosk.isLoggedIn();
    }

    @Override
    public void sendMessage(String connectionCallback, String command, ConnectionAccount.ConnectionType2 connectionType, final ResponseCallback callback)
    {
        kiosk.addSessionListener(new LoadCallback(this, callback));
        kiosk.submitCredentials(connectionCallback, command, connectionType);
    }

    @Override
    public void setCallback(ConnectionListener callback)
    {
        // setCallback does not keep the listener. It logs out and reports through ClearCallback's
        // onRequestFailed.
        kiosk.addSessionListener(new ClearCallback(this, callback));
        kiosk.logout();
    }

    @Override
    public String getEndpoint()
    {
        if (kiosk.getProfile() != null)
            return kiosk.getProfile().getEntityId();
        else
            return null;
    }

    /**
     * Non-static inner class with empty defaults for both SessionListener methods, so subclasses
     * override only the one they need. Creating one needs an enclosing KioskConnector, hence
     * connector.super() in each subclass.
     */
    public abstract class SessionListenerAdapter implements SessionListener
    {
        @Override
        public void onTokenReceived(KioskKitController controller, String token, ConnectionError error) {}
        @Override
        public void onRequestFailed(KioskKitController controller, ConnectionError error) {}
    }
}
