/*
 * Forwards a paged library reply to UserLibraryIssuesLoader. The list and error pass through, and
 * the title is ignored.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.IssuePageListener;

class UserLibraryIssuesLoaderCallback implements IssuePageListener
{

	final UserLibraryIssuesLoader loader;

	/**
	 * Flags from the loader's onQueued call, used as the base of every result flag word.
	 */
	final int flags;

	@Override
	public void onIssuesPaged(Title title, List<Issue> list, int i, ConnectionError connectionError)
	{
		UserLibraryIssuesLoader userLibraryIssuesLoader = loader;
		int j;
		// 131072 equals 0x20000, so only that bit of the service flags is merged. For example, i =
		// 0x20004 with flags 0x1 gives 0x20001.
		if ((i & 0x20000) == 131072)
		{
			j = 0x20000 | flags;
		} else
		{
			j = flags;
		}
		userLibraryIssuesLoader.notifyResult(list, j, connectionError);
	}

	UserLibraryIssuesLoaderCallback(UserLibraryIssuesLoader userLibraryIssuesLoader, int i)
	{
		loader = userLibraryIssuesLoader;
		flags = i;
	}
}
