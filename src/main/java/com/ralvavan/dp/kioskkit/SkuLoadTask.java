/*
 * Loads Sku entries for a list of product ids through the callback cache, answering from two
 * sources. onProgress reads the stored rows whose productId is in the list, with no ordering and
 * no limit. onQueued asks the billing manager for live details and lets SkuListCallback report
 * them, or reports an error when the manager is missing or disconnected. onResult hands each
 * result to the waiting callback.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.utils.service.error.ConnectionError;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import java.util.List;

class SkuLoadTask extends CallbackCache<ResultCallback<List<Sku>>, List<Sku>>.RequestCallback {
    final SkuRepository repository;
    final List productIds;

    SkuLoadTask(SkuRepository rep, CallbackCache callbackCache, String k, int f, List res) {
        // The qualified super call is needed because RequestCallback is an inner class of
        // CallbackCache.
        callbackCache.super(k, f);
        repository = rep;
        productIds = res;
    }

    @Override
    public void onProgress(int flags) {
        notifyResult(repository.dataAccess.queryInWithLimit("productId", productIds, null, null), flags, ConnectionError.NO_ERROR);
    }

    @Override
    public void onQueued(int flags) {
        if ((repository.billingManager != null) && (repository.billingManager.isConnected())) {
            repository.billingManager.queryProductDetails(productIds, new SkuListCallback(this, flags));
        } else {
            notifyResult(null, flags,new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "inAppManager not initialized"));
        }
    }

    @Override
    public void onResult(ResultCallback<List<Sku>> callback, List<Sku> data, int flags, ConnectionError error) {
        callback.onResult(data, flags, error);
    }
}
