package catalog;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

import app.api.ProductService;
import app.callback2.ResultCallback;
import app.purchase.PurchaseCallback;

/**
 * The store's product service: loads and searches the products on sale and buys one under a
 * title. store.purchase.ProductPurchaser implements it on the kiosk controller.
 * app/service ServiceProvider creates the ProductPurchaser.
 */
public interface FeaturedService {
    void cancel();

    void loadProducts(String type, int limit, ResultCallback<List<Product>> callback);

    void loadProductsByIds(List<String> ids, int limit, ResultCallback<List<Product>> callback);

    void loadProductsPage(int offset, ResultCallback<List<Product>> callback);

    void searchProducts(String theme, boolean thisWeek, int offset, ResultCallback<List<Product>> callback);

    void purchaseProduct(Activity activity, Product product, String titleId, PurchaseCallback callback);

    /** The product lookups that the loads hand on to, and the kiosk that purchases go through. */
    void setProductManager(ProductService productManager, KioskKitController kiosk);
}
