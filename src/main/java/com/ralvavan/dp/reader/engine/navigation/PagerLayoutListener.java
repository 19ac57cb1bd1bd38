package com.ralvavan.dp.reader.engine.navigation;

/**
 * Notified when the layout of a Pager changes.
 */
public interface PagerLayoutListener
{
	/**
	 * The new bounds come first, then the old left, top and right; there is no old bottom.
	 */
	public void onPagerLayoutChanged(Pager source, int l, int t, int r, int b, int oldl, int oldt, int oldr);
}
