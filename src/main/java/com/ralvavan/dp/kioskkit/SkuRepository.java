package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Sku;

import app.callback2.ResultCallback;
import app.image.CallbackCache;
import app.store.billing.BillingManager;

import java.util.List;

/**
 * Hands out Skus for product ids through a callback cache keyed by the joined ids: the local Sku
 * table answers cache reads, the billing manager answers full requests (see SkuLoadTask).
 */
class SkuRepository {
    final BillingManager billingManager;
    final DataAccessObject<Sku, String> dataAccess;
    private final CallbackCache<ResultCallback<List<Sku>>, List<Sku>> callbackCache = new CallbackCache<>();

    SkuRepository(Context context, BillingManager billingManager, DataAccessObject<Sku, String> dataAccess) {
        this.billingManager = billingManager;
        this.dataAccess = dataAccess;
    }

    void requestSkus(List<String> productIds, int flags, ResultCallback<List<Sku>> callback) {
        String key = TextUtils.join(",", productIds);
        callbackCache.request(key, flags, new SkuLoadTask(this, callbackCache, key, flags, productIds), callback);
    }
}
