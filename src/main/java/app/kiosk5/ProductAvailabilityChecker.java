/*
 * Adapts the catalog service to the ProductLoader contract. One method loads products by id. The
 * other checks whether any given product is in the loaded product page. A non-NoError result
 * becomes an error string, and both callback types are passed to reportError, so each is an
 * ErrorCallback.
 */
package app.kiosk5;

import android.content.Context;

import app.callback2.ResultCallback;
import app.kiosk.callback.ProductLoader;
import app.cyneza.CyneZaManager;
import callback.ErrorCallback;
import callback.ProductCallback;
import callback.StringListCallback;
import catalog.FeaturedService;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;
import resources.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ProductAvailabilityChecker implements ProductLoader {
    private Context context;
    private FeaturedService productService;

    public ProductAvailabilityChecker(Context context) {
        this.context = context;
        productService = CyneZaManager.getInstance().getKioskKitFactory().getCatalogService();
    }

    /**
     * Builds "<product load error text> : <connection error text of the type>".
     */
    private void reportError(ErrorCallback callback, ConnectionError error) {
        callback.error(context.getResources().getString(StringRes.product_load_error) + " : " + error.getType().getConnectionError());
    }

    @Override
    public void loadIds(List<String> inIds, final ProductCallback callback) {
        productService.loadProductsByIds(inIds, 259, new ResultCallback<List<Product>>() {
            @Override
            public void onResult(List<Product> products, int flags, ConnectionError error) {
                if(callback != null) {
                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        // The products go on with an empty string as the first argument.
                        callback.onProducts("", products);
                    } else
                        reportError(callback, error);
                }
            }
        });
    }

    @Override
    public void loadProducts(final List<Product> products, final StringListCallback callback) {
        productService.loadProductsPage(259, new ResultCallback<List<Product>>() {
            @Override
            public void onResult(List<Product> strings, int flags, ConnectionError error) {
                if(callback != null) {
                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        // A copy is filtered, so the caller's list stays as it was. retainAll
                        // compares with Product equality. Example: given [A, B] and a page of [B,
                        // C], [B] remains and true is reported.
                        List<Product> availableProducts = new ArrayList<>(products);
                        availableProducts.retainAll(strings);
                        callback.onLoaded(null, !availableProducts.isEmpty());
                    } else
                        reportError(callback, error);
                }
            }
        });
    }
}
