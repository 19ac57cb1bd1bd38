/*
 * Searches collections for a key with extra parameters through the controller's connection layer.
 * The TitleMergeCallback and its task read the key, the listener and the controller from this
 * runnable.
 */
package com.ralvavan.dp.kioskkit;

import kiosk.service.listener.TitleSaveListener;

import java.util.Map;

class TitleMergeRunnable implements Runnable {
    final KioskKitController kioskKitController;
    final String key;
    private final Map params;
    final TitleSaveListener listener;

    TitleMergeRunnable(KioskKitController kioskKitController, String key, Map map, TitleSaveListener listener) {
        this.kioskKitController = kioskKitController;
        this.key = key;
        this.params = map;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.searchCollections(this.key, this.params, new TitleMergeCallback(this));
    }
}
