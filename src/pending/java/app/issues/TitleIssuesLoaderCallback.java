/*
 * Forwards the service's title-and-issue reply to TitleIssuesLoader. Issues and error pass
 * through, and the titles are ignored.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.TitleIssueListener;

class TitleIssuesLoaderCallback implements TitleIssueListener
{

	final TitleIssuesLoader loader;

	final int flags;

	TitleIssuesLoaderCallback(TitleIssuesLoader titleIssuesLoader, int i)
	{
		loader = titleIssuesLoader;
		flags = i;
	}

	@Override
	public void onTitlesAndIssues(List<Title> titles, List<Issue> issues, boolean flag, ConnectionError connectionError)
	{
		TitleIssuesLoader titleIssuesLoader = loader;
		int i;
		// A true flag adds bit 0x20000, so flags 0x4 become 0x20004, while false keeps 0x4.
		if (flag)
		{
			i = 0x20000 | flags;
		} else
		{
			i = flags;
		}
		titleIssuesLoader.notifyResult(issues, i, connectionError);
	}
}
