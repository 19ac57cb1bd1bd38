/*
 * Loads one issue by id. onProgress reads it from the cache. onQueued wraps the id in a
 * one-element list for the service's list-based load, and SingleIssueLoaderCallback picks the
 * single issue back out.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

class SingleIssueLoader extends CallbackCache<ResultCallback<Issue>, Issue>.RequestCallback
{

	final IssueRetriever retriever;

	final String issueId;

	@Override
	public void onProgress(int i)
	{
		notifyResult(retriever.issueService.getCachedIssue(issueId), i, ConnectionError.NO_ERROR);
	}

	SingleIssueLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, String s)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		issueId = s;
	}

	@Override
	public void onQueued(int i)
	{
		// The service loads by list, so id x is sent as the one-element list [x].
		List<String> list = new ArrayList<>();
		list.add(issueId);
		retriever.issueService.loadIssues(list, null, new SingleIssueLoaderCallback(this, i));
	}

	@Override
	public void onResult(ResultCallback<Issue> resultCallback, Issue issue, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(issue, i, connectionError);
	}
}
