/*
 * Handles a collection search for a key, and onListFailed receives both outcomes. Success submits
 * a TitleMergeTask with the collections. Failure goes straight to the runnable's listener as
 * onTitlesSaved with null titles, the key and the error.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.callbacks.ListListener;

import java.util.List;

class TitleMergeCallback implements ListListener {
    final TitleMergeRunnable runnable;

    TitleMergeCallback(TitleMergeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onListFailed(List<PublicationCollection> collections, ConnectionError error) {
        if (ConnectionError.isSuccess(error)) {
            new TitleMergeTask(this, collections, error).submit(new Void[0]);
        } else if (this.runnable.listener != null) {
            this.runnable.listener.onTitlesSaved(null, this.runnable.key, error);
        }
    }
}
