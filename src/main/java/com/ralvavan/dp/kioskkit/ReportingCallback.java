/*
 * Handles the answer to a reportIssue call started by SourceDownloadRunnable. The controller first
 * logs the result together with the runnable's first and second strings. The result is then
 * forwarded unchanged to the runnable's callback, when one was given.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.utils.service.error.ConnectionError;

import app.account.callback.RestoreListener;

class ReportingCallback implements RestoreListener {
    final SourceDownloadRunnable runnable;

    @Override
    public void onResult(ConnectionError error, String paramString) {
        this.runnable.kioskKitController.logRestoreResult(this.runnable.first, this.runnable.second, error);
        if (this.runnable.callback != null)
            this.runnable.callback.onResult(error, paramString);
    }

    ReportingCallback(SourceDownloadRunnable paramAITransactionRestoreCallbackExtended) {
        this.runnable = paramAITransactionRestoreCallbackExtended;
    }
}
