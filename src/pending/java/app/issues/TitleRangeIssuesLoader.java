/*
 * Loads the issues of one title within a start-end range. onQueued passes both bounds to the
 * service load, and TitleRangeIssuesLoaderCallback returns the result with the queued flags to
 * notifyResult. onProgress answers from the cache.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

class TitleRangeIssuesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final int rangeEnd;

	final int rangeStart;

	final String titleName;

	@Override
	public void onProgress(int i)
	{
		// The cached lookup takes only titleName and rangeStart; rangeEnd is used only in
		// onQueued.
		notifyResult(retriever.issueService.getCachedIssuesByTitleRange(titleName, rangeStart), i, ConnectionError.NO_ERROR);
	}

	TitleRangeIssuesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, String s, int start, int end)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		titleName = s;
		rangeStart = start;
		rangeEnd = end;
	}

	@Override
	public void onQueued(int i)
	{
		retriever.issueService.loadIssuesByTitle(titleName, null, null, new TitleRangeIssuesLoaderCallback(this, i), false, rangeStart, rangeEnd);
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
