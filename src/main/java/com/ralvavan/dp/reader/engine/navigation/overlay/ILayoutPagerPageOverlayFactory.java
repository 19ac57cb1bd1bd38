/*
 * Creates a PageOverlay for a given page and context on the pager's behalf.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

import overlay.PageOverlay;

public interface ILayoutPagerPageOverlayFactory
{
    PageOverlay createOverlay(final Context context, final Page page);
}
