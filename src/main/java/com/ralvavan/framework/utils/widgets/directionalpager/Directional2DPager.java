/*
 * Lays out a two-dimensional grid as a pager whose items are themselves vertical DirectionalPager
 * columns. A caller installs an Adapter2D. setAdapter wraps it in a ColumnAdapter, which inflates
 * or reuses one child pager per column and gives it a RowAdapter that reads cell counts and views
 * from the same Adapter2D by column position. The children* fields hold settings that
 * copySettingsTo applies to each new column. Each setChildren* setter also pushes its value to
 * every live column in childPagers and every pooled one in childRecycleBin. Cell change events
 * from both levels are reported to an OnCellChange2DListener as column and cell indices.
 */
package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import res.ResourceIds;

public class Directional2DPager extends DirectionalPager implements DirectionalPager.OnCellChangeListener {

    /**
     * Reports cell views entering or leaving the grid, identified by column index and cell index.
     */
    public interface OnCellChange2DListener {
        void onCellRemoved(int pageId, int cellId, View view);
        void onCellAdded(int pageId, int cellId, View view);
    }

    /**
     * Defaults for each column pager: copySettingsTo applies them when a column is first built,
     * and the matching setter updates them along with existing columns.
     */
    protected float childrenCellRatio = 1.f;
    protected int childrenCellSpacing = 0;

    protected boolean childrenSwipeEnabled = true;
    protected boolean childrenSnapEnabled = true;
    protected boolean childrenRecycleEnabled = false;
    /**
     * Stored inverted: setChildrenBlocked keeps true here for a disabled axis, and copySettingsTo
     * flips it back for setAxesEnabled, so by default columns get (true, false) and only vertical
     * movement is off.
     */
    protected boolean blockHorizontal = false;
    protected boolean blockVertical = true;
    protected boolean childrenEdgeX = true, childrenEdgeY = true;
    protected boolean childrenScrollBarEnabled = false, childrenScrollBarFading = false;

    protected OnCellChange2DListener cellChangeListener2D;
    protected ChildCellListener childCellListener;
    /**
     * Source of grid data; ColumnAdapter and RowAdapter read it on every count and view request
     * rather than keeping their own copy.
     */
    protected Adapter2D adapter2D;

    public Directional2DPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Directional2DPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Holds column pagers that are off screen; the setChildren* setters walk its views so
        // pooled columns pick up new settings.
        childRecycleBin = new RecycleBin();
        childCellListener = new ChildCellListener();
        setWillNotDraw(false); // We draw things yea !
    }

    public void setChildrenSnapEnabled(boolean enabled) {
        childrenSnapEnabled = enabled;

        for(int i = 0; i < childPagers.size(); i++) {
            DirectionalPager pager = childPagers.valueAt(i);
            pager.setSnapEnabled(enabled);
        }

        // Pooled columns must be updated too, because ColumnAdapter.getView runs copySettingsTo
        // only when it inflates a new column, so a reused one would keep the old value.
        for(View view : childRecycleBin.views) {
            DirectionalPager pager = (DirectionalPager)view;
            pager.setSnapEnabled(enabled);
        }
    }

    public void setChildrenEdges(boolean edgeX, boolean edgeY) {
        childrenEdgeX = edgeX;
        childrenEdgeY = edgeY;

        for(int i = 0; i < childPagers.size(); i++) {
            DirectionalPager pager = childPagers.valueAt(i);
            // Each column keeps its current orientation; only the edge flags change.
            pager.setOrientation(pager.orientation, edgeX, edgeY);
        }

        for(View view : childRecycleBin.views) {
            DirectionalPager pager = (DirectionalPager)view;
            pager.setOrientation(pager.orientation, edgeX, edgeY);
        }
    }

    /**
     * Takes enabled flags but stores their inverse; for example (true, false) keeps horizontal
     * movement and sets blockVertical to true.
     */
    public void setChildrenBlocked(boolean horizontalEnabled, boolean verticalEnabled) {
        blockHorizontal = !horizontalEnabled;
        blockVertical = !verticalEnabled;
        for(int i = 0; i < childPagers.size(); i++) {
            DirectionalPager pager = childPagers.valueAt(i);
            pager.setAxesEnabled(horizontalEnabled, verticalEnabled);
        }

        for(View view : childRecycleBin.views) {
            DirectionalPager pager = (DirectionalPager)view;
            pager.setAxesEnabled(horizontalEnabled, verticalEnabled);
        }
    }

    public void setChildrenScrollBarEnabled(boolean enabled, boolean fading) {
        childrenScrollBarEnabled = enabled;
        childrenScrollBarFading = fading;

        for(int i = 0; i < childPagers.size(); i++) {
            // Only the vertical axis is configured, matching the orientation copySettingsTo gives
            // every column.
            childPagers.valueAt(i).setScrollBarEnabled(Orientation.VERTICAL, enabled, fading);
        }

        for(View view : childRecycleBin.views) {
            ((DirectionalPager)view).setScrollBarEnabled(Orientation.VERTICAL, enabled, fading);
        }
    }

    public void setChildrenSwipeEnabled(boolean enabled) {
        childrenSwipeEnabled = enabled;

        for(int i = 0; i < childPagers.size(); i++) {
            DirectionalPager pager = childPagers.valueAt(i);
            pager.setSwipeEnabled(enabled);
        }

        for(View view : childRecycleBin.views) {
            DirectionalPager pager = (DirectionalPager)view;
            pager.setSwipeEnabled(enabled);
        }
    }

    /**
     * Brings a newly inflated column in line with every children* setting plus this pager's layout
     * direction and velocity.
     */
    public void copySettingsTo(DirectionalPager page) {
        page.setOrientation(Orientation.VERTICAL, childrenEdgeX, childrenEdgeY);
        page.setCellRatio(childrenCellRatio);
        page.setCellSpacing(childrenCellSpacing);
        page.setSnapEnabled(childrenSnapEnabled);
        page.setSwipeEnabled(childrenSwipeEnabled);
        page.setRecycleEnabled(childrenRecycleEnabled);
        page.setAxesEnabled(!blockHorizontal, !blockVertical);
        page.setLayoutDirectionCompat(getLayoutDirectionCompat());
        page.setVelocity(velocity);
        page.setScrollBarEnabled(Orientation.VERTICAL, childrenScrollBarEnabled, childrenScrollBarFading);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Columns must come from setAdapter(Adapter2D), which installs its own ColumnAdapter
        // through super.setAdapter; a plain list adapter would bypass that wiring.
        throw new UnsupportedOperationException("Can't set a 1D adapter on a 2D pager");
    }

    public void selectCell(final int pageIndex, final int itemIndex) {
        // The work is handed to whenCellReady as a Runnable, and the column is looked up only when
        // it runs; if no column exists for pageIndex then, nothing is selected.
        whenCellReady(pageIndex, new Runnable() {
            @Override
            public void run() {
                DirectionalPager page = childPagers.get(pageIndex);
                if(page != null) {
                    page.selectCell(itemIndex);
                }
            }
        });
    }

    public void scrollToCell(int index, int cell) {
        // Scrolls this pager first, then the column if childPagers already holds one for that
        // index; with no column there, the cell position is left unchanged.
        scrollToPage(index);
        DirectionalPager page = childPagers.get(index);
        if(page != null) {
            page.scrollToPage(cell);
        }
    }

    // Only events from the currently selected column are forwarded
    @Override
    public void onCellRemoved(int cell, View view, DirectionalPager pager) {
        if(cellChangeListener2D != null && pager == childPagers.get(index)) {
            cellChangeListener2D.onCellAdded(index, cell, view);
        }
    }

    @Override
    public void onCellAdded(int cell, View view, DirectionalPager pager) {
        if(cellChangeListener2D != null && pager == childPagers.get(index)) {
            cellChangeListener2D.onCellRemoved(index, cell, view);
        }
    }

    public float getChildrenCellRatio() {
        return childrenCellRatio;
    }

    /**
     * Applied to live and pooled columns alike, as in the other setChildren* setters.
     */
    public void setChildrenCellRatio(float ratio) {
        childrenCellRatio = ratio;
        for(int i = 0; i < childPagers.size(); i++) {
            DirectionalPager pager = childPagers.valueAt(i);
            pager.setCellRatio(ratio);
        }

        for(View view : childRecycleBin.views) {
            DirectionalPager pager = (DirectionalPager)view;
            pager.setCellRatio(ratio);
        }
    }

    public void setChildrenCellSpacing(int spacing) {
        childrenCellSpacing = spacing;
        for(int i = 0; i < childPagers.size(); i++) {
            DirectionalPager pager = childPagers.valueAt(i);
            pager.setCellSpacing(spacing);
        }

        for(View view : childRecycleBin.views) {
            DirectionalPager pager = (DirectionalPager)view;
            pager.setCellSpacing(spacing);
        }
    }

    /**
     * Registers a callback that will be called when a view is removed or added.
     * @param listener The callback to be invoked.
     */
    public void setOnCellChange2DListener(OnCellChange2DListener listener) {
        // Also registers a CellIndexListener on this pager, so column-level changes are reported
        // together with that column's current cell index.
        cellChangeListener2D = listener;
        super.setOnCellChangeListener(new CellIndexListener());
    }

    @Override
    public void setOnCellChangeListener(OnCellChangeListener listener) {
        // Blocked because the 1D listener slot is taken by the CellIndexListener that
        // setOnCellChange2DListener installs.
        throw new UnsupportedOperationException("Can't set a 1D listener on a 2D pager");
    }

    /**
     * Data contract for the grid: a column count, a cell count per column, and a view for each
     * column and cell pair with convertView reuse as in ListAdapter.
     */
    public interface Adapter2D {

        int getColumnCount();
        int getCellCount(int pageIndex);

        View getCellView(int pageIndex, int cellIndex, View convertView, ViewGroup parent);

        void registerDataSetObserver(DataSetObserver observer);
        void unregisterDataSetObserver(DataSetObserver observer);
    }

    /**
     * Supplies observer registration through a DataSetObservable; subclasses call
     * notifyDataChanged after changing data so that registered observers, including this pager's
     * dataSetObserver, are told.
     */
    public abstract static class ObservableAdapter2D implements Adapter2D {
        private final DataSetObservable observable = new DataSetObservable();

        public void notifyDataChanged() {
            observable.notifyChanged();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    public void setAdapter(Adapter2D adapter) {
        // Tears down the previous adapter first: unregisters the observer so its notifications
        // stop, calls clearCells, removes the column views and empties childPagers, so no column
        // built from the old data remains.
        if(adapter2D != null) {
            adapter2D.unregisterDataSetObserver(dataSetObserver);
            clearCells();
            removeAllViewsInLayout();
            childPagers.clear();
        }

        adapter2D = adapter;
        if(adapter2D != null) {
            adapter2D.registerDataSetObserver(dataSetObserver);
        }

        // A fresh ColumnAdapter is installed on every call with an adapter, and none when the
        // pager is cleared with null. It reads adapter2D lazily, so it always reflects the current
        // adapter.
        super.setAdapter(adapter2D != null ? new ColumnAdapter(getContext()) : null);

    }

    /**
     * Attached to every column pager; it maps the reporting pager back to its column index through
     * indexOfValue and keyAt, and drops events from a pager not found in childPagers (index -1).
     */
    class ChildCellListener implements OnCellChangeListener {
        @Override
        public void onCellRemoved(int index, View view, DirectionalPager page) {
            int pagerId = childPagers.indexOfValue(page);
            if(cellChangeListener2D != null && pagerId != -1) {
                cellChangeListener2D.onCellAdded(childPagers.keyAt(pagerId), index, view);
            }
        }

        @Override
        public void onCellAdded(int index, View view, DirectionalPager page) {
            int pagerId = childPagers.indexOfValue(page);
            if(cellChangeListener2D != null && pagerId != -1) {
                cellChangeListener2D.onCellRemoved(childPagers.keyAt(pagerId), index, view);
            }
        }
    }

    /**
     * Receives this pager's own events, where index is the column index, and takes the cell index
     * from that column's current index; events for a column not in childPagers are dropped.
     */
    class CellIndexListener implements OnCellChangeListener {
        @Override
        public void onCellRemoved(int index, View view, DirectionalPager pager) {
            DirectionalPager cellPager = childPagers.get(index);
            if(cellChangeListener2D != null && cellPager != null) {
                cellChangeListener2D.onCellAdded(index, cellPager.index, view);
            }
        }

        @Override
        public void onCellAdded(int index, View view, DirectionalPager pager) {
            DirectionalPager cellPager = childPagers.get(index);
            if(cellChangeListener2D != null && cellPager != null) {
                cellChangeListener2D.onCellRemoved(index, cellPager.index, view);
            }
        }
    }

    /**
     * Presents each column of adapter2D as one item of this pager. Every column pager it creates
     * is given the same recycleBin for its cells.
     */
    protected class ColumnAdapter extends BaseAdapter {

        Context context;
        RecycleBin recycleBin;

        ColumnAdapter(Context context) {
            this.context = context;
            recycleBin = new RecycleBin();
        }

        @Override
        public int getCount() {
            // Read from adapter2D on each call, so a count change is picked up without rebuilding
            // this adapter.
            return adapter2D.getColumnCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a column built earlier by this method, so it already has
            // its RowAdapter, settings and listener; only a null one is inflated and set up.
            DirectionalPager childView = (DirectionalPager)convertView;
            if(childView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                childView = (DirectionalPager)inflater.inflate(ResourceIds.colorAccentId, Directional2DPager.this, false);
                childView.setRecycleBin(recycleBin);
                childView.setAdapter(new RowAdapter());
                copySettingsTo(childView);
                childView.setOnCellChangeListener(childCellListener);
            }

            ((RowAdapter)childView.getAdapter()).setRowIndex(position);
            // Resets the column to its first cell; a reused view would otherwise keep the position
            // it had for its previous column.
            childView.setSelection(0);

            return childView;
        }
    }

    /**
     * Adapts one column of adapter2D for a column pager; rowIndex is the column position, set by
     * ColumnAdapter.getView each time the view is bound.
     */
    protected class RowAdapter extends BaseAdapter {

        int rowIndex = 0;

        void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public int getCount() {
            // For example, with rowIndex 2 this returns adapter2D.getCellCount(2), so the item
            // count follows whichever column is bound.
            return adapter2D.getCellCount(rowIndex);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passes convertView reuse on to the Adapter2D along with the column and cell
            // position.
            return adapter2D.getCellView(rowIndex, position, convertView, parent);
        }
    }
}
