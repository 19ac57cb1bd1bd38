/*
 * Callback reporting a failed request by URL, method, error and state string.
 */
package app.connection.callbacks;

import com.ralvavan.utils.service.error.ConnectionError;

public interface RequestErrorListener {
    void onRequestFailed(String url, String method, ConnectionError error, String callbackState);
}
