/*
 * Passes the source info and error returned for an IssueSourceRunnable to a new SourceLoadTask.
 * The task is built with this callback, which keeps the runnable.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.listeners.SourceListener;

class SourceCallback implements SourceListener {

    final IssueSourceRunnable runnable;

    SourceCallback(IssueSourceRunnable paramIssueSourceRunnable) {
        this.runnable = paramIssueSourceRunnable;
    }

    @Override
    public void onSourceLoaded(String issueId, SourceInfo sourceInfo, ConnectionError error) {
        new SourceLoadTask(this, error, sourceInfo).execute();
    }
}
