/*
 * When run, calls the controller's connection layer through loadUserProfile, using the issue's id
 * and the strings first and second. The answer goes to a SourceCallback that keeps this runnable,
 * so later steps can reach the issue, listener and controller.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;

import kiosk.service.listener.IssueSourceListener;

class IssueSourceRunnable implements Runnable {
    final Issue issue;
    final IssueSourceListener listener;
    final KioskKitController kioskKitController;
    final String first;
    final String second;

    IssueSourceRunnable(KioskKitController paramKioskKitController, Issue paramIssue, String paramString1, String paramString2, IssueSourceListener paramIssueSourceListener) {
        this.kioskKitController = paramKioskKitController;
        this.issue = paramIssue;
        this.first = paramString1;
        this.second = paramString2;
        this.listener = paramIssueSourceListener;
    }

    @Override
    public void run() {
        this.kioskKitController.controller.loadUserProfile(this.issue.getId(), this.first, this.second, new SourceCallback(this));
    }
}
