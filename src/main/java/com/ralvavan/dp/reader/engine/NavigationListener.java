/*
 * Callbacks for next-page, previous-page and page-jump navigation.
 */
package com.ralvavan.dp.reader.engine;

public interface NavigationListener {

    void onPageNext();

    void onPagePrevious();

    void onPageJump();
}
