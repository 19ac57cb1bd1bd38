/*
 * Requests one source of an issue, by issue id and source key, from the connection layer.
 * SourceLoadTask later uses the same issue, key and listener to store or restore that source and
 * report it.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;

import kiosk.service.listener.IssueSourceListener;

class SourceLoadRunnable implements Runnable {
    final KioskKitController kioskKitController;
    final Issue issue;
    final String sourceKey;
    final IssueSourceListener listener;

    SourceLoadRunnable(KioskKitController kioskKitController, Issue issue, String sourceKey, IssueSourceListener listener) {
        this.kioskKitController = kioskKitController;
        this.issue = issue;
        this.sourceKey = sourceKey;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.loadSource(this.issue.getId(), this.sourceKey, new SourceLoadCallback(this));
    }
}
