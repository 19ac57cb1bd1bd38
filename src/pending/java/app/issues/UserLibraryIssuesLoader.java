/*
 * Loads the issues in the user's library. onQueued asks the service for a page by offset, limit
 * and params, and UserLibraryIssuesLoaderCallback routes the reply to notifyResult. onProgress
 * reads the cached library issues and reports a BadParameter error when there are none.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

class UserLibraryIssuesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final int limit;

	final int offset;

	final Map params;

	@Override
	public void onProgress(int flags)
	{
		// The cached read takes no arguments, so offset, limit and params do not shape it.
		List<Issue> issues = retriever.issueService.getCachedUserLibraryIssues();
        if (issues != null && !issues.isEmpty())
        {
            notifyResult(issues, flags, ConnectionError.NO_ERROR);
        }
        else
        {
            // A null or empty list is still passed on, paired with the error instead of NO_ERROR.
            notifyResult(issues, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesFromUserLibrary : Expected IssueList but got no items"));
        }
	}

	UserLibraryIssuesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, int offset, int limit, Map params)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		this.offset = offset;
		this.limit = limit;
		this.params = params;
	}

	@Override
	public void onQueued(int flags)
	{
		retriever.issueService.loadUserLibraryIssues(offset, limit, params, new UserLibraryIssuesLoaderCallback(this, flags));
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int flags, ConnectionError connectionError)
	{
		resultCallback.onResult(list, flags, connectionError);
	}
}
