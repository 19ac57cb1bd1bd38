/*
 * Takes the featured-products result from the connection layer and hands the products and the
 * error to a new IssueFilterTask, which it submits.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.callback.IssueListCallback;

import java.util.List;

class IssueFilterCallback implements IssueListCallback {
    final IssueFilterRunnable runnable;

    IssueFilterCallback(IssueFilterRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onLoaded(List<Product2> products, ConnectionError error) {
        new IssueFilterTask(this, error, products).submit(new Void[0]);
    }
}
