package callbacks;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Told once the account service's login request or message has been answered, with its error,
 * or a success error.
 */
public interface ResponseCallback {
    void onError(ConnectionError error);
}
