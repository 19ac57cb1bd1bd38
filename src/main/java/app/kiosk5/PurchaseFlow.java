/*
 * Runs a product purchase through the KioskManagerRegistry taken from the presentation factory's
 * storage. Every purchase update goes unchanged to the caller's PurchaseCallback.
 */
package app.kiosk5;

import android.app.Activity;

import app.kiosk.callback.ProductActionHandler;
import app.cyneza.CyneZaManager;
import app.purchase.PurchaseResult;
import com.ralvavan.dp.kioskkit.model.Product;
import kiosk.managers2.KioskManagerRegistry;
import app.purchase.PurchaseCallback;

public class PurchaseFlow implements ProductActionHandler {
    /**
     * Read when the object is built, so the presentation factory must be set before construction,
     * and later changes to it are not seen.
     */
    private KioskManagerRegistry purchaseManager = CyneZaManager.getInstance().getPresentationFactory().getStorage();

    @Override
    public void handle(Activity activity, Product inProduct, String inOfferId, String inCouponCode, final PurchaseCallback callback) {
        purchaseManager.purchase(activity, inProduct, inOfferId, inCouponCode, new KioskManagerRegistry.PurchaseListener() {
            @Override
            public void onPurchaseUpdate(Product inProduct, String inOfferId, PurchaseResult inResult) {
                // Product, offer id and result are relayed as received, with no filtering.
                callback.onPurchaseResult(inProduct, inOfferId, inResult);
            }
        });
    }
}
