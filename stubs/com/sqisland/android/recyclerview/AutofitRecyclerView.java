// Stand-in for com.sqisland.android.recyclerview.AutofitRecyclerView (a small open-source view not
// served by any registry): a RecyclerView on a grid whose column count fits the view's width to
// the android:columnWidth of its layout.
package com.sqisland.android.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {
    private final GridLayoutManager manager;
    /** The column width in pixels (L0: the name its callers set it by). */
    public int L0 = -1;

    public AutofitRecyclerView(Context context) {
        this(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
            L0 = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    public int getSpanCount() {
        return manager.getSpanCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (L0 > 0) {
            manager.setSpanCount(Math.max(1, getMeasuredWidth() / L0));
        }
    }
}
