/*
 * Turns a batch of title ids and product records into title and issue objects in the background.
 * It links each issue to its title, attaches SKUs, and saves the issues with their sources.
 * onPostExecute then signals a refresh if the callback asks for one, and gives the titles, issues,
 * hasMore flag and original error to the listener.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

import app.issues2.IssueListBuilder;

class TitleIssueLoadTask extends BaseAsyncTask<Void, Void, IssueIdsCallback.TitleIssueBundle> {

    final IssueIdsCallback callback;
    final List products;
    final List titleIds;
    final boolean hasMore;
    final ConnectionError error;

    @Override
    protected IssueIdsCallback.TitleIssueBundle doInBackground(Void... params)
    {
        List<Title> titles = callback.kioskKitController.getTitlesByIds( titleIds );
        List<String> issueInfos = new ArrayList<String>();
        List<Issue> issues = new ArrayList<Issue>();
        List sources = new ArrayList();
        try {
            // Any exception from building, SKU lookup or saving is printed and swallowed. The
            // bundle is still returned with the titles and whatever issues were added before the
            // failure.
            IssueListBuilder issueListBuilder = new IssueListBuilder( null, products );
            issueListBuilder.buildIssues();
            issues.addAll( issueListBuilder.getIssues() );

            for (Title title : titles)
            {
                for (Issue issue : issues)
                {
                    if (issue.getTitleBundleId() != null && issue.getTitleBundleId().equals( title.getId() ))
                        issue.setTitle( title );
                }
            }

            sources.addAll( issueListBuilder.getSources() );
            issueInfos.addAll( issueListBuilder.getInfoStrings() );
            // SKUs are looked up from the builder's info strings and attached to the issues before
            // saving, so the stored issues carry them.
            List skus = callback.kioskKitController.fetchSkus( issueInfos );
            callback.kioskKitController.attachSkusToIssues( skus, issues );
            callback.kioskKitController.saveIssuesAndSources( this.products, true, issues, sources );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return callback.new TitleIssueBundle(titles, issues);
    }

    @Override
    protected void onPostExecute(IssueIdsCallback.TitleIssueBundle result) {
        super.onPostExecute(result);
        if (callback.refresh)
        {
            callback.kioskKitController.notifyRefreshed();
        }
        if (callback.listener != null)
        {
            this.callback.listener.onTitlesAndIssues( result.titles, result.issues, hasMore, error );
        }
    }

    TitleIssueLoadTask(IssueIdsCallback paramKioskConnectionHelper, List paramList1, List paramList2, boolean paramBoolean, ConnectionError paramConnectionError) {
        this.callback = paramKioskConnectionHelper;
        this.titleIds = paramList1;
        this.products = paramList2;
        this.hasMore = paramBoolean;
        this.error = paramConnectionError;
    }
}
