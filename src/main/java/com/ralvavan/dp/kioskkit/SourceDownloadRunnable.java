/*
 * Sends an issue report to the server when run. It gets the ServerApi instance from the
 * controller's application context and passes first, second, third, fourth and the flag to
 * reportIssue in that order. The answer goes to a ReportingCallback, which logs it under first and
 * second and forwards it to callback.
 */
package com.ralvavan.dp.kioskkit;

import app.account.ServerApi;
import app.account.callback.RestoreListener;

class SourceDownloadRunnable implements Runnable {
    final KioskKitController kioskKitController;
    final RestoreListener callback;
    final String fourth;
    final String first;
    final String second;
    final boolean flag;
    final String third;

    SourceDownloadRunnable(KioskKitController paramKioskKitController, String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean, RestoreListener paramResultCallback2) {
        this.kioskKitController = paramKioskKitController;
        this.first = paramString1;
        this.second = paramString2;
        this.third = paramString3;
        this.fourth = paramString4;
        this.flag = paramBoolean;
        this.callback = paramResultCallback2;
    }

    @Override
    public void run() {
        ServerApi.getInstance(this.kioskKitController.appContext).reportIssue(this.first, this.second, this.third, this.fourth, this.flag, new ReportingCallback(this));
    }
}
