/*
 * Starts a load that reports any connection error through the nested callback.
 */
package app.service2;

import com.ralvavan.utils.service.error.ConnectionError;

public interface ErrorDispatcher {

    interface SyncCallback {
        void onError(ConnectionError errors);
    }

    void load(SyncCallback callback);
}
