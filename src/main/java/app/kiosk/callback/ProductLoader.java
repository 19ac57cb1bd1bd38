/*
 * Two asynchronous lookups: products reported through a string-list callback, and string
 * identifiers resolved through a product callback.
 */
package app.kiosk.callback;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

import callback.ProductCallback;
import callback.StringListCallback;

public interface ProductLoader {
    void loadProducts(final List<Product> identifiers, final StringListCallback callback);
    void loadIds(final List<String> identifiers, final ProductCallback callback);
}
