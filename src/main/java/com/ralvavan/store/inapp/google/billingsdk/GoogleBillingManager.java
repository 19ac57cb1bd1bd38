/*
 * Adapts the Play Billing client to the BillingManager contract. Product details come from two
 * chained SKU queries, subscriptions then in-app items, gathered into one list. purchase looks up
 * the product and launches the billing flow. The outcome arrives later in
 * onQueryPurchasesResponse, the listener registered in the constructor, which relies on the extra
 * parameters and PurchaseListener saved by the latest purchase call. queryPurchases runs one query
 * per product type and merges both answers before reporting.
 */
package com.ralvavan.store.inapp.google.billingsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.store.billing.BillingManager;
import storemodels.ItemModel;
import storemodels.PurchaseModel;
import storemodels.SkuModel;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import billing.ConsumeListener;
import com.android.billingclient.api.ConsumeParams;
import billing.PurchaseHistoryListener;
import billing.PurchasesResponseListener;
import billing.ServiceConnectionListener;
import billing.SkuDetailsListener;

public class GoogleBillingManager extends BillingManager implements PurchasesResponseListener {

    static final String TAG = "GoogleBillingManager";

    /**
     * Package-visible so SubscriptionQueryCallback can issue the follow-up in-app query on the
     * same client.
     */
    BillingClient billingClient;

    /**
     * Saved by purchase and read when the purchase result arrives; each later purchase call
     * overwrites both fields.
     */
    private HashMap<String, String> extraParams;
    private PurchaseListener purchaseListener;

    public GoogleBillingManager(Context context) {
        super(context);
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this) // Note : we have set this manager as the callback handler for purchases
                .build();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void initialize(final InitListener listener) {
        if (billingClient != null) {
            billingClient.startConnection(new ServiceConnectionListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (listener != null) {
                        // Ready is true only for response code 0; a disconnect is only logged and
                        // neither reaches the listener nor reconnects.
                        listener.onReady(GoogleBillingManager.this, billingResult.getResponseCode() == 0, false);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                }
            });
        }
    }


    @Override
    public void queryProductDetails(List<String> iapIds, final ProductDetailsListener callback) {

        // Shared result list that both chained callbacks append to: subscriptions first, then
        // in-app items. The listener is called only after the second query answers.
        final List<SkuModel> skus = new ArrayList<>();
        Log.d(TAG, "Step-1 : Get all subscriptions");
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(iapIds)
                .setType("subs")
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SubscriptionQueryCallback(this, skus, iapIds, callback));
    }

    @Override
    public void purchase(final Activity activity, final String productId, ProductType productType, HashMap<String, String> extraParams, PurchaseListener purchaseListener) {
        this.extraParams = extraParams;
        this.purchaseListener = purchaseListener;
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);

        String skuType = null;
        if (productType == ProductType.inapp) {
            skuType = "inapp";
        } else if (productType == ProductType.subs) {
            skuType = "subs";
        }
        // Unknown types fall back to inapp, and the static test product id is queried as inapp
        // whatever type was asked for.
        if (skuType == null || productId.equals("android.test.purchased")) {
            skuType = "inapp";
        }
        params.setType(skuType);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                            List<SkuDetails> skuDetailsList) {
                // Only the first returned SKU is used; with no activity or no details the flow is
                // not launched and the PurchaseListener hears nothing.
                if (activity != null && skuDetailsList != null && skuDetailsList.size() > 0) {
                    BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(skuDetailsList.get(0));
                    billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
                }
            }
        });
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        PurchaseModel details;
        // Reads the listener saved by purchase; when none is set the result is dropped, and the
        // consume and acknowledge steps are skipped too.
        PurchaseListener callback = purchaseListener;
        if (callback != null) {
            if (billingResult != null) {
                int responseCode = billingResult.getResponseCode();
                // Code 0 with at least one purchase reports only the first purchase; code 0 with a
                // null or empty list is reported as failure 2.
                if (responseCode == 0) {
                    if (purchases != null && purchases.size() > 0) {
                        Purchase purchase = purchases.get(0);
                        String payload = purchase.getOriginalJson();
                        details = new PurchaseModel();
                        details.setStatus("0");
                        details.setOriginalJson(payload);
                        details.setSignature(purchase.getSignature());
                        details.setDeveloperPayload(parseDeveloperPayload(payload));
                        details.setStoreType(String.valueOf(3));

                        // The issue, subscription and title ids come from the extra parameters of
                        // the last purchase call; without them those fields stay unset.
                        HashMap<String, String> params = extraParams;
                        if (params != null) {
                            details.setIssueId(params.get("issueId"));
                            details.setSubscriptionId(params.get("subscriptionId"));
                            details.setTitleId(params.get("titleId"));
                        }
                        callback.onPurchase(details);

                        // The listener is told first, then the purchase is both consumed and
                        // acknowledged; each call only logs its result.
                        consumePurchase(purchase);
                        acknowledgePurchase(purchase);
                    } else {
                        callback.onFailure(2, null, false);
                    }
                } else if (responseCode == 7) { // The item is already owned
                    // available is inherited from BillingManager and decides which failure code an
                    // already owned item reports.
                    if (available) {
                        callback.onFailure(5, null, true);
                    } else {
                        callback.onFailure(2, null, true);
                    }
                } else if (responseCode == 1) { // The user has canceled the purchase
                    callback.onFailure(3, null, true);
                } else if (responseCode == 5) {
                    callback.onFailure(1, null, false);
                } else if (responseCode == 4) { // The Item is not available or does not exist in google play
                    callback.onFailure(4, null, true);
                } else {
                    callback.onFailure(0, null, false);
                }
            } else {
                // A missing BillingResult is reported the same way as an unrecognised response
                // code.
                callback.onFailure(0, null, false);
            }
        }
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeListener() {
            @Override
            public void onConsumeResponse(BillingResult consumeResult, String outToken) {
                Log.d(TAG, "onConsumePurchaseListener : " + outToken);
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Acknowledges only purchases in the purchased state (1) that are not yet acknowledged, so
        // pending purchases are left alone.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d(TAG, "acknowledgePurchase success");
                }
            });
        }
    }

    @Override
    public void queryPurchases(final PurchasesListener callback) {
        final List<ItemModel> purchases = new ArrayList<>();

        final PurchasesListener queryPurchasesCallback = new PurchasesListener() {
            // Counts the two type queries still outstanding; each answer is merged into the shared
            // list and the caller hears once, after the second.
            int pendingQueries = 2;

            @Override
            public void onPurchasesLoaded(List<ItemModel> result) {
                pendingQueries--;
                if (result != null) {
                    purchases.addAll(result);
                }
                if (pendingQueries == 0) {
                    callback.onPurchasesLoaded(purchases);
                }
            }
        };

        // Both queries run concurrently; if either fails or returns a null list its answer is
        // never forwarded, the count stays above 0 and the caller is not called.
        queryPurchasesByType(queryPurchasesCallback, "inapp");
        queryPurchasesByType(queryPurchasesCallback, "subs");
    }

    /**
     * Package-visible so both SKU query callbacks can map library SkuDetails into SkuModel.
     */
    final SkuModel convertSkuDetails(SkuDetails skuDetails) {
        return new SkuModel(
                skuDetails.getSku(),
                skuDetails.getType(),
                skuDetails.getPrice(),
                skuDetails.getPriceCurrencyCode(),
                skuDetails.getTitle(),
                skuDetails.getDescription());
    }

    private List<ItemModel> convertPurchases(List<Purchase> purchaseHistoryRecords) {
        List<ItemModel> purchaseList = new ArrayList<>();
        // Each purchase becomes one item; the product id comes from the first SKU only and stays
        // unset when the SKU list is null or empty.
        for (Purchase purchaseHistoryRecord : purchaseHistoryRecords) {
            ItemModel purchaseItemDetails = new ItemModel();
            purchaseItemDetails.setStoreType(String.valueOf(3));
            purchaseItemDetails.setOriginalJson(purchaseHistoryRecord.getOriginalJson());
            purchaseItemDetails.setSignature(purchaseHistoryRecord.getSignature());
            if (purchaseHistoryRecord.getSkus() != null) {
                Log.v("PurchaseHistoryRecord", "Sku size list " + purchaseHistoryRecord.getSkus().size());
                if (!purchaseHistoryRecord.getSkus().isEmpty()) {
                    Log.v("PurchaseHistoryRecord", "getSkus 0th position " + purchaseHistoryRecord.getSkus().get(0));
                    purchaseItemDetails.setProductId(purchaseHistoryRecord.getSkus().get(0));
                } else {
                    Log.v("PurchaseHistoryRecord", "purchaseHistoryRecord.getSkus().isEmpty() true ");
                }
            } else {
                Log.v("PurchaseHistoryRecord", "getSkus() returns null");
            }
            purchaseList.add(purchaseItemDetails);
        }
        return purchaseList;
    }

    /**
     * Returns null when the JSON cannot be parsed or lacks a developerPayload entry, since
     * getString throws for a missing key.
     */
    private static String parseDeveloperPayload(String payload) {
        String devPayload = null;
        try {
            JSONObject json = new JSONObject(payload);
            devPayload = json.getString("developerPayload");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devPayload;
    }

    private void queryPurchasesByType(final PurchasesListener queryPurchasesCallback, String purchaseType) {
        billingClient.queryPurchasesAsync(
                purchaseType,
                new PurchaseHistoryListener() {
                    @Override
                    public void onPurchaseHistoryResponse(
                            BillingResult billingResult,
                            List<Purchase> purchaseHistoryRecordList) {

                        if (billingResult.getResponseCode() == 0
                                && purchaseHistoryRecordList != null) {
                            if (queryPurchasesCallback != null) {
                                queryPurchasesCallback.onPurchasesLoaded(convertPurchases(purchaseHistoryRecordList));
                            }
                        }
                    }
                }
        );
    }

}
