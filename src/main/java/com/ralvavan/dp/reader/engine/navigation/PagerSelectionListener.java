package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

/**
 * Gets the index of the page selected in a pager, with its event well.
 */
public interface PagerSelectionListener 
{
	/**
	 * Called when a page is selected in the pager.
	 * @param pager
	 * @param pageIndex
     * @param engineListener
	 */
	public void onPageSelected(Pager pager, int pageIndex, ITouchEventWell engineListener);
}
