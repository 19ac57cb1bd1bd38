/*
 * Callback with one method, handed a restore's ConnectionError together with a product id.
 */
package app.account.callback;

import com.ralvavan.utils.service.error.ConnectionError;

public interface RestoreListener {
    void onResult(ConnectionError error, String productId);
}
