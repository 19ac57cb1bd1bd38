/*
 * Callback interface that hands a ConnectionError to its implementer through onError.
 */
package callbacks2;

import com.ralvavan.utils.service.error.ConnectionError;

public interface ErrorCallback {

	void onError(ConnectionError error);
}
