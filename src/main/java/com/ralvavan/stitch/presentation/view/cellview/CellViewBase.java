package com.ralvavan.stitch.presentation.view.cellview;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;

import app.cell.CellItemData;

/**
 * View of one cell, bound to a CellViewItem. Subclasses show the item in bindCellViewItem.
 */
public abstract class CellViewBase<T extends CellItemData> extends RelativeLayout {

    public CellViewBase(Context context) {
        super(context);
    }

    public abstract void bindCellViewItem(CellViewItem<T> cellViewItem);
}
