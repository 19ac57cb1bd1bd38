/*
 * Passes each product load reply to a new ProductsLoadTask, which saves the offers and reports
 * them. The error is passed on as it is, so the task decides what to do with it.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Offer;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import callbacks2.ProductLoadCallback;

class ProductsLoadedCallback implements ProductLoadCallback {
    final ProductsLoadRunnable runnable;

    ProductsLoadedCallback(ProductsLoadRunnable paramProductsLoadRunnable) {
        this.runnable = paramProductsLoadRunnable;
    }

    @Override
    public void onItems(List<Offer> paramList, ConnectionError paramConnectionError) {
        new ProductsLoadTask(this, paramList, paramConnectionError).execute();
    }
}
