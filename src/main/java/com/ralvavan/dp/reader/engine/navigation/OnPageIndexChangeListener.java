/*
 * Callback reporting a container's new page index position.
 */
package com.ralvavan.dp.reader.engine.navigation;

public interface OnPageIndexChangeListener
{
    public void onPageIndexChanged(LayoutContainer layoutContainer, int position);
}
