/*
 * Relays a title-and-issue reply to IssueListByTitlesLoader. The issue list and error pass
 * through, and the titles are ignored.
 */
package app.issues;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import kiosk.service.listener.TitleIssueListener;

class IssueListByTitlesLoaderCallback implements TitleIssueListener
{
	final IssueListByTitlesLoader loader;

	final int flags;

	@Override
	public void onTitlesAndIssues(List<Title> titles, List<Issue> issues, boolean flag, ConnectionError connectionError)
	{
        // A true flag adds bit 0x20000 to the queued flags, so 0x2 becomes 0x20002; false leaves
        // them unchanged.
        loader.notifyResult(issues, flag ? 0x20000 | flags : flags, connectionError);
	}

	IssueListByTitlesLoaderCallback(IssueListByTitlesLoader issueListByTitlesLoader, int i)
	{
		super();
		loader = issueListByTitlesLoader;
		flags = i;
	}
}
