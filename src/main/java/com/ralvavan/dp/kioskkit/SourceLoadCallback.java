/*
 * Forwards a loaded source's info and error to a SourceLoadTask, which reads the issue, the source
 * key and the listener from this callback's runnable. The task is started with execute.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.listeners.SourceListener;

class SourceLoadCallback implements SourceListener {
    final SourceLoadRunnable runnable;

    SourceLoadCallback(SourceLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSourceLoaded(String siSourceRef, SourceInfo sourceInfo, ConnectionError error) {
        new SourceLoadTask(this, error, sourceInfo).execute();
    }
}
