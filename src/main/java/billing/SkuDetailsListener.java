package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives a billing result together with a list of SKU details.
 */
@Deprecated
public interface SkuDetailsListener extends com.android.billingclient.api.SkuDetailsResponseListener {
    /**
     * @param result result of the details query.
     * @param skuDetailsList list of SkuDetails objects.
     */
    void onSkuDetailsResponse(BillingResult result,
                              List<SkuDetails> skuDetailsList);
}
