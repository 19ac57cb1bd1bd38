/*
 * Receives product details from the billing manager and converts them for the SkuLoadTask that
 * asked for them. Each non-null SkuModel becomes a Sku holding its product id and price, and null
 * entries are dropped. The list goes to notifyResult with the flags captured when the request was
 * queued, while a null list is reported as a BadParameter error.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.utils.service.error.ConnectionError;

import app.store.billing.BillingManager;
import storemodels.SkuModel;

import java.util.ArrayList;
import java.util.List;

class SkuListCallback implements BillingManager.ProductDetailsListener {
    final SkuLoadTask loadTask;
    /**
     * Flags from onQueued, passed back unchanged with the result.
     */
    final int flags;

    SkuListCallback(SkuLoadTask loadT, int fl) {
        loadTask = loadT;
        flags = fl;
    }

    @Override
    public void onProductDetailsLoaded(List<SkuModel> list) {
        if (list != null) {
            List<Sku> skuList = new ArrayList<>(list.size());
            for (SkuModel inAppDetails : list) {
                if (inAppDetails != null) {
                    Sku.Builder builder = new Sku.Builder(inAppDetails.getProductId());
                    builder.setPrice(inAppDetails.getPrice());
                    skuList.add(builder.build());
                }
            }
            loadTask.notifyResult(skuList, flags, ConnectionError.NO_ERROR);
        } else {
            loadTask.notifyResult(null, flags,new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "No data"));
        }
    }
}
