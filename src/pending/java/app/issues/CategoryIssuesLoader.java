/*
 * Loads the issues of a category through the issue service held by the IssueRetriever. onProgress
 * answers at once from the cached issues for categoryId and page. onQueued starts a filtered load,
 * and its CategoryIssuesLoaderCallback reports back into notifyResult with the same flags.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;
import app.query.IssueFilter;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

class CategoryIssuesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final IssueFilter filter;

	final String categoryId;

	final int page;

	@Override
	public void onProgress(int flags)
	{
		notifyResult(retriever.issueService.getCachedCategoryIssues(categoryId, page), flags, ConnectionError.NO_ERROR);
	}

	CategoryIssuesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, String s, int page, IssueFilter issueFilter)
	{
		// The qualified cache.super call is required because RequestCallback is an inner class of
		// CallbackCache, so the enclosing cache instance must be given explicitly.
		cache.super(key, i);
		retriever = issueRetriever;
		categoryId = s;
		this.page = page;
		filter = issueFilter;
	}

	@Override
	public void onQueued(int flags)
	{
		// Only filter is sent to the service here; categoryId and page are used solely by the
		// cached lookup in onProgress.
		retriever.issueService.loadIssuesByFilter(filter, new CategoryIssuesLoaderCallback(this, flags));
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int flags, ConnectionError connectionError)
	{
		resultCallback.onResult(list, flags, connectionError);
	}
}
