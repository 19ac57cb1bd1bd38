/*
 * Receives a product id, the ConnectionError status and a foreign token string.
 */
package app.connection.listeners;

import com.ralvavan.utils.service.error.ConnectionError;

public interface PurchaseResultCallback {
    void onPurchased(String productId, ConnectionError error, String foreignToken);
}
