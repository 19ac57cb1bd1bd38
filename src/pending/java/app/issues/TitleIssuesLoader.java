/*
 * Loads a page of issues for a set of titles, defined by offset, limit, start date, direction and
 * sort order. onProgress reads the matching cached page. onQueued requests the same page from the
 * service through TitleIssuesLoaderCallback, which reports back to notifyResult with the queued
 * flags. It differs from IssueListByTitlesLoader only in the service methods it calls.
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

class TitleIssuesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final int limit;

	final int offset;

	final int sortOrder;

	final boolean ascending;

	final Date since;

	/**
	 * Raw Set; each service call gets a new ArrayList copy of it, so the service never receives
	 * the set itself.
	 */
	final Set titleNames;

	@Override
	public void onProgress(int i)
	{
		notifyResult(retriever.issueService.getCachedIssuesForTitles(new ArrayList<>(titleNames), offset, limit, since, ascending, sortOrder), i, ConnectionError.NO_ERROR);
	}

	TitleIssuesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, Set set, int offset, int limit, Date date, boolean ascending, int sortOrder)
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
		retriever.issueService.loadIssuesForTitles(new ArrayList<>(titleNames), offset, limit, since, ascending, sortOrder, new TitleIssuesLoaderCallback(this, i), false);
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
