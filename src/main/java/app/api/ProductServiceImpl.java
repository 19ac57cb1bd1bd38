package app.api;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;

/**
 * The product lookups over what the kiosk controller stores (its title sync saves the titles'
 * products and subscription offers and links them to their titles); KioskInitializer hands it to
 * the catalog service (store.purchase.ProductPurchaser). The int that the callers pass (259) is
 * the request flags, as in app.titles2.TitleDataSourceImpl: the store answers at once, so the
 * answer carries the request's bits 1 and 2 and never 0x10000, the mark of an answer that waits
 * for a later one.
 */
public class ProductServiceImpl implements ProductService {
    private final KioskKitController kiosk;

    public ProductServiceImpl(KioskKitController kiosk) {
        this.kiosk = kiosk;
    }

    /** The products of the title (its offers and their subscriptions) that the user holds. */
    @Override
    public void searchProducts(String titleId, int flags, ResultCallback<List<Product>> listener) {
        List<Product> held = new ArrayList<>();
        for (Product product : kiosk.getTitleProducts(titleId, true)) {
            if (product.isSubscribed()) {
                held.add(product);
            }
        }
        listener.onResult(held, flags & 3, ConnectionError.NO_ERROR);
    }

    /** Every product in the store. */
    @Override
    public void fetchProductsPage(int flags, ResultCallback<List<Product>> listener) {
        listener.onResult(kiosk.getAllProducts(), flags & 3, ConnectionError.NO_ERROR);
    }

    /**
     * The products with these ids; an id that names no product is a title's (the issue buttons and
     * the subscription sheet pass a title's bundle id) and gives that title's subscription offers.
     */
    @Override
    public void fetchProductsByIds(List<String> productIds, int flags, ResultCallback<List<Product>> listener) {
        List<Product> products = new ArrayList<>();
        for (String id : productIds) {
            Product product = kiosk.getProductById(id);
            if (product != null) {
                products.add(product);
            } else {
                products.addAll(kiosk.getProductsForTitle(id));
            }
        }
        listener.onResult(products, flags & 3, ConnectionError.NO_ERROR);
    }

    /** KioskKitController.getTitleProducts: the title's subscription offers, or all its products. */
    @Override
    public void fetchProductsFiltered(String titleId, boolean withAllProducts, int flags, ResultCallback<List<Product>> listener) {
        listener.onResult(kiosk.getTitleProducts(titleId, withAllProducts), flags & 3, ConnectionError.NO_ERROR);
    }

    /** Each answer is given at once from the store: no request is left to cancel. */
    @Override
    public void cancel() {
    }
}
