package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives a billing result together with a list of purchases.
 */
public interface PurchaseHistoryListener extends com.android.billingclient.api.PurchasesResponseListener {
    /** The billing client answers a purchase query here; the answer goes on under this listener's name. */
    @Override
    default void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
        onPurchaseHistoryResponse(billingResult, purchasesList);
    }

    /**
     * @param billingResult result of the query.
     * @param purchasesList list of purchases.
     */
    void onPurchaseHistoryResponse(BillingResult billingResult,
                                   List<Purchase> purchasesList);
}
