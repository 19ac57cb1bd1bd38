/*
 * Converts searched collections into titles, merges them for the key with the controller's
 * searchTitleList, and saves the merged list. It then reports that list to the title save
 * listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

class TitleMergeTask extends BaseAsyncTask<Void, Void, Void> {
    final TitleMergeCallback callback;
    private final List collections;
    private final ConnectionError error;
    /**
     * Unmerged titles from toTitles; only mergedTitles reaches the listener.
     */
    List<Title> titles;
    List<Title> mergedTitles;

    TitleMergeTask(TitleMergeCallback callback, List list, ConnectionError connectionError) {
        this.callback = callback;
        this.collections = list;
        this.error = connectionError;
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.titles = this.callback.runnable.kioskKitController.toTitles(this.collections);
        // TitleMergeCallback submits this task only on success. On an error mergedTitles stays
        // null, and the listener receives null along with that error.
        if (!ConnectionError.isSuccess(this.error)) {
            return null;
        }
        this.mergedTitles = this.callback.runnable.kioskKitController.searchTitleList(this.callback.runnable.key, this.titles);
        this.callback.runnable.kioskKitController.saveTitles(this.mergedTitles);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.callback.runnable.listener != null) {
            this.callback.runnable.listener.onTitlesSaved(this.mergedTitles, this.callback.runnable.key, this.error);
        }
    }
}
