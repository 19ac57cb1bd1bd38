/*
 * Passes a paged issue reply to TitleRangeIssuesLoader, keeping the list and error as received and
 * ignoring the title.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.IssuePageListener;

class TitleRangeIssuesLoaderCallback implements IssuePageListener
{

	final TitleRangeIssuesLoader loader;

	final int flags;

	TitleRangeIssuesLoaderCallback(TitleRangeIssuesLoader titleRangeIssuesLoader, int i)
	{
		loader = titleRangeIssuesLoader;
		flags = i;
	}

	@Override
	public void onIssuesPaged(Title title, List<Issue> list, int i, ConnectionError connectionError)
	{
		TitleRangeIssuesLoader titleRangeIssuesLoader = loader;
		int j;
		// 131072 equals 0x20000, so only that bit of the service flags is copied. For example, i =
		// 0x20000 with flags 0x8 gives 0x20008, and an i without the bit leaves 0x8.
		if ((i & 0x20000) == 131072)
		{
			j = 0x20000 | flags;
		} else
		{
			j = flags;
		}
		titleRangeIssuesLoader.notifyResult(list, j, connectionError);
	}
}
