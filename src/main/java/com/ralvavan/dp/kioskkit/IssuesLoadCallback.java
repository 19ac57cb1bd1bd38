/*
 * Handles the article search result for a key. On success it submits an IssuesLoadTask to build
 * and save issues. On failure it tells the runnable's listener, then each listener in the
 * controller's featuredListeners, with a null issue list, the key and the error.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.listeners.IssuesResultCallback;

import kiosk.service.listener.IssueSaveListener;

import java.util.List;

class IssuesLoadCallback implements IssuesResultCallback {
    final IssuesLoadRunnable runnable;

    IssuesLoadCallback(IssuesLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onLoaded(List<Product2> products, ConnectionError error) {
        if (ConnectionError.isSuccess(error)) {
            new IssuesLoadTask(this, products, error).submit(new Void[0]);
            return;
        }
        if (this.runnable.listener != null) {
            this.runnable.listener.onIssuesSaved(null, this.runnable.key, error);
        }
        for (IssueSaveListener saveListener : this.runnable.kioskKitController.featuredListeners) {
            saveListener.onIssuesSaved(null, this.runnable.key, error);
        }
    }
}
