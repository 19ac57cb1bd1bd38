/*
 * Receives the title ids, product records and paging flag from an issue id load and passes them to
 * a TitleIssueLoadTask, which builds titles and issues in the background. The refresh flag and
 * listener kept here are read by that task when it finishes.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.connection.listeners.IssueIdsLoadCallback;
import kiosk.service.listener.TitleIssueListener;

class IssueIdsCallback implements IssueIdsLoadCallback {

    final boolean refresh;
    final TitleIssueListener listener;
    final KioskKitController kioskKitController;

    @Override
    public void onIssueIdsLoaded(List<String> bundle, List<Product2> paramList, boolean paramBoolean, ConnectionError paramConnectionError)
    {
        new TitleIssueLoadTask(this, bundle, paramList, paramBoolean, paramConnectionError).submit(new Void[0]);
    }

    IssueIdsCallback(KioskKitController kioskKitController, boolean paramBoolean, TitleIssueListener paramTitleIssueListener) {
        this.kioskKitController = kioskKitController;
        this.refresh = paramBoolean;
        this.listener = paramTitleIssueListener;
    }

    /**
     * Holds the two lists a TitleIssueLoadTask carries from doInBackground to onPostExecute. It is
     * an inner class, so it is created through a callback instance.
     */
    class TitleIssueBundle
    {
        List<Title> titles;
        List<Issue> issues;

        public TitleIssueBundle(List<Title> paramString, List<Issue> paramIssueResponse)
        {
            this.titles = paramString;
            this.issues = paramIssueResponse;
        }

    }
}
