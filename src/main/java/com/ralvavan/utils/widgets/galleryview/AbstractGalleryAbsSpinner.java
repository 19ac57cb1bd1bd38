/*
 * Adapter view fed by a SpinnerAdapter, which subclasses lay out through the abstract
 * layout(delta, animate). setAdapter resets the selection to the first item or to
 * INVALID_POSITION, and onMeasure sizes the view on the selected item's view. That view is taken
 * from the RecycleBin or the adapter and put back into the bin so the layout that follows can
 * reuse it. Selection state and item counts live in the superclass and are reached through its
 * accessors. mBlockLayoutRequests suppresses requestLayout while a selection jump is laid out or
 * while default params are set during measuring.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * Adapter view fed by a SpinnerAdapter that measures itself on its selected item and keeps the
 * views it takes off for reuse at the same position (the gallery's own AbsSpinner).
 */
public abstract class AbstractGalleryAbsSpinner extends AbstractGalleryAdapterView<SpinnerAdapter> {

    /**
     * Views taken off the gallery, by adapter position, until the layout puts them back or clears
     * them.
     */
    public class RecycleBin {
        /**
         * Holds one view per adapter position; putting a view at an occupied position replaces the
         * one held there.
         */
        private final SparseArray<View> scrapHeap = new SparseArray<>();

        public void put(int position, View view) {
            scrapHeap.put(position, view);
        }

        /**
         * @return the view kept for the position, taken out of the bin, or null
         */
        public View get(int position) {
            View view = scrapHeap.get(position);
            if (view != null) {
                // Removed when handed out, so the same view is never given out twice.
                scrapHeap.delete(position);
            }
            return view;
        }

        public void clear() {
            for (int i = 0; i < scrapHeap.size(); i++) {
                View view = scrapHeap.valueAt(i);
                if (view != null) {
                    // Each kept view goes through ViewGroup.removeDetachedView before the map is
                    // emptied.
                    removeDetachedView(view, true);
                }
            }
            scrapHeap.clear();
        }
    }

    private SpinnerAdapter mAdapter;
    private final Rect mSpinnerPadding = new Rect();
    private final RecycleBin mRecycler = new RecycleBin();
    /**
     * The specs from the last onMeasure, kept for subclasses to measure their children during
     * layout.
     */
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;
    /**
     * While true, requestLayout does nothing. It is set only around a selection jump and around
     * setting default layout params in onMeasure.
     */
    private boolean mBlockLayoutRequests;

    public AbstractGalleryAbsSpinner(Context context) {
        super(context);
    }

    public AbstractGalleryAbsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractGalleryAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public SpinnerAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Sets the adapter and selects its first item, if any.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The old adapter is unregistered and the views cleared, so its data changes no longer
        // reach this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            resetList();
        }
        mAdapter = adapter;
        // Both selections are reset first, so with a null adapter they stay INVALID_POSITION.
        setmOldItemCount(INVALID_POSITION);
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        if (mAdapter != null) {
            // The old count takes the count from before the switch, which overwrites the
            // INVALID_POSITION set just above.
            setmOldItemCount(getmItemCount());
            setmItemCount(mAdapter.getCount());
            mAdapter.registerDataSetObserver(mDataSetObserver);
            int position = getmItemCount() > 0 ? 0 : INVALID_POSITION;
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
            // Only an empty adapter reports the selection change here, with INVALID_POSITION
            // selected.
            if (getmItemCount() == 0) {
                checkSelectionChanged();
            }
        } else {
            setmItemCount(0);
            resetList();
            checkSelectionChanged();
        }
        requestLayout();
    }

    /**
     * Clears every view and the selection.
     */
    void resetList() {
        setmDataChanged(false);
        setmNeedSync(false);
        // Removes the children without asking for another layout pass.
        removeAllViewsInLayout();
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        invalidate();
    }

    @Override
    public void setSelection(int position) {
        // Only records the next selection; the requested layout then moves to it without
        // animation.
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    /**
     * Jumps to the position; with animate, the layout moves the items by the distance between the
     * old and the new selection.
     */
    public void setSelection(int position, boolean animate) {
        // Animates only while the current selection is among the shown children: with first
        // position 4 and 3 children, that is 4 to 6, so a selection of 7 jumps without animation.
        boolean shouldAnimate = animate && getmFirstPosition() <= getmSelectedPosition()
                && getmSelectedPosition() <= getmFirstPosition() + getChildCount() - 1;
        setSelectionInt(position, shouldAnimate);
    }

    void setSelectionInt(int position, boolean animate) {
        // A jump to the current selection does nothing. Otherwise delta is the signed distance,
        // such as 5 - 2 = 3.
        if (position != getmSelectedPosition()) {
            mBlockLayoutRequests = true;
            int delta = position - getmSelectedPosition();
            setNextSelectedPositionInt(position);
            layout(delta, animate);
            mBlockLayoutRequests = false;
        }
    }

    abstract void layout(int delta, boolean animate);

    @Override
    public View getSelectedView() {
        // The child index is the selected position minus the first position shown.
        if (getmItemCount() > 0 && getmSelectedPosition() >= 0) {
            return getChildAt(getmSelectedPosition() - getmFirstPosition());
        }
        return null;
    }

    @Override
    public void requestLayout() {
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    /**
     * Measures the gallery on its selected item, inside the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        mSpinnerPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Pending data changes are handled before measuring, so the selected position fits the
        // current data.
        if (ismDataChanged()) {
            handleDataChanged();
        }

        int preferredHeight = 0;
        int preferredWidth = 0;
        boolean needsMeasuring = true;
        int selectedPosition = getSelectedItemPosition();
        if (selectedPosition >= 0 && mAdapter != null && selectedPosition < mAdapter.getCount()) {
            // A view kept for the position is used before asking the adapter for a new one.
            View view = mRecycler.get(selectedPosition);
            if (view == null) {
                view = mAdapter.getView(selectedPosition, null, this);
            }
            if (view != null) {
                // kept for the layout that follows
                mRecycler.put(selectedPosition, view);
                if (view.getLayoutParams() == null) {
                    // Blocked so that any layout request reaching this view while the params are
                    // set is ignored during measuring.
                    mBlockLayoutRequests = true;
                    view.setLayoutParams(generateDefaultLayoutParams());
                    mBlockLayoutRequests = false;
                }
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                // Child size plus padding: a 200x100 child with 8 px of padding on each side gives
                // 216x116.
                preferredHeight = getChildHeight(view) + mSpinnerPadding.top + mSpinnerPadding.bottom;
                preferredWidth = getChildWidth(view) + mSpinnerPadding.left + mSpinnerPadding.right;
                needsMeasuring = false;
            }
        }
        // With no selected item the height is the padding alone. The width is the padding only
        // under UNSPECIFIED and otherwise stays 0 before the minimum is applied.
        if (needsMeasuring) {
            preferredHeight = mSpinnerPadding.top + mSpinnerPadding.bottom;
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                preferredWidth = mSpinnerPadding.left + mSpinnerPadding.right;
            }
        }
        preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
        preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

        // resolveSize gives the spec size under EXACTLY and the smaller of spec and preferred
        // under AT_MOST.
        setMeasuredDimension(resolveSize(preferredWidth, widthMeasureSpec), resolveSize(preferredHeight, heightMeasureSpec));
        // Saved for the later layout of the children.
        mHeightMeasureSpec = heightMeasureSpec;
        mWidthMeasureSpec = widthMeasureSpec;
    }

    /**
     * Hooks that subclasses can override; by default they give the measured size.
     */
    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    int getChildWidth(View child) {
        return child.getMeasuredWidth();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Puts every child in the recycler under its adapter position.
     */
    void recycleAllViews() {
        // Child i is kept under position first + i. The children are not removed from the view
        // here.
        int childCount = getChildCount();
        int position = getmFirstPosition();
        for (int i = 0; i < childCount; i++) {
            mRecycler.put(position + i, getChildAt(i));
        }
    }

    /**
     * @return the adapter position of the child under the point, or INVALID_POSITION
     */
    public int pointToPosition(int x, int y) {
        Rect frame = new Rect();
        // Scans from the last child, so where children overlap, the one added later wins. Hit
        // rects are in this view's coordinates, the same space as x and y.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return getmFirstPosition() + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    public RecycleBin getRecycler() {
        return mRecycler;
    }

    public Rect getSpinnerPadding() {
        return mSpinnerPadding;
    }

    public int getWidthMeasureSpec() {
        return mWidthMeasureSpec;
    }

    public int getHeightMeasureSpec() {
        return mHeightMeasureSpec;
    }
}
