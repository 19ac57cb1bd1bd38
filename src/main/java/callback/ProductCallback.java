package callback;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Callback that delivers loaded products together with a name.
 */
public interface ProductCallback extends ErrorCallback {

    /**
     * Triggered when products are loaded
     *
     * @param products products loaded
     */
    void onProducts(String name, List<Product> products);

}
