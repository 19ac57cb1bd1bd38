/*
 * Runs an article search for a key with extra parameters through the controller's connection
 * layer. The IssuesLoadCallback it creates reads the key, the listener and the controller back
 * from this runnable.
 */
package com.ralvavan.dp.kioskkit;

import kiosk.service.listener.IssueSaveListener;

import java.util.Map;

class IssuesLoadRunnable implements Runnable {
    final KioskKitController kioskKitController;
    private final Map params;
    final IssueSaveListener listener;
    final String key;

    IssuesLoadRunnable(KioskKitController kioskKitController, String key, Map map, IssueSaveListener listener) {
        this.kioskKitController = kioskKitController;
        this.key = key;
        this.params = map;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.searchArticles(this.key, this.params, new IssuesLoadCallback(this));
    }
}
