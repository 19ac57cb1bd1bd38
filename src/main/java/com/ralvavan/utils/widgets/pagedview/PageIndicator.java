/*
 * Shows one dot a page, centred in a LinearLayout, and marks the active page by alpha: 1 for the
 * active dot, 0.35 for the others. setDotCount and setDotDrawable each remove every dot and build
 * them again, and the rebuild then applies the stored active index to the new dots.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row (or column) of dots, one a page; the active page's dot shows in full, the others faded.
 */
public class PageIndicator extends LinearLayout {

    private static final float INACTIVE_ALPHA = 0.35f;

    private int dotCount;
    private int activeDot;
    private Drawable dotDrawable;
    private final int dotSize;
    private final int dotMargin;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are 8 and 4 dp: at density 2 a dot is 16 px with an 8 px margin on each side, so
        // adjacent dots sit 16 px apart.
        dotSize = Math.round(8 * density);
        dotMargin = Math.round(4 * density);
        setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        dot.setSize(dotSize, dotSize);
        dotDrawable = dot;
    }

    public void setDotDrawable(Drawable drawable) {
        dotDrawable = drawable;
        rebuild();
    }

    public void setDotCount(int count) {
        // A negative count becomes 0 and empties the row.
        dotCount = Math.max(0, count);
        rebuild();
    }

    public void setActiveDot(int index) {
        // The index is stored even when out of range; then no dot shows in full, and the stored
        // value is applied again after the next rebuild.
        activeDot = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == activeDot ? 1f : INACTIVE_ALPHA);
        }
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < dotCount; i++) {
            ImageView dot = new ImageView(getContext());
            // Each dot gets its own copy when the drawable has a constant state; otherwise every
            // ImageView shares the same drawable.
            Drawable.ConstantState state = dotDrawable.getConstantState();
            dot.setImageDrawable(state != null ? state.newDrawable().mutate() : dotDrawable);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
            addView(dot, params);
        }
        setActiveDot(activeDot);
    }
}
