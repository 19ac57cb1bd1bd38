/*
 * When run, asks the controller's connection layer to load the document for categoryId. The answer
 * goes to a CategoryLoadCallback that wraps this runnable, so the callback and its task can reach
 * the listener and controller.
 */
package com.ralvavan.dp.kioskkit;

import kiosk.service.listener.CategoryListener;

class CategoryLoadRunnable implements Runnable {
    final KioskKitController kioskKitController;
    final CategoryListener listener;
    final String categoryId;

    CategoryLoadRunnable(KioskKitController paramKioskKitController, String paramString, CategoryListener paramCategoryListener) {
        this.kioskKitController = paramKioskKitController;
        this.categoryId = paramString;
        this.listener = paramCategoryListener;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.loadDocument(this.categoryId, new CategoryLoadCallback(this));
    }
}
