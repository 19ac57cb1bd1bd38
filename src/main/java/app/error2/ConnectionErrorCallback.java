package app.error2;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback receiving a connection error.
 */
public interface ConnectionErrorCallback {
    /**
     * Called with the error of a failed connection.
     */
    void onError(ConnectionError error);
}
