/*
 * Moves an avatar view with a Toolbar in a CoordinatorLayout, shrinking it and sliding it toward a
 * start-aligned spot as the toolbar's top changes. layoutDependsOn picks the Toolbar as the
 * dependency. Each change of the Toolbar calls onDependentViewChanged. That method first records
 * the avatar's starting geometry through updateLayout. It then computes size and margins from
 * progress, the toolbar's top divided by scrollRange.
 */
package com.ralvavan.cyneza.util.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import jp.co.valvilio.magazine.R;

public class AvatarImageBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {

    protected final Context context;

    protected int toolbarHeight;

    protected int fullSize;
    protected int minSize;

    protected int centerY;
    protected int centerX;

    protected int offsetY;
    protected int offsetX;

    protected float scrollRange;
    protected float progress;

    private CoordinatorLayout.LayoutParams layoutParams;

    public AvatarImageBehavior(Context context, AttributeSet attributeSet) {
        this.context = context;
    }

    // Captures the initial geometry of the avatar the first time it is laid out.
    private void updateLayout(T child, View dependency) {
        // Each value is captured only while it is still zero, so the first layout fixes it. A
        // value measured as zero is simply taken again on the next change.
        if (minSize == 0) {
            minSize = context.getResources().getDimensionPixelOffset(R.dimen.avatarMinSize);
        }
        if (fullSize == 0) {
            fullSize = child.getHeight();
        }
        if (centerY == 0) {
            centerY = (int) child.getY() + (child.getHeight() / 2);
        }
        if (centerX == 0) {
            centerX = (int) (child.getX() + (child.getWidth() / 2));
        }
        if (offsetY == 0) {
            offsetY = dependency.getHeight() / 2;
        }
        if (offsetX == 0) {
            offsetX = context.getResources().getDimensionPixelOffset(R.dimen.avatarStartMargin) + (minSize / 2);
        }
        // The first call replaces the child's layout params with new ones bound to this behavior.
        // onDependentViewChanged then edits those params in place through child.getLayoutParams.
        if (layoutParams == null) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(child.getWidth(), child.getHeight());
            params.topMargin = centerY;
            params.leftMargin = centerX;
            params.setBehavior(this);
            child.setLayoutParams(params);
            layoutParams = params;
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, T child, View dependency) {
        // Only a Toolbar counts as a dependency. When one matches, its layout-params height is
        // stored as toolbarHeight.
        boolean isToolbar = dependency instanceof Toolbar;
        if (isToolbar) {
            this.toolbarHeight = dependency.getLayoutParams().height;
        }
        return isToolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, T child, View dependency) {
        updateLayout(child, dependency);
        // scrollRange is never assigned here, so it stays 0 unless a subclass sets it; with no
        // range the avatar keeps its full size and starting position.
        float top = this.scrollRange != 0 ? dependency.getTop() / this.scrollRange : 1.0f;
        this.progress = top;
        // Shrink the avatar and move it towards its final position as the dependency scrolls.
        float sizeDelta = (this.fullSize - this.minSize) * (1.0f - top);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        params.width = (int) (this.fullSize - sizeDelta);
        params.height = (int) (this.fullSize - sizeDelta);
        float verticalDistance = this.centerY - this.offsetY;
        float fraction = this.progress;
        // The vertical distance is scaled by 1 - p² and the horizontal one by (1 - p)². For
        // example, fullSize 120, minSize 40 and p = 0.5 give a side of 80, a vertical factor of
        // 0.75 and a horizontal factor of 0.25. At p = 1 the avatar is full size and centered on
        // centerX, centerY. At p = 0 it is minSize wide and centered offsetX from the left and
        // offsetY from the top.
        float verticalOffset = (verticalDistance * (1.0f - (fraction * fraction))) + (params.height / 2);
        float horizontalOffset = (this.centerX - this.offsetX) * (1.0f - (fraction * (2.0f - fraction)));
        params.topMargin = this.centerY - ((int) verticalOffset);
        params.leftMargin = this.centerX - ((int) (horizontalOffset + (params.width / 2)));
        child.setLayoutParams(params);
        return true;
    }
}
