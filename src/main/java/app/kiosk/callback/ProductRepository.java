/*
 * Asynchronous product source: products by id list, all products, one product or its details via
 * ProductCallback, and per-id states via TitleCallback.
 */
package app.kiosk.callback;

import java.util.List;

import callback.ProductCallback;
import callback.TitleCallback;

public interface ProductRepository {

    void fetchProducts(List<String> ids, ProductCallback callback);

    void fetchAllProducts(ProductCallback callback);

    void fetchProduct(String id, ProductCallback callback);

    void fetchProductDetails(String id, ProductCallback callback);

    void fetchProductStates(List<String> ids, TitleCallback callback);

}
