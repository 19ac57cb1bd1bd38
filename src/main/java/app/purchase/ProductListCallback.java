/*
 * Callback that receives a loaded product list together with its connection error.
 */
package app.purchase;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface ProductListCallback {
    void onProductsLoaded(List<Product> products, ConnectionError error);
}
