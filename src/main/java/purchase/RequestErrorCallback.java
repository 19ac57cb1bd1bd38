package purchase;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Hears a failed store or server request, with the message that goes with it.
 */
public interface RequestErrorCallback {

    void onRequestError(ConnectionError error, String message);
}
