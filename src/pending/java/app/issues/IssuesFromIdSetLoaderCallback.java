/*
 * Passes a legacy issue reply straight to the notifyResult of IssuesFromIdSetLoader, using the
 * flags captured at queue time and ignoring the title.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.LegacyIssueListener;

class IssuesFromIdSetLoaderCallback implements LegacyIssueListener
{
	final IssuesFromIdSetLoader loader;

	final int flags;

	@Override
	public void onLegacyIssuesLoaded(Title title, List<Issue> list, ConnectionError connectionError)
	{
        // The service's list and error go through unchanged; no 0x20000 bit is merged in this
        // callback.
        loader.notifyResult(list, flags, connectionError);
	}

	IssuesFromIdSetLoaderCallback(IssuesFromIdSetLoader issuesFromIdSetLoader, int i)
	{
		super();
		loader = issuesFromIdSetLoader;
		flags = i;
	}
}
