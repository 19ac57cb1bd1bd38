/*
 * Receives a purchase result and submits a PurchaseTask with the issue id suffix, the error and
 * the foreign token. The task reads the controller, the settings listener and the flag from this
 * object, and the flag reaches only onSettingFailed.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.listeners.PurchaseResultCallback;

import kiosk.service.listener.SettingsListener;

class PurchaseCallback implements PurchaseResultCallback {
    final boolean flag;
    final KioskKitController kioskKitController;
    final SettingsListener listener;

    PurchaseCallback(KioskKitController kioskKitController, SettingsListener listener, boolean flag) {
        this.kioskKitController = kioskKitController;
        this.listener = listener;
        this.flag = flag;
    }

    @Override
    public void onPurchased(String issueIdSuffix, ConnectionError error, String foreignToken) {
        new PurchaseTask(this, issueIdSuffix, error, foreignToken).submit(new Void[0]);
    }
}
