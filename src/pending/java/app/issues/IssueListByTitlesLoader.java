/*
 * Loads a page of issues for a set of title names, defined by offset, limit, a start date, sort
 * direction and sort order. onProgress answers from the cache with those same parameters. onQueued
 * asks the issue service to load them, and IssueListByTitlesLoaderCallback routes the reply and
 * the queued flags back to notifyResult.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

class IssueListByTitlesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final int limit;

	final int offset;

	final int sortOrder;

	final boolean ascending;

	final Date since;

	/**
	 * Raw Set of title names. Each service call gets a fresh ArrayList copy of it, in the set's
	 * iteration order.
	 */
	final Set titleNames;

	@Override
	public void onProgress(int flags)
	{
		notifyResult(retriever.issueService.getCachedIssuesForTitleList(new ArrayList<>(titleNames), offset, limit, since, ascending, sortOrder), flags, ConnectionError.NO_ERROR);
	}

	IssueListByTitlesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, Set set, int offset, int limit, Date date, boolean ascending, int sortOrder)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		titleNames = set;
		this.offset = offset;
		this.limit = limit;
		since = date;
		this.ascending = ascending;
		this.sortOrder = sortOrder;
	}

	@Override
	public void onQueued(int i)
	{
		// The parameters match the cached lookup in onProgress, so the loaded result and the
		// cached result answer the same query.
		retriever.issueService.loadIssuesForTitleList(new ArrayList<>(titleNames), offset, limit, since, ascending, sortOrder, new IssueListByTitlesLoaderCallback(this, i), false);
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
