/*
 * Receives the title lookup for one purchase. It then either starts the subscription purchase
 * through the purchaser's kiosk or reports failure directly to the caller's PurchaseCallback.
 */
package store.purchase;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import app.listener.TitleErrorListener;
import app.purchase.PurchaseCallback;
import app.purchase.PurchaseResult;

class TitleResolveCallback implements TitleErrorListener {

    final Activity activity;
    final Product product;
    final PurchaseCallback callback;
    final String titleId;
    final ProductPurchaser purchaser;

    @Override
    public void onConnectionError(final Title title, ConnectionError error) {
        // There are three outcomes: success with a title starts the purchase and passes this
        // object on to PurchaseResultCallback, success with a null title reports NO_TITLE, and any
        // error reports ERROR. Both failure reports pass a null product and the requested titleId.
        if (ConnectionError.isSuccess(error)) {
            if (title != null) {
                purchaser.kiosk.startSubscriptionPurchase(activity, product, title.getId(), new PurchaseResultCallback(this, title));
            } else {
                callback.onPurchaseResult(null, titleId, PurchaseResult.NO_TITLE);
            }
        } else {
            callback.onPurchaseResult(null, titleId, PurchaseResult.ERROR);
        }
    }

    TitleResolveCallback(ProductPurchaser purchaser, Activity activity, Product product, PurchaseCallback callback, String titleId) {
        this.purchaser = purchaser;
        this.activity = activity;
        this.product = product;
        this.callback = callback;
        this.titleId = titleId;
    }
}
