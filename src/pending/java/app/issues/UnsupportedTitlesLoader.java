/*
 * Holds a paged query over a set of title names (offset, limit, start date, direction and sort
 * order). onProgress answers it from the service's cached issues for unsupported titles. onQueued
 * starts no service load, so results come only from onProgress.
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

class UnsupportedTitlesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final int limit;

	final int offset;

	final int sortOrder;

	final boolean ascending;

	final Date since;

	final Set titleNames;

	@Override
	public void onProgress(int flags)
	{
		// The titles are copied into a new ArrayList because the service takes a List; offset,
		// limit, since, ascending and sortOrder are passed as stored.
		notifyResult(retriever.issueService.getCachedUnsupportedTitleIssues(new ArrayList<>(titleNames), offset, limit, since, ascending, sortOrder), flags, ConnectionError.NO_ERROR);
	}

	UnsupportedTitlesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, Set set, int offset, int limit, Date date, boolean ascending, int sortOrder)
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
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
