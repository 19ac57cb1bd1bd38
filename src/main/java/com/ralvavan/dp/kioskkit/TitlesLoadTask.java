/*
 * Applies a full collections load to the stored titles and tells the loader's listener. On
 * success, the loader's fullUpdate chooses between updateTitles and updateTitleInfos, and
 * saveTitleInfos then runs in both cases. The listener is called on the UI side whether or not the
 * load succeeded.
 */
package com.ralvavan.dp.kioskkit;

import android.util.Log;

import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.callbacks.IssuesListener;
import app.connection.callbacks.IssuesWithFlagListener;

import java.util.List;

class TitlesLoadTask extends BaseAsyncTask<Void, Void, Void> {
    final TitlesLoadCallback callback;
    private final List titles;
    private final ConnectionError error;
    /**
     * Whether the connection layer reported a new issue; it is only passed on.
     */
    private final boolean flag;

    TitlesLoadTask(TitlesLoadCallback callback, List list, ConnectionError connectionError, boolean flag) {
        this.callback = callback;
        this.titles = list;
        this.error = connectionError;
        this.flag = flag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Logged only when debugging is enabled. A null or empty list does not stop the work that
        // follows.
        if ((this.titles == null || this.titles.size() == 0) && KioskKitController.debugEnabled) {
            Log.e("KioskKitController", "allTitles.size() == 0");
        }
        if (!ConnectionError.isSuccess(this.error)) {
            return null;
        }
        if (this.callback.loader.fullUpdate) {
            this.callback.loader.kioskKitController.updateTitles(this.titles);
        } else {
            this.callback.loader.kioskKitController.updateTitleInfos(this.titles);
        }
        this.callback.loader.kioskKitController.saveTitleInfos(this.titles);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        IssuesListener listener = this.callback.loader.listener;
        // Only listeners that accept the flag receive it
        if (listener == null || !(listener instanceof IssuesWithFlagListener)) {
            // A plain IssuesListener is told through onIssuesFailed with the titles and the error,
            // even after a successful load.
            if (listener != null) {
                listener.onIssuesFailed(this.titles, this.error);
            }
            return;
        }
        ((IssuesWithFlagListener) listener).onIssuesLoaded(this.titles, this.error, this.flag);
    }
}
