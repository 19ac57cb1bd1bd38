package com.ralvavan.stitch.presentation.model.cellview;

import com.ralvavan.stitch.domain.model.info.ItemContent;

import app.cell.CellItemData;
import app.cellview.CellViewItemListener;

/**
 * One cell to show: the widget id, the cell's model, its media type and the listener that a tap on
 * the cell is handed to (null when the cell handles the tap itself).
 */
public class CellViewItem<T extends CellItemData> {

    private final String id;
    private final T model;
    private final ItemContent.MediaType info;
    private final CellViewItemListener<T> listener;

    public CellViewItem(String id, T model, ItemContent.MediaType info, CellViewItemListener<T> listener) {
        this.id = id;
        this.model = model;
        this.info = info;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public T getModel() {
        return model;
    }

    public ItemContent.MediaType getInfo() {
        return info;
    }

    public CellViewItemListener<T> getListener() {
        return listener;
    }
}
