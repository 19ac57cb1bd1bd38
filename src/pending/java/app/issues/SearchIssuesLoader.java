/*
 * Searches issues by a term. onQueued asks the service to search with the term and params, and the
 * reply arrives in SearchIssuesLoaderCallback. Unlike the other loaders, results go to the
 * ResultCallback stored at construction rather than through notifyResult. onProgress reads the
 * cached matches and reports a BadParameter error when none are found. When onProgress is called
 * on the main thread, the lookup moves to a new thread, so the callback then fires on that thread.
 */
package app.issues;

import android.os.Looper;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

class SearchIssuesLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{
	final IssueRetriever retriever;

	final Map params;

	final String searchTerm;

	/**
	 * Raw ResultCallback given at construction; onProgress and SearchIssuesLoaderCallback both
	 * call it directly.
	 */
	final ResultCallback callback;

	/**
	 * The same cached lookup as the off-main-thread branch of onProgress, wrapped so it can run on
	 * a new thread. A null or empty result still reaches the callback but is paired with a
	 * BadParameter error: an empty list arrives with an error, not NO_ERROR.
	 */
	private void loadIssuesBySearchTerm(String searchTerm, ResultCallback<List<Issue>> callback, int flags)
	{
        List<Issue> issuesMatchingSearchTerm = retriever.issueService.getCachedIssuesBySearchTerm(searchTerm);
        if (issuesMatchingSearchTerm != null && !issuesMatchingSearchTerm.isEmpty())
        {
            callback.onResult(issuesMatchingSearchTerm, flags, ConnectionError.NO_ERROR);
        }
        else
        {
            callback.onResult(issuesMatchingSearchTerm, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesWithSearchTerm : Expected IssueList but got no items"));
        }
	}

	@Override
	public void onProgress(int flags) {
		// keep the cache lookup off the main thread
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			(new Thread(() -> loadIssuesBySearchTerm(searchTerm, callback, flags) ) ).start();
		}
		else
		{
			// The caller is already off the main thread, so the lookup runs inline and the
			// callback fires on the caller's thread.
			List<Issue> issuesMatchingSearchTerm = retriever.issueService.getCachedIssuesBySearchTerm(searchTerm);
            if (issuesMatchingSearchTerm != null && !issuesMatchingSearchTerm.isEmpty())
            {
                callback.onResult(issuesMatchingSearchTerm, flags, ConnectionError.NO_ERROR);
            }
            else
            {
                callback.onResult(issuesMatchingSearchTerm, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveIssuesWithSearchTerm : Expected IssueList but got no items"));
            }
		}
	}

	SearchIssuesLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, String s, ResultCallback resultCallback, Map map)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		searchTerm = s;
		callback = resultCallback;
		params = map;
	}

	@Override
	public void onQueued(int i)
	{
		// The reply goes to SearchIssuesLoaderCallback, which calls onProgress again when the
		// service returns nothing.
		retriever.issueService.searchIssues(searchTerm, params, new SearchIssuesLoaderCallback(this, i));
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
