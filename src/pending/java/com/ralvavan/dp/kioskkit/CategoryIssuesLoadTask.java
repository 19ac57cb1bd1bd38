/*
 * Loads one page of a category's issues in the background. It converts the received subcategories,
 * merges them into the stored or newly created category for the runnable's id, and builds issues
 * from the product records. When a listener exists, it also attaches SKUs, posts an
 * IssueFilterRunnable to report available issues on the UI thread, and waits for it. It then saves
 * the subcategories, the issues and ordered category links, and onPostExecute reports every built
 * issue through onIssuesRefreshed.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.issues2.IssueListBuilder;

class CategoryIssuesLoadTask extends BaseAsyncTask<Void, Void, SyncCallbackAdapter.CategoryIssuePair> {

    final List category2List;
    final List products;
    final int page;
    final ConnectionError error;
    final Object lock = new Object();
    /**
     * Set by IssueFilterRunnable under lock. The task reads it before waiting, so a filter that
     * has already run does not leave the task blocked until the timeout.
     */
    final AtomicBoolean uiFinished = new AtomicBoolean(false);
    final SyncCallbackAdapter adapter;


    CategoryIssuesLoadTask(SyncCallbackAdapter syncCallbackAdapter, List list1, List list, int page, ConnectionError error)
    {
        adapter = syncCallbackAdapter;
        category2List = list1;
        products = list;
        this.page = page;
        this.error = error;
    }

    @Override
    protected SyncCallbackAdapter.CategoryIssuePair doInBackground(Void... params)
    {
        List<Category> categories = adapter.runnable.kioskKitController.toCategories(this.category2List);
        Category category = adapter.runnable.kioskKitController.getOrCreateCategory( adapter.runnable.categoryId );
        Category merged = adapter.runnable.kioskKitController.mergeCategories( category, categories );

        IssueListBuilder issueListBuilder = new IssueListBuilder( null, products );
        issueListBuilder.buildIssues();
        List<Issue> issues = issueListBuilder.getIssues();

        // remove missing issue source relations
        for (Issue issue : issues)
        {
            // This clearing runs even when no listener is set, unlike the SKU, filter and save
            // steps below.
            if ( issue.getForeignSources() == null )
                adapter.runnable.kioskKitController.dbHelper.getIssueTable().clearForeignCollection( issue, "sources" );
        }

        // Without a listener, only the source clearing above touches storage, and the pair is
        // returned straight away.
        if ( adapter.runnable.listener != null )
        {
            List skus = adapter.runnable.kioskKitController.fetchSkus(issueListBuilder.getInfoStrings());
            adapter.runnable.kioskKitController.attachSkusToIssues( skus, issues );

            // Filter out non-available issues on the UI thread and wait for it
            IssueFilterRunnable filter = new IssueFilterRunnable( this, issues, categories );
            SafeHandler.getInstance().createUIHandler().post( filter );

            try
            {
                synchronized (lock)
                {
                    // The wait ends on notify or after syncTimeoutMs. Saving goes ahead either
                    // way, so a slow UI step only delays it.
                    if ( !uiFinished.get() )
                        lock.wait( KioskKitController.syncTimeoutMs );
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // delete subcategories that will not be written anymore
            if ( categories != null && !categories.isEmpty() )
            {
                adapter.runnable.kioskKitController.deleteChildCategories( categories, adapter.runnable.categoryId );
                adapter.runnable.kioskKitController.saveCategories( categories );
            }

            // Every built issue is saved, including those the UI filter left out.
            adapter.runnable.kioskKitController.saveIssuesAndSources( this.products, true, issues, issueListBuilder.getSources() );

            // Page 0 or below clears the merged category's links first, so later pages add to the
            // links written for the first page.
            if ( adapter.runnable.page <= 0 )
                // only on the first page the category links are recreated
                adapter.runnable.kioskKitController.removeCategoryLinks( merged );

            List<CategoryIssue> relations = new ArrayList<CategoryIssue>();
            // Positions restart at 0 on every page. For example, a page with three issues stores
            // positions 0, 1 and 2.
            int i = 0;
            for (Issue issue : issues)
            {
                relations.add( new CategoryIssue( issue, merged, i ) );
                i++;
            }

            adapter.runnable.kioskKitController.saveCategoryIssues( relations );
        }

        return adapter.new CategoryIssuePair( categories, issues );
    }

    @Override
    protected void onPostExecute(SyncCallbackAdapter.CategoryIssuePair result) {
        super.onPostExecute(result);

        // Here the listener receives every built issue, whereas onIssuesLoaded earlier received
        // only the available ones.
        if (adapter.runnable.listener != null)
            adapter.runnable.listener.onIssuesRefreshed( adapter.runnable.categoryId, result.issues, result.categories, page, error );
    }

    /**
     * Runs on the UI thread. It asks the controller whether each issue is available, then sends
     * the kept issues and a copy of categories to onIssuesLoaded before releasing the task.
     */
    static class IssueFilterRunnable implements Runnable {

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
            task.adapter.runnable.listener.onIssuesLoaded(task.adapter.runnable.categoryId, availableIssues, new ArrayList<Category>( categories ), task.page, task.error);
            synchronized (task.lock)
            {
                // The notify is sent even if the task has not started waiting yet; uiFinished
                // covers that case, because the task checks it under the same lock.
                task.uiFinished.set(true);
                task.lock.notify();
            }
        }

        IssueFilterRunnable(CategoryIssuesLoadTask paramAITransactionLoadTaskExtended, List paramList1, List paramList2) {
            this.task = paramAITransactionLoadTaskExtended;
            this.issues = paramList1;
            this.categories = paramList2;
        }

    }
}
