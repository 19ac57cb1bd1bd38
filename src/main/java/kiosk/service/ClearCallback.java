/*
 * One-shot session listener used when KioskConnector logs out. On the first request failure it
 * unregisters itself, clears the stored user session if user info exists, and then passes the
 * error to the optional ConnectionListener.
 */
package kiosk.service;

import callbacks.ConnectionListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

class ClearCallback extends KioskConnector.SessionListenerAdapter
{
    final KioskConnector connector;
    final ConnectionListener callback;

    ClearCallback(KioskConnector connector, ConnectionListener callback)
    {
        connector.super();
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onRequestFailed(KioskKitController controller, ConnectionError error) {
        super.onRequestFailed(controller, error);

        connector.kiosk.removeSessionListener(this);
        if (connector.kiosk.getUserInfo() != null) connector.kiosk.getUserInfo().clearSession();
        if (callback != null) callback.onComplete(error);
    }
}
