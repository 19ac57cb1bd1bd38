package callbacks;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Told when the account service's session call (a logout, or an account check) has completed,
 * with its error, or a success error.
 */
public interface ConnectionListener {
    void onComplete(ConnectionError error);
}
