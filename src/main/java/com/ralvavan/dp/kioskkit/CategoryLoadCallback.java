/*
 * Receives the answer to a category document load started by CategoryLoadRunnable. On success it
 * hands the raw category to a background CategoryLoadTask for conversion and saving. On failure it
 * reports straight to the runnable's listener, if there is one.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.callback.CategoryResponseCallback;
import kiosk.service.listener.CategoryListener;

class CategoryLoadCallback implements CategoryResponseCallback {

    final CategoryLoadRunnable runnable;

    CategoryLoadCallback(CategoryLoadRunnable paramKioskConnectionHelper3) {
        this.runnable = paramKioskConnectionHelper3;
    }

    @Override
    public void onCategoryLoaded(Category2 paramCategory, ConnectionError paramConnectionError) {
        // Only the failure path calls the listener here, and it passes a null category; on success
        // every notification is left to the task.
        if (ConnectionError.isSuccess(paramConnectionError)) {
            new CategoryLoadTask(this, paramCategory, paramConnectionError).submit(new Void[0]);
            return;
        }
        CategoryListener listener = this.runnable.listener;
        if (listener != null) {
            listener.onCategoryFailed(null, paramConnectionError);
        }
    }
}
