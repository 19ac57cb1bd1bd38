package com.ralvavan.utils.widgets.viewpager;

/**
 * A page view of GenPagerAdapter: the adapter hands it the item it shows.
 */
public interface PagerItemListener<T> {

	void updateModel(T item);
}
