/*
 * Reports a session request: a received user token or a failure, each naming the requesting
 * controller and passing an error.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for session related requests
 */

public interface SessionListener {

    void onTokenReceived(KioskKitController requester, String userToken, ConnectionError error);

    void onRequestFailed(KioskKitController requester, ConnectionError error);

}
