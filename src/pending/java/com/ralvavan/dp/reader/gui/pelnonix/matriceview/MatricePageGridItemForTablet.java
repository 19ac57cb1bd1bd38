/*
 * Tablet grid cell: the base cell with a 16 sp title.
 */
package com.ralvavan.dp.reader.gui.pelnonix.matriceview;

import android.content.Context;

public class MatricePageGridItemForTablet extends MatricePageGridItem
{

    public MatricePageGridItemForTablet(Context context)
    {
        super(context);
        initTitle();
    }

    private void initTitle()
    {
        titleView.setTextSize(16);
    }
}
