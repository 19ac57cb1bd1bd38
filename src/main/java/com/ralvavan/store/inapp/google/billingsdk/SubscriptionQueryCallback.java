/*
 * First step of the product details lookup begun by queryProductDetails. Converts the subscription
 * SKU details into the shared list, then issues the in-app query for the same ids, passing itself
 * on so InAppQueryCallback can reach the list, the manager and the original listener.
 */
package com.ralvavan.store.inapp.google.billingsdk;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

import app.store.billing.BillingManager;

import billing.SkuDetailsListener;

class SubscriptionQueryCallback implements SkuDetailsListener {

    /**
     * Raw lists shared with InAppQueryCallback: skus gathers SkuModel entries across both steps,
     * and skuIds is reused for the second query.
     */
    final List skus;
    final List skuIds;
    final BillingManager.ProductDetailsListener callback;
    final GoogleBillingManager billingManager;

    SubscriptionQueryCallback(GoogleBillingManager billingManager, List skus, List skuIds, BillingManager.ProductDetailsListener callback) {
        this.billingManager = billingManager;
        this.skus = skus;
        this.skuIds = skuIds;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> subscriptions) {
        if (subscriptions != null) {
            for (SkuDetails sku : subscriptions) {
                skus.add(billingManager.convertSkuDetails(sku));
            }
        }

        /**
         * Now get all IAPs
         */
        Log.d(GoogleBillingManager.TAG, "Step-2: Get all IAPs");
        // The in-app query is issued whatever the subscription result was, so the listener always
        // comes from the second step.
        SkuDetailsParams inappParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuIds)
                .setType("inapp")
                .build();
        billingManager.billingClient.querySkuDetailsAsync(inappParams, new InAppQueryCallback(this));
    }

}
