/*
 * Runs on the UI thread for a CategoryTitleSyncTask. It passes fresh copies of the task's titles
 * and categories, along with the category id, page and error, to the listener's onTitlesLoaded. It
 * then marks the UI step done and wakes the task only if uiReady shows the task is waiting.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.ArrayList;

class CategoryIssueNotifyRunnable implements Runnable {

    final CategoryTitleSyncTask task;

    @Override
    public void run() {
        task.adapter.runnable.listener.onTitlesLoaded(task.adapter.runnable.categoryId, new ArrayList<Title>(task.titles), new ArrayList<Category>( task.categories ), task.page, task.error);
        synchronized (task.lock)
        {
            task.uiDone.set(true);
            if ( task.uiReady.get() )
                task.lock.notify();
        }
    }

    CategoryIssueNotifyRunnable(CategoryTitleSyncTask paramAITransactionBundleLoadTaskExtended) {
        this.task = paramAITransactionBundleLoadTaskExtended;
    }
}
