/*
 * Receives an asynchronous result together with its flag bits and a connection error.
 */
package app.callback2;

import com.ralvavan.utils.service.error.ConnectionError;

public interface ResultCallback<T> {
    void onResult(T result, int flags, ConnectionError error);
}
