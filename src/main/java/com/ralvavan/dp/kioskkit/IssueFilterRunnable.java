/*
 * Starts the legacy issue lookup for one title. It asks the connection layer for featured products
 * that match the given product list and SKU map, and the answer goes to an IssueFilterCallback.
 * That callback's task reads the title, the listener and the controller back from this runnable,
 * so those fields are package-visible.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import kiosk.service.listener.LegacyIssueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class IssueFilterRunnable implements Runnable {
    final KioskKitController kioskKitController;
    final LegacyIssueListener listener;
    /**
     * Passed to loadFeatured along with the products and not read again here.
     */
    final Map skuMap;
    private final List products;
    final Title title;

    IssueFilterRunnable(KioskKitController kioskKitController, List list, Map map, Title title, LegacyIssueListener listener) {
        this.kioskKitController = kioskKitController;
        this.products = list;
        this.skuMap = map;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no products nothing is requested, and the listener is told of an empty list.
        if (!this.products.isEmpty()) {
            this.kioskKitController.controller.loadFeatured(this.products, this.skuMap, new IssueFilterCallback(this));
        } else {
            // Calling the callback directly keeps the empty case on the same task path, so the
            // listener is still called from onPostExecute with NO_ERROR.
            new IssueFilterCallback(this).onLoaded(new ArrayList<Product2>(), ConnectionError.NO_ERROR);
        }
    }
}
