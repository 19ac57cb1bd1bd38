/*
 * Abstract contract for a store billing backend: subclasses report whether billing is supported
 * and connected, initialize asynchronously, query product details and existing purchases, and
 * start purchases. Each of these reports its result through one of the nested listener interfaces.
 * StoreBillingSelector builds instances by reflection through the single-Context constructor, so
 * every subclass it loads needs a matching constructor.
 */
package app.store.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;

import storemodels.ItemModel;
import storemodels.PurchaseModel;
import storemodels.SkuModel;

public abstract class BillingManager {
    /**
     * Static, so one value is shared by every manager instance and subclass.
     */
    public static boolean available;

    public BillingManager(Context context) {
    }

    public abstract boolean isSupported();

    public abstract boolean isConnected();

    /**
     * Initialize the billing manager
     *
     * @param listener notified once the manager is ready
     */
    public abstract void initialize(InitListener listener);

    public abstract void queryProductDetails(List<String> order, ProductDetailsListener listener);

    public abstract void purchase(Activity activity, String productId, ProductType type, HashMap<String, String> extras, PurchaseListener listener);

    public abstract void queryPurchases(PurchasesListener listener);

    public enum ProductType {
        inapp,
        subs
    }

    public interface InitListener {
        void onReady(BillingManager manager, boolean status, boolean successful);
    }

    public interface PurchasesListener {
        void onPurchasesLoaded(List<ItemModel> purchases);
    }

    public interface ProductDetailsListener {
        void onProductDetailsLoaded(List<SkuModel> products);
    }

    public interface PurchaseListener {
        boolean onPurchase(PurchaseModel status);

        void onFailure(int errorCode, String debugMessage, boolean alreadyHas);
    }
}
