/*
 * Forwards a paged issue reply to IssuesByTitleNameLoader. The list and error pass through, and
 * one bit of the service's flag word is merged into the queued flags.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.IssuePageListener;

class IssuesByTitleNameLoaderCallback implements IssuePageListener
{

	final IssuesByTitleNameLoader loader;

	final int flags;

	IssuesByTitleNameLoaderCallback(IssuesByTitleNameLoader issuesByTitleNameLoader, int i)
	{
		loader = issuesByTitleNameLoader;
		flags = i;
	}

	@Override
	public void onIssuesPaged(Title title, List<Issue> list, int i, ConnectionError connectionError)
	{
		IssuesByTitleNameLoader issuesByTitleNameLoader = loader;
		int j;
		// carry the service's 0x20000 flag over to the result
		if ((i & 0x20000) == 131072)
		{
			j = 0x20000 | flags;
		} else
		{
			j = flags;
		}
		// The title argument and every other bit of i are dropped. For example, i = 0x20010 with
		// flags 0x1 gives 0x20001.
		issuesByTitleNameLoader.notifyResult(list, j, connectionError);
	}
}
