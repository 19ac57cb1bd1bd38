/*
 * Second step of the product details lookup: appends the in-app SKU details to the list the
 * subscription step already filled, using the GoogleBillingManager converter. It then hands the
 * combined list to the original listener.
 */
package com.ralvavan.store.inapp.google.billingsdk;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import app.store.billing.BillingManager;

import billing.SkuDetailsListener;

class InAppQueryCallback implements SkuDetailsListener {

    final SubscriptionQueryCallback subscriptionCallback;

    InAppQueryCallback(SubscriptionQueryCallback subscriptionQueryCallback) {
        this.subscriptionCallback = subscriptionQueryCallback;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> iaps) {
        // A null list adds nothing, but the listener is still called, so a failed in-app query
        // still delivers the subscriptions.
        if (iaps != null) {
            for (SkuDetails iap : iaps) {
                subscriptionCallback.skus.add(subscriptionCallback.billingManager.convertSkuDetails(iap));
            }
        }
        BillingManager.ProductDetailsListener callback = subscriptionCallback.callback;
        if (callback != null) {
            callback.onProductDetailsLoaded(subscriptionCallback.skus);
        }
    }
}
