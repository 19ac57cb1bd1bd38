/*
 * Callback that receives the outcome of a connection attempt as a ConnectionError.
 */
package app.listener;

import com.ralvavan.utils.service.error.ConnectionError;

public interface DeviceRegistrationListener {
    void onConnectionEstablished(ConnectionError error);
}
