package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Receives a billing result together with a purchase token.
 */
public interface ConsumeListener extends com.android.billingclient.api.ConsumeResponseListener {
    /**
     * Receives the outcome of a consume call and the token it concerned.
     */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
