package app.api;

import app.callback2.ResultCallback;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Product lookups that report their results through ResultCallback; cancel() is part of the
 * contract.
 */
public interface ProductService {
    void searchProducts(String query, int limit, ResultCallback<List<Product>> listener);

    void fetchProductsPage(int index, ResultCallback<List<Product>> listener);

    void fetchProductsByIds(List<String> productIds, int limit, ResultCallback<List<Product>> listener);

    void fetchProductsFiltered(String key, boolean isExactSearch, int limit, ResultCallback<List<Product>> listener);

    void cancel();
}
