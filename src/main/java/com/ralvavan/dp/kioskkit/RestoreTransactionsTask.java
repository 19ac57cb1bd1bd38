/*
 * Restores a list of purchased items one at a time in the background. For each item it starts a
 * server restore and blocks on lock until RestoreTransactionCallback calls wakeWaiter, so the next
 * item starts only after the previous result arrives or the wait is interrupted. onPostExecute may
 * refresh subscriptions, clears the controller's restoreInProgress flag and reports lastError to
 * the listener.
 */
package com.ralvavan.dp.kioskkit;

import android.util.Log;

import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import storemodels.ItemModel;

class RestoreTransactionsTask extends BaseAsyncTask<Void, Void, Void> {

    private Object lock;
    /**
     * Set by wakeWaiter and cleared by the waiter, so a result that arrives before the task starts
     * waiting is not lost.
     */
    private boolean resultReady;
    final RestoreCallback callback;
    ConnectionError lastError;
    int total;
    int completed;
    final List transactions;

    RestoreTransactionsTask(RestoreCallback paramRestoreCallback, List paramList) {
        this.lock = new Object();
        this.callback = paramRestoreCallback;
        this.transactions = paramList;
    }

    final void wakeWaiter() {
        synchronized (this.lock) {
            this.resultReady = true;
            this.lock.notify();
            return;
        }
    }

    private boolean waitLastTransaction() {
        try {
            synchronized (this.lock) {
                // Waits until the server result for the current item has arrived; completed is
                // raised only after the wait returns.
                while (!this.resultReady)
                    this.lock.wait();
                // Cleared here so the next item waits for its own result instead of reusing this
                // one.
                this.resultReady = false;
                return true;
            }
        } catch (InterruptedException localInterruptedException) {
            Log.w("KioskKitController", "waitLastTransaction interrupted : " + localInterruptedException.toString());
        }
        // Returns false when interrupted. The caller does not check the value and still counts the
        // item as completed.
        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starts as NoError, and each successful item overwrites it. An empty list replaces it
        // with NoTransactionsToRestore.
        this.lastError = this.callback.kioskKitController.errorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        this.total = this.transactions.size();
        this.completed = 0;

        // The listener receives the whole list before any item is restored. For example, 3 items
        // give total 3, and progress is then reported with completed at 0, 1 and 2.
        this.callback.kioskKitController.notifyItemsLoaded(this.callback.listener, this.transactions, this.lastError);
        if (this.total == 0) {
            this.lastError = this.callback.kioskKitController.errorFactory.getError(ConnectionError.ConnectionErrorType.NoTransactionsToRestore);
        } else {
            for (ItemModel localItemModel : (List<ItemModel>) transactions) {
                this.callback.kioskKitController.restoreTransaction(localItemModel.getProductId(), localItemModel.getTransactionId(), localItemModel.getOriginalJson(), localItemModel.getSignature(), new RestoreTransactionCallback(this, localItemModel));
                waitLastTransaction();
                this.completed += 1;
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (KioskKitController.autoRefreshSubscriptions) {
            this.callback.kioskKitController.refreshSubscriptions();
        }
        this.callback.kioskKitController.restoreInProgress.set(false);

        this.callback.kioskKitController.notifyRestoreFailed(this.callback.listener, this.lastError);
    }
}
