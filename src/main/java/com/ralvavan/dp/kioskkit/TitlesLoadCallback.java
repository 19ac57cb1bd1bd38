/*
 * Receives the result of loading all collections and submits a TitlesLoadTask with the titles, the
 * error and the new-issue flag. The task reads fullUpdate, the listener and the controller through
 * this callback's loader.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.callbacks.IssuesWithFlagListener;

import java.util.List;

class TitlesLoadCallback implements IssuesWithFlagListener {
    final LastIssuesLoader loader;

    TitlesLoadCallback(LastIssuesLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onIssuesLoaded(List<PublicationCollection> allTitles, ConnectionError error, boolean newIssueAvailable) {
        new TitlesLoadTask(this, allTitles, error, newIssueAvailable).submit(new Void[0]);
    }

    @Override
    public void onIssuesFailed(List<PublicationCollection> list, ConnectionError error) {
    }
}
