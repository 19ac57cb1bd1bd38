/*
 * Holds the adapter-backed state of the gallery: the item count, the first visible position, the
 * selected and next selected positions with their row ids, and the last selection reported to the
 * listener. Subclasses supply the adapter, the children and the layout, and read or write this
 * state through the accessors. mDataSetObserver, registered on an adapter, records a data change
 * and requests a layout. handleDataChanged then settles the next selection, and
 * checkSelectionChanged compares the selection with the last one reported and tells the selection
 * listener, through a post while mInLayout is set.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * ViewGroup whose children come from an Adapter, with a first visible position, a selected position
 * and the next one to select at layout, and item click, long click and selection listeners. The
 * gallery's own AdapterView, whose state its subclasses read and write through accessors.
 */
public abstract class AbstractGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AbstractGalleryAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(AbstractGalleryAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AbstractGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AbstractGalleryAdapterView<?> parent);
    }

    /**
     * Context menu information of an adapter item.
     */
    public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final View targetView;
        public final int position;
        public final long id;

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }

    /**
     * INVALID_POSITION marks no position, and INVALID_ROW_ID marks no row id; findRow never
     * searches for INVALID_ROW_ID.
     */
    public static final int INVALID_POSITION = -1;
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /**
     * Adapter position of child 0, so child index i shows position mFirstPosition + i.
     */
    private int mFirstPosition = 0;
    /**
     * mSelectedPosition is the selection applied, mNextSelectedPosition the one asked for, and the
     * mOld pair is the last selection passed to the listener, which checkSelectionChanged compares
     * against.
     */
    private int mSelectedPosition = INVALID_POSITION;
    private long mSelectedRowId = INVALID_ROW_ID;
    private int mNextSelectedPosition = INVALID_POSITION;
    private long mNextSelectedRowId = INVALID_ROW_ID;
    private int mOldSelectedPosition = INVALID_POSITION;
    private long mOldSelectedRowId = INVALID_ROW_ID;
    private int mItemCount;
    private int mOldItemCount;
    private boolean mDataChanged;
    /**
     * When set, handleDataChanged first looks for the selected row id in the new data, then clears
     * the flag.
     */
    private boolean mNeedSync;
    /**
     * While true, selection notices are posted instead of being sent during the layout pass.
     */
    private boolean mInLayout;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Observer that the subclasses register on their adapter: marks the data changed and lays out
     * again.
     */
    protected final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The selection is kept, and the old count is saved before the new one is read, so
            // both counts are there for the coming layout.
            mDataChanged = true;
            mOldItemCount = mItemCount;
            mItemCount = getAdapter() == null ? 0 : getAdapter().getCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, the selection is cleared at once and reported straight away,
            // before the layout runs.
            mDataChanged = true;
            mOldItemCount = mItemCount;
            mItemCount = 0;
            mSelectedPosition = INVALID_POSITION;
            mSelectedRowId = INVALID_ROW_ID;
            mNextSelectedPosition = INVALID_POSITION;
            mNextSelectedRowId = INVALID_ROW_ID;
            checkSelectionChanged();
            requestLayout();
        }
    };

    public AbstractGalleryAdapterView(Context context) {
        super(context);
    }

    public AbstractGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractGalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    /*
     * Listeners
     */

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Long presses only reach a view that is long-clickable, so setting a listener turns that
        // on.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        mOnItemLongClickListener = listener;
    }

    public OnItemLongClickListener getmOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    /**
     * Calls the item click listener, if any, with a click sound.
     *
     * @return true if a listener was called
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        // The sound plays only when a listener exists; the return value tells the caller whether
        // the click was handled.
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /*
     * Positions
     */

    public int getCount() {
        return mItemCount;
    }

    public int getSelectedItemPosition() {
        // Returns the next selected position, which can lead mSelectedPosition until a layout
        // applies it.
        return mNextSelectedPosition;
    }

    public long getSelectedItemId() {
        return mNextSelectedRowId;
    }

    public Object getSelectedItem() {
        T adapter = getAdapter();
        int selection = getSelectedItemPosition();
        return adapter != null && adapter.getCount() > 0 && selection >= 0 ? adapter.getItem(selection) : null;
    }

    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        return adapter == null || position < 0 ? null : adapter.getItem(position);
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        return adapter == null || position < 0 ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /**
     * Adapter position of a view that is a child of this view or lies inside one.
     */
    public int getPositionForView(View view) {
        // Climbs the parents until the one whose parent is this view.
        View child = view;
        try {
            View parent;
            while ((parent = (View) child.getParent()) != this) {
                child = parent;
            }
        } catch (ClassCastException | NullPointerException e) {
            // Reached when a parent is not a View or when the chain ends in null, as for a
            // detached view: a null parent makes the next getParent call fail.
            return INVALID_POSITION;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == child) {
                // For example, with mFirstPosition 10 the view under child 2 is at position 12.
                return mFirstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        // With no children this is mFirstPosition - 1, for example 9 when the first position is
        // 10.
        return mFirstPosition + getChildCount() - 1;
    }

    /*
     * State read and written by the spinner and the gallery
     */

    public int getmFirstPosition() {
        return mFirstPosition;
    }

    public void setmFirstPosition(int firstPosition) {
        mFirstPosition = firstPosition;
    }

    public int getmSelectedPosition() {
        return mSelectedPosition;
    }

    public void setmSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public long getmSelectedRowId() {
        return mSelectedRowId;
    }

    public int getmNextSelectedPosition() {
        return mNextSelectedPosition;
    }

    public int getmItemCount() {
        return mItemCount;
    }

    public void setmItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public int getmOldItemCount() {
        return mOldItemCount;
    }

    public void setmOldItemCount(int oldItemCount) {
        mOldItemCount = oldItemCount;
    }

    public boolean ismDataChanged() {
        return mDataChanged;
    }

    public void setmDataChanged(boolean dataChanged) {
        mDataChanged = dataChanged;
    }

    public void setmNeedSync(boolean needSync) {
        mNeedSync = needSync;
    }

    public boolean ismInLayout() {
        return mInLayout;
    }

    public void setmInLayout(boolean inLayout) {
        mInLayout = inLayout;
    }

    /**
     * Sets the selected position and its row id at once.
     */
    void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        // A negative position gives INVALID_ROW_ID through getItemIdAtPosition.
        mSelectedRowId = getItemIdAtPosition(position);
    }

    /**
     * Sets the position that the next layout selects.
     */
    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
        mNextSelectedRowId = getItemIdAtPosition(position);
        // A position changed while the data is being synced is the one to keep.
        if (mNeedSync && position >= 0) {
            // With the old position cleared, the next checkSelectionChanged reports a selected
            // position even if it equals the last one reported.
            mOldSelectedPosition = INVALID_POSITION;
        }
    }

    /**
     * Tells the selection listener when the selected position or its row changed since the last
     * call.
     */
    void checkSelectionChanged() {
        if (mSelectedPosition != mOldSelectedPosition || mSelectedRowId != mOldSelectedRowId) {
            selectionChanged();
            // The old values are updated right after the notice, even a posted one, so a second
            // call before the post runs reports nothing new.
            mOldSelectedPosition = mSelectedPosition;
            mOldSelectedRowId = mSelectedRowId;
        }
    }

    void selectionChanged() {
        if (mOnItemSelectedListener == null) {
            return;
        }
        if (mInLayout) {
            // Listeners may change the layout: tell them once this pass is over.
            post(new Runnable() {
                @Override
                public void run() {
                    fireOnSelected();
                }
            });
        } else {
            fireOnSelected();
        }
    }

    private void fireOnSelected() {
        if (mOnItemSelectedListener == null) {
            return;
        }
        // Reads the next selected position and asks the adapter for its id when the notice runs,
        // which for a posted notice is after the layout.
        int selection = getSelectedItemPosition();
        if (selection >= 0) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), selection, getAdapter().getItemId(selection));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }

    /**
     * After a data change, keeps the selection on its row when the row is still there, else
     * clamps it into the new item count.
     */
    void handleDataChanged() {
        int count = mItemCount;
        boolean found = false;
        if (count > 0) {
            int position = mSelectedPosition;
            if (mNeedSync) {
                mNeedSync = false;
                // Scans positions 0 to mItemCount - 1 and takes the first match, so with duplicate
                // ids the lowest position wins.
                int synced = findRow(mSelectedRowId, position);
                if (synced >= 0) {
                    position = synced;
                    found = true;
                }
            }
            if (!found) {
                // Clamps into 0 to count - 1: with 5 items and a next position of 7, min(4, 7) =
                // 4; with both positions at -1, max(0, -1) gives 0.
                position = Math.max(0, Math.min(count - 1, mNextSelectedPosition >= 0 ? mNextSelectedPosition : position));
                found = true;
            }
            setNextSelectedPositionInt(position);
            checkSelectionChanged();
        }
        // Reached only when the count is zero or less: every selection value is cleared and the
        // change reported.
        if (!found) {
            mSelectedPosition = INVALID_POSITION;
            mSelectedRowId = INVALID_ROW_ID;
            mNextSelectedPosition = INVALID_POSITION;
            mNextSelectedRowId = INVALID_ROW_ID;
            mNeedSync = false;
            checkSelectionChanged();
        }
    }

    private int findRow(long rowId, int around) {
        T adapter = getAdapter();
        if (adapter == null || rowId == INVALID_ROW_ID) {
            return INVALID_POSITION;
        }
        for (int i = 0; i < mItemCount; i++) {
            if (adapter.getItemId(i) == rowId) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // children are placed by the subclasses' layout(int, boolean)
    }

    /**
     * Children come from the adapter only.
     */
    @Override
    public void addView(View child) {
        // Both methods throw, as children come only from the adapter.
        throw new UnsupportedOperationException("addView(View) is not supported in AdapterView");
    }

    @Override
    public void removeView(View child) {
        throw new UnsupportedOperationException("removeView(View) is not supported in AdapterView");
    }
}
