/*
 * Serves product listings and starts subscription purchases for a title. The cancel call and the
 * four query methods pass straight to productManager. purchaseProduct first resolves the title
 * through kiosk, then hands the result to a TitleResolveCallback. That callback starts the
 * purchase, and a PurchaseResultCallback reports the outcome to the caller's PurchaseCallback.
 */
package store.purchase;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import app.api.ProductService;
import app.callback2.ResultCallback;
import app.listener.TitleErrorListener;
import catalog.FeaturedService;
import kiosk.service.listener.TitleListener;
import app.purchase.PurchaseCallback;

import java.util.List;

/**
 * Implements FeaturedService by delegating product queries to productManager and purchases to
 * kiosk. Neither field is set by the constructor: KioskInitializer assigns both through
 * setProductManager before any method that uses them is called.
 */
public class ProductPurchaser implements FeaturedService {

    /**
     * Package-private so that TitleResolveCallback can call startSubscriptionPurchase on it.
     */
    KioskKitController kiosk;
    private ProductService productManager;
    protected Context context;

    public ProductPurchaser(Context context) {
        this.context = context;
    }

    // Uses the cached title when available, otherwise loads it before notifying the listener
    private void resolveTitle(final String titleId, final TitleErrorListener listener) {
        // A cached title reaches the listener at once, on the calling thread, with NO_ERROR.
        // Otherwise the listener gets whatever title and error loadTitle reports, and that title
        // may be null. The listener's onConnectionError method is called on success as well as on
        // failure.
        final Title title = kiosk.getTitleById(titleId);
        if (title == null) {
            kiosk.loadTitle(titleId, new TitleListener() {
                @Override
                public void onTitleResult(Title title, ConnectionError error) {
                    listener.onConnectionError(title, error);
                }
            });
        } else
            listener.onConnectionError(title, ConnectionError.NO_ERROR);
    }

    @Override
    public void setProductManager(ProductService productManager, KioskKitController kiosk) {
        this.productManager = productManager;
        this.kiosk = kiosk;
    }

    @Override
    public void cancel() {
        productManager.cancel();
    }

    @Override
    public void loadProducts(String type, int limit, ResultCallback<List<Product>> callback) {
        productManager.searchProducts(type, limit, callback);
    }

    @Override
    public void loadProductsByIds(List<String> ids, int limit, ResultCallback<List<Product>> callback) {
        productManager.fetchProductsByIds(ids, limit, callback);
    }

    @Override
    public void loadProductsPage(int offset, ResultCallback<List<Product>> callback) {
        productManager.fetchProductsPage(offset, callback);
    }

    @Override
    public void searchProducts(String theme, boolean thisWeek, int offset, ResultCallback<List<Product>> callback) {
        productManager.fetchProductsFiltered(theme, thisWeek, offset, callback);
    }

    @Override
    public void purchaseProduct(Activity activity, Product product, String titleId, PurchaseCallback callback) {
        // A new TitleResolveCallback for each purchase carries the activity, product, caller
        // callback and requested id through the asynchronous steps.
        resolveTitle(titleId, new TitleResolveCallback(this, activity, product, callback, titleId));
    }
}
