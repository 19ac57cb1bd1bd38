/*
 * Handles the service's reply to a search. A non-empty list goes straight to the loader's stored
 * callback with NO_ERROR; otherwise the loader's cached search runs instead.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.IssueSaveListener;

class SearchIssuesLoaderCallback implements IssueSaveListener
{
	final SearchIssuesLoader loader;

	/**
	 * Flags captured at queue time; only the non-empty path uses them, and the fallback below
	 * passes 1.
	 */
	final int flags;

	@Override
	public void onIssuesSaved(List<Issue> issues, String searchedText, ConnectionError connectionError)
	{
        if (issues != null && !issues.isEmpty())
        {
            // The service's error argument is not used on this path.
            loader.callback.onResult(issues, flags, ConnectionError.NO_ERROR);
        }
        else
        {
            // nothing came back: fall back to the cached search
            loader.onProgress(1);
        }
	}

	SearchIssuesLoaderCallback(SearchIssuesLoader searchIssuesLoader, int i)
	{
		super();
		loader = searchIssuesLoader;
		flags = i;
	}
}
