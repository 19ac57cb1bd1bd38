/*
 * Receives the purchases returned by the billing manager and starts a RestoreTransactionsTask for
 * them. The controller and ItemListener held here are what that task and its per-item callbacks
 * use to restore items and report progress.
 */
package com.ralvavan.dp.kioskkit;

import java.util.List;

import app.store.billing.BillingManager;
import kiosk.service.listener.ItemListener;
import storemodels.ItemModel;

class RestoreCallback implements BillingManager.PurchasesListener {
    final KioskKitController kioskKitController;
    final ItemListener listener;

    @Override
    public void onPurchasesLoaded(List<ItemModel> restoredItems) {
        new RestoreTransactionsTask(this, restoredItems).submit(new Void[0]);
    }

    RestoreCallback(KioskKitController paramKioskKitController, ItemListener callback) {
        this.kioskKitController = paramKioskKitController;
        this.listener = callback;
    }
}
