/*
 * Starts a product list load through the controller's connection layer. The reply goes to a
 * ProductsLoadedCallback that wraps this runnable; its listCallback, which may be null, decides
 * how the result is reported.
 */
package com.ralvavan.dp.kioskkit;

import app.purchase.ProductListCallback;

class ProductsLoadRunnable implements Runnable {

    final KioskKitController kioskKitController;
    final ProductListCallback listCallback;

    ProductsLoadRunnable(KioskKitController paramKioskKitController, ProductListCallback paramProductListCallback) {
        this.kioskKitController = paramKioskKitController;
        this.listCallback = paramProductListCallback;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.loadProducts(new ProductsLoadedCallback(this));
    }
}
