/*
 * Unwraps the service's list reply into the single Issue that SingleIssueLoader delivers.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.LegacyIssueListener;

class SingleIssueLoaderCallback implements LegacyIssueListener
{
	final SingleIssueLoader loader;

	final int flags;

	@Override
	public void onLegacyIssuesLoaded(Title title, List<Issue> list, ConnectionError connectionError)
	{
		// A null or empty list gives a null issue, and with several elements only the first is
		// kept. The error passes through unchanged.
		Issue issue = list == null || list.size() <= 0? null : list.get(0);
		loader.notifyResult(issue, flags, connectionError);
	}

	SingleIssueLoaderCallback(SingleIssueLoader singleIssueLoader, int i)
	{
		loader = singleIssueLoader;
		flags = i;
	}
}
