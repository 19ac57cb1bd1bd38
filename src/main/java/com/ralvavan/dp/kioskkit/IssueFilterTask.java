/*
 * Turns the products from a featured request into the issue list a title's listener receives. In
 * the background it saves the products as issues of the title through the controller and keeps
 * those that IssueFilterPredicate accepts. Afterwards it reports the list and the load error to
 * the legacy listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

class IssueFilterTask extends BaseAsyncTask<Void, Void, List<Issue>> {
    final IssueFilterCallback callback;
    private final ConnectionError loadError;
    private final List products;
    private ConnectionError error;

    IssueFilterTask(IssueFilterCallback callback, ConnectionError connectionError, List list) {
        this.callback = callback;
        this.loadError = connectionError;
        this.products = list;
    }

    @Override
    protected List<Issue> doInBackground(Void... params) {
        List<Issue> filtered = new ArrayList();
        // The error is copied into the field that onPostExecute reads. On failure, or with no
        // products, the result stays an empty list rather than null.
        this.error = this.loadError;
        if (ConnectionError.isSuccess(this.error) && this.products.size() != 0) {
            // The filter runs on the list that saveIssuesForTitle returns, so the listener gets
            // only the issues that isIssueAvailable accepts.
            filtered = (List<Issue>) CollectionsUtils.filter(this.callback.runnable.kioskKitController.saveIssuesForTitle(this.callback.runnable.title, this.products, true), new IssueFilterPredicate(this));
        }
        return filtered;
    }

    @Override
    protected void onPostExecute(List<Issue> result) {
        super.onPostExecute(result);
        if (this.callback.runnable.listener != null) {
            this.callback.runnable.listener.onLegacyIssuesLoaded(this.callback.runnable.title, result, this.error);
        }
    }
}
