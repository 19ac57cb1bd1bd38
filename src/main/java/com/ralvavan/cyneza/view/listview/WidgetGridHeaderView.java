/*
 * Turns the list header into a grid: the layout manager becomes a GridLayoutManager whose span
 * count comes from an integer resource, and the recycler view's height becomes wrap-content.
 * setSpanCount casts the builder's layout manager, so it relies on createLayoutManager's grid
 * being the one installed.
 */
package com.ralvavan.cyneza.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import resources.IntegerRes;

public class WidgetGridHeaderView extends WidgetListHeaderView {

    public WidgetGridHeaderView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), getContext().getResources().getInteger(IntegerRes.SPAN_COUNT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //No need to adjust the list height if we are in EditMode
        if (isInEditMode()) {
            return;
        }

        // This runs after super.onFinishInflate, so it replaces the height the inflated layout
        // params carried.
        builder.getRecyclerView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setSpanCount(int spanCount) {
        ((GridLayoutManager) builder.getLayoutManager()).setSpanCount(spanCount);
    }
}
