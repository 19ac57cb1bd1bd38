/*
 * Kiosk entry that wraps an IssueKiosk and is keyed by its id; equality is inherited, so the
 * wrapped issue isn't compared.
 */
package app.kiosk.catalog;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class IssueItem extends KioskItem
{
	protected IssueKiosk issue;
	
	public IssueItem(IssueKiosk issue)
	{
		super(issue.getId());
		
		this.issue = issue;
		this.key = issue.getId();
	}
	
	public IssueKiosk getIssue()
	{
		return issue;
	}
}
