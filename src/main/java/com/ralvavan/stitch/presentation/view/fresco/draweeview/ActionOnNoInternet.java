/*
 * Callback run when an image must load without an internet connection.
 */
package com.ralvavan.stitch.presentation.view.fresco.draweeview;

public interface ActionOnNoInternet {
    void onNoInternet();
}
