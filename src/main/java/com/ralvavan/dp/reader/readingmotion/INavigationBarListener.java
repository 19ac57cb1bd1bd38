/*
 * Callbacks for navigation-bar actions: item, bookmark, page and seek changes arrive as untyped
 * Objects, alongside back, forward, menu-shown and hide events.
 */
package com.ralvavan.dp.reader.readingmotion;

public interface INavigationBarListener {
    void onItemChanged(Object o);

    void onBackClicked();

    void onForwardClicked();

    void onBookmarkChanged(Object bookmark);

    void onPageSelected(Object pageIndex);

    void onMenuShown();

    void onSeekChanged(Object location);

    void onHide();
}
