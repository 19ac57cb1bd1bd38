/*
 * Callback with one method, handed the ConnectionError of a connection result.
 */
package app.account.callback;

import com.ralvavan.utils.service.error.ConnectionError;

public interface ConnectionListener {
    void onConnectionResult(ConnectionError error);
}
