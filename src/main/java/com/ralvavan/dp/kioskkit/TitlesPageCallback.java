/*
 * Receives one page of collections and submits a TitlesPageTask with the error, the titles and the
 * new-issue flag. The task reads fullUpdate, the listener and the controller from this callback's
 * runnable.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.callbacks.IssuesWithFlagListener;

import java.util.List;

class TitlesPageCallback implements IssuesWithFlagListener {
    final TitlesPageRunnable runnable;

    TitlesPageCallback(TitlesPageRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onIssuesLoaded(List<PublicationCollection> allTitles, ConnectionError error, boolean newIssueAvailable) {
        // new List[0] is the empty varargs array for the task's List<Title> parameter type, and
        // doInBackground ignores it.
        new TitlesPageTask(this, error, allTitles, newIssueAvailable).submit(new List[0]);
    }

    @Override
    public void onIssuesFailed(List<PublicationCollection> list, ConnectionError error) {
    }
}
