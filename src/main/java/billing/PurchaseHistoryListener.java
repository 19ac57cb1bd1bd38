package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives a billing result together with a list of purchases.
 */
public interface PurchaseHistoryListener {
    /**
     * @param billingResult result of the query.
     * @param purchasesList list of purchases.
     */
    void onPurchaseHistoryResponse(BillingResult billingResult,
                                   List<Purchase> purchasesList);
}
