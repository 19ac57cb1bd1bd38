package app.purchase;

import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Hears the outcome of a purchase: the product, the title or offer id it was bought under, and
 * the result.
 */
public interface PurchaseCallback {
    void onPurchaseResult(Product product, String titleId, PurchaseResult result);
}
