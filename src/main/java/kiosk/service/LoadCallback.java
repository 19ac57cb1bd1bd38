/*
 * One-shot listener registered by KioskConnector.sendMessage. The first token callback unregisters
 * it and hands the callback's error argument, as received, to the optional
 * ResponseCallback.onError; the token itself is not passed on.
 */
package kiosk.service;

import callbacks.ResponseCallback;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

class LoadCallback extends KioskConnector.SessionListenerAdapter
{
    final ResponseCallback callback;
    final KioskConnector connector;
    LoadCallback(KioskConnector connector, ResponseCallback callback) {
        connector.super();
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onTokenReceived(KioskKitController controller, String token, ConnectionError error) {
        super.onTokenReceived(controller, token, error);
        connector.kiosk.removeSessionListener(this);
        if (callback != null) callback.onError(error);
    }
}
