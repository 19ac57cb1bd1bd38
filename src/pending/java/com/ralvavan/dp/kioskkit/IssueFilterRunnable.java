package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import kiosk.service.listener.LegacyIssueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests issues for a title's products and reports the filtered result to a legacy listener.
 * Built from a CategoryIssuesLoadTask instead, it runs on the UI thread: drops unavailable issues,
 * sends the rest to the listener, then wakes the task.
 */
class IssueFilterRunnable implements Runnable {
    final KioskKitController kioskKitController;
    final LegacyIssueListener listener;
    final Map skuMap;
    private final List products;
    final Title title;

    final List issues;
    final List categories;
    final CategoryIssuesLoadTask task;

    IssueFilterRunnable(KioskKitController kioskKitController, List list, Map map, Title title, LegacyIssueListener listener) {
        this.kioskKitController = kioskKitController;
        this.products = list;
        this.skuMap = map;
        this.title = title;
        this.listener = listener;
        this.task = null;
        this.issues = null;
        this.categories = null;
    }

    IssueFilterRunnable(CategoryIssuesLoadTask paramAITransactionLoadTaskExtended, List paramList1, List paramList2) {
        this.task = paramAITransactionLoadTaskExtended;
        this.issues = paramList1;
        this.categories = paramList2;
        this.kioskKitController = paramAITransactionLoadTaskExtended.adapter.runnable.kioskKitController;
        this.products = null;
        this.skuMap = null;
        this.title = null;
        this.listener = null;
    }

    @Override
    public void run() {
        if (task != null) {
            filterOnUiThread();
            return;
        }
        // With no products nothing is requested, and the listener is never called at all.
        if (!this.products.isEmpty()) {
            this.kioskKitController.controller.loadFeatured(this.products, this.skuMap, new IssueFilterCallback(this));
        }
    }

    private void filterOnUiThread() {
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
}
