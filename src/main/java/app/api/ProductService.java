package app.api;

import app.callback2.ResultCallback2;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Product lookups that report their results through ResultCallback2; cancel() is part of the
 * contract.
 */
public interface ProductService {
    void searchProducts(String query, int limit, ResultCallback2<List<Product>> listener);

    void fetchProductsPage(int index, ResultCallback2<List<Product>> listener);

    void fetchProductsByIds(List<String> productIds, int limit, ResultCallback2<List<Product>> listener);

    void fetchProductsFiltered(String key, boolean isExactSearch, int limit, ResultCallback2<List<Product>> listener);

    void cancel();
}
