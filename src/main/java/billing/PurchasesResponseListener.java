package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives a billing result together with a list of purchases.
 */
public interface PurchasesResponseListener extends com.android.billingclient.api.PurchasesUpdatedListener {
    /** The billing client reports the purchases of a billing flow here; they go on under this listener's name. */
    @Override
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
        onQueryPurchasesResponse(billingResult, purchasesList);
    }

    /**
     * @param billingResult result of the query.
     * @param purchasesList list of purchases.
     */
    void onQueryPurchasesResponse(BillingResult billingResult,
                                  List<Purchase> purchasesList);
}
