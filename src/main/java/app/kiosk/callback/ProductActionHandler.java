/*
 * Contract for acting on a product, given the activity, bundle id, item type and a purchase
 * callback.
 */
package app.kiosk.callback;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.model.Product;

import app.purchase.PurchaseCallback;

public interface ProductActionHandler {

    void handle(Activity activity, Product product, String bundleId, String productItemType, PurchaseCallback mCallback);

}
