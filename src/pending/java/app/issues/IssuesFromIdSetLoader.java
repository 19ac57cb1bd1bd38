/*
 * Loads issues by a list of ids. onProgress looks them up in the cache as a set, so a duplicate id
 * counts once. onQueued sends the original list to the service, and IssuesFromIdSetLoaderCallback
 * carries the flags back to notifyResult.
 */
package app.issues;

import app.callback2.ResultCallback;
import app.image.CallbackCache;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class IssuesFromIdSetLoader extends CallbackCache<ResultCallback<List<Issue>>, List<Issue>>.RequestCallback
{

	final IssueRetriever retriever;

	final List ids;

	@Override
	public void onProgress(int i)
	{
		List<String> list = ids;
		// The HashSet drops duplicates and order, so ids [a, b, a] become {a, b} before the cached
		// lookup.
		Set<String> hashSet = new HashSet<>();
		for (String id : list)
		{
			hashSet.add(id);
		}

		notifyResult(retriever.issueService.getCachedIssuesByIds(hashSet), i, ConnectionError.NO_ERROR);
	}

	IssuesFromIdSetLoader(IssueRetriever issueRetriever, CallbackCache cache, String key, int i, List list)
	{
		cache.super(key, i);
		retriever = issueRetriever;
		ids = list;
	}

	@Override
	public void onQueued(int i)
	{
		// Unlike onProgress, the list goes to the service as it is, duplicates and order included.
		retriever.issueService.loadIssues(ids, null, new IssuesFromIdSetLoaderCallback(this, i));
	}

	@Override
	public void onResult(ResultCallback<List<Issue>> resultCallback, List<Issue> list, int i, ConnectionError connectionError)
	{
		resultCallback.onResult(list, i, connectionError);
	}
}
