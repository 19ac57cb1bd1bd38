package app.cellview;

import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;

import app.cell.CellItemData;

/**
 * Listener notified with a cell view item
 */
public interface CellViewItemListener<T extends CellItemData> {

    /**
     * @param cellViewItem the model of the cellView
     */
    void onCellViewItem(CellViewItem<T> cellViewItem);
}
