/*
 * Converts a loaded server category into the kiosk model off the UI thread, keeps the parent of
 * any stored copy, and saves the result. When a listener exists, it first posts a
 * CategoryNotifyRunnable to the UI thread and blocks on lock until that runnable signals or
 * syncTimeoutMs passes. onPostExecute then calls the listener again with the final category and
 * error.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.concurrent.atomic.AtomicBoolean;

import kiosk.service.listener.CategoryListener;

class CategoryLoadTask extends BaseAsyncTask<Void, Void, Void> {
    /**
     * Stays null when category2 is null, and in that case null is what gets saved and reported.
     */
    Category category = null;
    /**
     * uiFinished is set by the UI runnable and waiting by this task; checking both under lock
     * means either side can go first without a notify being lost.
     */
    AtomicBoolean uiFinished = new AtomicBoolean(false);
    AtomicBoolean waiting = new AtomicBoolean(false);
    final Object lock = new Object();
    final CategoryLoadCallback callback;
    final ConnectionError error;
    final Category2 category2;

    CategoryLoadTask(CategoryLoadCallback paramCategoryLoadCallback, Category2 paramAbcTransactionCategory, ConnectionError paramConnectionError) {
        this.callback = paramCategoryLoadCallback;
        this.category2 = paramAbcTransactionCategory;
        this.error = paramConnectionError;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (this.category2 != null) {
            category = callback.runnable.kioskKitController.toCategory(category2);
            Category localKioskCategory = callback.runnable.kioskKitController.getCategoryById(this.category.getId());
            // If a category with the same id is already stored with a parent, that parent is
            // copied onto the new object, so saving it keeps the link.
            if ((localKioskCategory != null) && (localKioskCategory.getCategoryParent() != null)) {
                this.category.setCategoryParent(localKioskCategory.getCategoryParent());
            }
        }
        if (callback.runnable.listener != null) {
            CategoryNotifyRunnable localaiAbcTransactionCategoryRunnableExtended = new CategoryNotifyRunnable(this);
            SafeHandler.getInstance().createUIHandler().post(localaiAbcTransactionCategoryRunnableExtended);
            // wait for the UI callback, at most UI_CALLBACK_TIMEOUT
            try {
                synchronized (this.lock) {
                    this.waiting.set(true);
                    // If the UI runnable has already run, the wait is skipped. Otherwise the wait
                    // ends on notify or after syncTimeoutMs, and saving goes ahead in either case.
                    if (!this.uiFinished.get())
                        this.lock.wait(KioskKitController.syncTimeoutMs);
                }
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        }
        callback.runnable.kioskKitController.saveCategory(this.category);
        return null;
    }

    @Override
    protected void onPostExecute(Void paramVoid) {
        CategoryListener listener = this.callback.runnable.listener;
        if (listener != null) {
            listener.onCategoryLoaded(this.category, this.error);
            return;
        }
    }
}
