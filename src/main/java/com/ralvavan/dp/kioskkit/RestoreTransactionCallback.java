/*
 * Handles the server answer for one restored item inside a RestoreTransactionsTask, then releases
 * that task's wait so it can move on to the next item.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.utils.service.error.ConnectionError;

import storemodels.ItemModel;
import app.account.callback.RestoreListener;

class RestoreTransactionCallback implements RestoreListener {
    final RestoreTransactionsTask task;
    final ItemModel item;

    @Override
    public void onResult(ConnectionError error, String paramString) {
        // On NoError, lastError is replaced and progress is reported; any other error goes to
        // notifyItemChanged. completed still holds the count from before this item, because the
        // task raises it only after the wait returns.
        if (ConnectionError.ConnectionErrorType.NoError.equals(error.getType())) {
            this.task.lastError = error;
            this.task.callback.kioskKitController.notifyRestoreProgress(this.task.callback.listener, this.item, this.task.completed, this.task.total);
        } else
            this.task.callback.kioskKitController.notifyItemChanged(this.task.callback.listener, this.item, this.task.completed, this.task.total, error);
        this.task.wakeWaiter();
    }

    RestoreTransactionCallback(RestoreTransactionsTask paramAIItemsRestoreTaskExtended, ItemModel paramItemModel) {
        this.task = paramAIItemsRestoreTaskExtended;
        this.item = paramItemModel;
    }
}
