package kiosk.service.listener;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Generic callback for operations that complete or fail
 */

public interface CompletionListener {

    void onDone();

    /**
     * A failed operation calls this instead of onDone.
     */
    void onError(ConnectionError error);
}
