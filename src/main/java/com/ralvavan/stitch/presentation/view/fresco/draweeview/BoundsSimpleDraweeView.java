/*
 * A SimpleDraweeView that keeps its top-level drawable's bounds equal to the view's size whenever
 * that size changes.
 */
package com.ralvavan.stitch.presentation.view.fresco.draweeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class BoundsSimpleDraweeView extends SimpleDraweeView {
    public BoundsSimpleDraweeView(Context context) {
        super(context);
    }

    public BoundsSimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoundsSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BoundsSimpleDraweeView(Context context,
            GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable can be null before a hierarchy exists, and then nothing is resized. Bounds
        // always start at the origin, so a resize to 300x200 gives bounds (0, 0, 300, 200).
        Drawable drawable = getTopLevelDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
        }
    }

}
