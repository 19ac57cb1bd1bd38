/*
 * Callback requesting a PageReaderView position by article and page index, with a jump flag and
 * navigation type.
 */
package com.ralvavan.dp.reader.engine;

public interface ViewportRequestListener {

    void requestPosition(final PageReaderView pageReaderView, final int gotoArticleIndex, final int gotoPageIndex, final boolean performJump, final PageReaderView.NavigationType navigationType);
}
