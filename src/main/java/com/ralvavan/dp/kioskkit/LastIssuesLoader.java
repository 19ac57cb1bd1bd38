/*
 * Reloads all collections through the connection layer. Before the request it sets the
 * controller's request type to "last" and clears its last request date. The TitlesLoadCallback and
 * its task read fullUpdate, the listener and the controller from this loader to choose how titles
 * are updated and whom to tell.
 */
package com.ralvavan.dp.kioskkit;

import app.connection.callbacks.IssuesListener;

class LastIssuesLoader implements Runnable {
    final KioskKitController kioskKitController;
    final IssuesListener listener;
    final int offset;
    final int limit;
    final boolean fullUpdate;
    final boolean reset;

    LastIssuesLoader(KioskKitController kioskKitController, boolean reset, int offset, int limit, boolean fullUpdate, IssuesListener listener) {
        this.kioskKitController = kioskKitController;
        this.reset = reset;
        this.offset = offset;
        this.limit = limit;
        this.fullUpdate = fullUpdate;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.kioskKitController.issueRequestType = KioskKitController.IssueRequestType.ControllerIssueRequestLast;
        this.kioskKitController.lastRequestDate = null;
        this.kioskKitController.controller.loadAllCollections(this.reset, this.offset, this.limit, new TitlesLoadCallback(this));
    }
}
