/*
 * Loads all issues of one title by name. onProgress reads the cached issues for titleName.
 * onQueued starts a service load, and its IssuesByTitleNameLoaderCallback passes the result and
 * flags to notifyResult.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

class IssuesByTitleNameLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final String titleName;

	@Override
	public void onProgress(int i)
	{
		notifyResult(retriever.issueService.getCachedIssuesByTitle(titleName), i, ConnectionError.NO_ERROR);
	}

	IssuesByTitleNameLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, String s)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		titleName = s;
	}

	@Override
	public void onQueued(int i)
	{
		// Both range bounds are -1 here, where TitleRangeIssuesLoader passes its own start and
		// end; the two nulls and false are passed as given.
		retriever.issueService.loadIssuesByTitle(titleName, null, null, new IssuesByTitleNameLoaderCallback(this, i), false, -1, -1);
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
