/*
 * Checks how SkuRepository.requestSkus turns the store's product details into Sku objects and
 * errors. ListBillingManager stands in for the store: it reports support, a fixed connection
 * state, and answers queryProductDetails at once with a fixed list. Purchases and initialisation
 * do nothing. request records each callback as a pair, the skus and then the error, so each call
 * adds two entries to results in order.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.store.billing.BillingManager;
import storemodels.SkuModel;

@RunWith(RobolectricTestRunner.class)
public class SkuRepositoryTest {

    /** Answers product details from a fixed list, as a connected store would. */
    static class ListBillingManager extends BillingManager {
        /**
         * Returned by isConnected, so one test can stand for a store that is not connected.
         */
        final boolean connected;
        /**
         * Handed unchanged to the details listener and may be null or hold null entries.
         */
        final List<SkuModel> details;

        ListBillingManager(Context context, boolean connected, List<SkuModel> details) {
            super(context);
            this.connected = connected;
            this.details = details;
        }

        @Override public boolean isSupported() { return true; }
        @Override public boolean isConnected() { return connected; }
        @Override public void initialize(InitListener listener) { }
        @Override public void queryProductDetails(List<String> order, ProductDetailsListener listener) {
            // Calls back before returning, so results is filled by the time requestSkus returns
            // and the tests read it without waiting.
            listener.onProductDetailsLoaded(details);
        }
        @Override public void purchase(Activity activity, String productId, ProductType type, HashMap<String, String> extras, PurchaseListener listener) { }
        @Override public void queryPurchases(PurchasesListener listener) { }
    }

    /**
     * Holds skus and error in turn, so entry 2n is a call's sku list and 2n+1 its ConnectionError.
     */
    private final List<Object> results = new ArrayList<>();

    private void request(BillingManager manager) {
        Context context = RuntimeEnvironment.getApplication();
        new SkuRepository(context, manager, null).requestSkus(Arrays.asList("a", "b"), 2,
                (skus, flags, error) -> { results.add(skus); results.add(error); });
    }

    @Test
    public void storeDetailsBecomeSkusAndNullEntriesAreSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        request(new ListBillingManager(context, true, Arrays.asList(
                new SkuModel("a", "inapp", "1.99", "EUR", "A", ""), null)));
        // The cast is unchecked because results holds plain Objects.
        List<Sku> skus = (List<Sku>) results.get(0);
        assertEquals(1, skus.size());
        assertEquals("a", skus.get(0).getProductId());
        assertEquals("1.99", skus.get(0).getPrice());
        assertEquals(ConnectionError.ConnectionErrorType.NoError, ((ConnectionError) results.get(1)).getType());
    }

    @Test
    public void disconnectedStoreAndMissingDetailsEndInBadParameter() {
        Context context = RuntimeEnvironment.getApplication();
        // Four entries follow these two calls: null skus and an error for the disconnected store,
        // then the same for the connected store with no details.
        request(new ListBillingManager(context, false, null));
        request(new ListBillingManager(context, true, null));
        // i takes the values 0 and 2, the sku entry of each call's pair, and i + 1 is that call's
        // error.
        for (int i = 0; i < 4; i += 2) {
            assertNull(results.get(i));
            assertEquals(ConnectionError.ConnectionErrorType.BadParameter, ((ConnectionError) results.get(i + 1)).getType());
        }
    }
}
