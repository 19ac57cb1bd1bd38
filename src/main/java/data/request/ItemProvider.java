package data.request;

import app.base2.IssueReaderBase;

/**
 * 
 * Provider of an item.
 * 
 */
public class ItemProvider {
	
	/**
	 * @return the {@link IssueReaderBase}.
	 */
	public IssueReaderBase getItem() {
		// Always returns null; callers must handle a missing item.
		return null;
	}
}
