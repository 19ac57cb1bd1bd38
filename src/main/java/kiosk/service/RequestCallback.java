/*
 * One-shot listener registered by KioskConnector.sendRequest. On the first token callback it
 * removes itself from the controller, then forwards the error argument unchanged to the optional
 * ResponseCallback.onError, dropping the token.
 */
package kiosk.service;

import callbacks.ResponseCallback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

class RequestCallback extends KioskConnector.SessionListenerAdapter
{
    final KioskConnector connector;
    final ResponseCallback callback;

    RequestCallback(KioskConnector connector, final ResponseCallback callback) {
        connector.super();
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onTokenReceived(KioskKitController controller, String token, ConnectionError error)
    {
        super.onTokenReceived(controller, token, error);

        connector.kiosk.removeSessionListener(this);
        if (callback != null) callback.onError(error);
    }
}
