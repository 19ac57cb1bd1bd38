/*
 * Holds a BillingResult and a raw purchase list, both set once in the constructor and returned by
 * the getters as the same references; a null list is stored as given.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Holds a billing result together with a list of purchases.
 */
public final class PurchasesResult {
    private final List purchases;
    private final BillingResult billingResult;

    public PurchasesResult(BillingResult billingResult, List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final BillingResult getBillingResult() {
        return this.billingResult;
    }

    public final List getPurchases() {
        return this.purchases;
    }
}
