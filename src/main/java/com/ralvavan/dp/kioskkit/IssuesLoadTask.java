/*
 * Turns a successful article search into saved issues and notifies listeners. In the background it
 * narrows the products for the key with the controller's searchIssueList and builds issues and
 * sources with IssueListBuilder. It then attaches SKUs fetched for the builder's info strings and
 * saves the products, issues and sources. On the UI side the same list goes to the runnable's
 * listener and then to each featured listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import app.issues2.IssueListBuilder;

import kiosk.service.listener.IssueSaveListener;

import java.util.List;

class IssuesLoadTask extends BaseAsyncTask<Void, Void, List<Issue>> {
    final IssuesLoadCallback callback;
    private final List products;
    /**
     * IssuesLoadCallback creates this task only when the error counts as success. The error is
     * passed to every listener unchanged.
     */
    private final ConnectionError error;

    IssuesLoadTask(IssuesLoadCallback callback, List list, ConnectionError connectionError) {
        this.callback = callback;
        this.products = list;
        this.error = connectionError;
    }

    @Override
    protected List<Issue> doInBackground(Void... params) {
        List<Product2> products = this.callback.runnable.kioskKitController.searchIssueList(this.callback.runnable.key, this.products);
        IssueListBuilder builder = new IssueListBuilder(null, products);
        builder.buildIssues();
        List<Issue> issues = builder.getIssues();
        List<Source> sources = builder.getSources();
        // SKUs are attached before the save step, which receives the same issues list.
        this.callback.runnable.kioskKitController.attachSkusToIssues(this.callback.runnable.kioskKitController.fetchSkus(builder.getInfoStrings()), issues);
        this.callback.runnable.kioskKitController.saveIssuesAndSources(products, true, issues, sources);
        return issues;
    }

    @Override
    protected void onPostExecute(List<Issue> result) {
        super.onPostExecute(result);
        if (this.callback.runnable.listener != null) {
            this.callback.runnable.listener.onIssuesSaved(result, this.callback.runnable.key, this.error);
        }
        for (IssueSaveListener saveListener : this.callback.runnable.kioskKitController.featuredListeners) {
            saveListener.onIssuesSaved(result, this.callback.runnable.key, this.error);
        }
    }
}
