package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the UI thread: drops unavailable issues, sends the rest to the listener, then wakes the
 * task.
 */
class IssueFilterRunnable implements Runnable {

    final List issues;
    final List categories;
    final CategoryIssuesLoadTask task;

    @Override
    public void run() {
        List<Issue> availableIssues = new ArrayList<Issue>();
        for (Issue issue : (List<Issue>) issues )
        {
            if ( task.adapter.runnable.kioskKitController.isIssueAvailable( issue ) )
                availableIssues.add( issue );
        }
        // Categories are copied so the listener gets its own list.
        task.adapter.runnable.listener.onIssuesLoaded(task.adapter.runnable.categoryId, availableIssues, new ArrayList<Category>( categories ), task.page, task.error);
        synchronized (task.lock)
        {
            task.uiFinished.set(true);
            // Notifies whether or not the task is waiting yet; the uiFinished flag covers the case
            // where it is not.
            task.lock.notify();
        }
    }

    IssueFilterRunnable(CategoryIssuesLoadTask paramAITransactionLoadTaskExtended, List paramList1, List paramList2) {
        this.task = paramAITransactionLoadTaskExtended;
        this.issues = paramList1;
        this.categories = paramList2;
    }

}
