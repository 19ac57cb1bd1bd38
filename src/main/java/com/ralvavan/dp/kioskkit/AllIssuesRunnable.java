/*
 * Starts a paged issue search through the controller's connection layer, and a PageLoadCallback
 * routes the page back to the controller. Before the request it sets the controller's request type
 * to "all" and clears its last request date.
 */
package com.ralvavan.dp.kioskkit;

import kiosk.service.listener.IssuePageListener;

import java.util.Map;

class AllIssuesRunnable implements Runnable {
    final KioskKitController kioskKitController;
    private final int offset;
    private final int limit;
    /**
     * Passed unchanged to loadIssueSearch.
     */
    private final Map params;
    final IssuePageListener listener;

    AllIssuesRunnable(KioskKitController kioskKitController, int offset, int limit, Map map, IssuePageListener listener) {
        this.kioskKitController = kioskKitController;
        this.offset = offset;
        this.limit = limit;
        this.params = map;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.kioskKitController.issueRequestType = KioskKitController.IssueRequestType.ControllerIssueRequestAll;
        this.kioskKitController.lastRequestDate = null;
        this.kioskKitController.controller.loadIssueSearch(this.offset, this.limit, this.params, new PageLoadCallback(this));
    }
}
