/*
 * Stores a page of collections as titles and returns the saved titles to a paging listener. Only a
 * successful, non-empty page is applied: fullUpdate chooses between updateTitles and
 * updateTitleInfos, and saveTitleInfos then supplies the returned list. In any other case the
 * result is an empty list. The listener receives that list together with the flag and the error.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import paging.TitlePageListener;

import java.util.ArrayList;
import java.util.List;

class TitlesPageTask extends BaseAsyncTask<List<Title>, Void, List<Title>> {
    final TitlesPageCallback callback;
    private final ConnectionError error;
    private final List titles;
    private final boolean flag;

    TitlesPageTask(TitlesPageCallback callback, ConnectionError connectionError, List list, boolean flag) {
        this.callback = callback;
        this.error = connectionError;
        this.titles = list;
        this.flag = flag;
    }

    @Override
    protected List<Title> doInBackground(List<Title>... params) {
        List<Title> list = new ArrayList();
        // This task treats a null or empty page like a failure and makes no update calls.
        if (ConnectionError.isSuccess(this.error) && this.titles != null && !this.titles.isEmpty()) {
            if (this.callback.runnable.fullUpdate) {
                this.callback.runnable.kioskKitController.updateTitles(this.titles);
            } else {
                this.callback.runnable.kioskKitController.updateTitleInfos(this.titles);
            }
            list = this.callback.runnable.kioskKitController.saveTitleInfos(this.titles);
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Title> list) {
        super.onPostExecute(list);
        TitlePageListener listener = this.callback.runnable.listener;
        if (listener != null) {
            listener.onTitlesLoaded(list, this.flag, this.error);
        }
    }
}
