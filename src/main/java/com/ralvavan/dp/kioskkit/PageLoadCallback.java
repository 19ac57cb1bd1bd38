/*
 * Passes a loaded page of products, its count and the error straight to the controller's
 * handleIssuesLoaded. It adds the listener held by the AllIssuesRunnable that started the request.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.listeners.PageResultCallback;

import java.util.List;

class PageLoadCallback implements PageResultCallback {
    final AllIssuesRunnable runnable;

    PageLoadCallback(AllIssuesRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPageLoaded(List<Product2> products, int count, ConnectionError error) {
        this.runnable.kioskKitController.handleIssuesLoaded(products, count, error, this.runnable.listener);
    }
}
