/*
 * Extends the support SwipeRefreshLayout with three things: a target view named by a layout
 * attribute, an optional 180-degree rotation mode, and a callback that can turn the pull into an
 * end-of-list trigger. The constructor reads the target id and the rotation mode. onFinishInflate
 * finds the target and applies the rotation, and applyRotation repeats this lazily.
 * canChildScrollUp is queried by the base class to decide whether a pull may start a refresh; it
 * consults either the target's scroll state or the callback.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.SwipeRefreshStyleable;

public class ImprovedSwipeRefreshLayout extends SwipeRefreshLayout {

    private int targetViewId;
    private View targetView;
    private int rotationMode;
    private OnSwipeCallback swipeCallback;

    public ImprovedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, SwipeRefreshStyleable.ImprovedSwipeRefreshLayout,
                0, 0);
        targetViewId = ta.getResourceId(SwipeRefreshStyleable.ImprovedSwipeRefreshLayout_targetViewId, 0);
        // Defaults to -1 when the attribute is absent; only the value 1 enables rotation, and any
        // other value leaves both views unrotated.
        rotationMode = ta.getInteger(SwipeRefreshStyleable.ImprovedSwipeRefreshLayout_rotationMode, -1);
        ta.recycle();
    }

    private void applyRotation() {
        // The target is looked up again on each query while it is still null, in case it was not
        // found at inflate time; setRotation sets an absolute angle, so repeating it is harmless.
        if (targetView == null)
            targetView = findViewById(targetViewId);

        if (targetView != null && rotationMode == 1)
            targetView.setRotation(180f);
    }

    @Override
    public boolean canChildScrollUp() {
        applyRotation();
        if (targetView instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) targetView;
            // A list can scroll up when its first visible item is past position 0 or its top child
            // is clipped above the top padding; an empty list reports false.
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView
                    .getChildAt(0)
                    .getTop() < absListView.getPaddingTop());
        } else {
            // In rotated mode the content's downward direction (1) appears as up on screen; this
            // check decides on its own only when no callback is set.
            if (targetView != null && ViewCompat.canScrollVertically(targetView, rotationMode == 1 ? 1 : -1)
                    && swipeCallback == null)
                return true;
            // With a callback set, the target's scroll state is ignored: the pull is blocked
            // (true) except when isAtEnd reports true.
            if (swipeCallback != null) {
                // at the end of the list the callback is notified and the swipe is allowed
                if (swipeCallback.isAtEnd()) {
                    swipeCallback.onRefresh();
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        targetView = findViewById(targetViewId);
        // Rotating the layout and then its target by 180 degrees each leaves the target upright
        // overall, while the layout's pull direction and indicator are flipped.
        if (rotationMode == 1) {
            setRotation(180f);
            if (targetView != null)
                targetView.setRotation(180f);
        }
    }

    public void setSwipeCallback(OnSwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    public static interface OnSwipeCallback {
        boolean isAtEnd();

        public void onRefresh();
    }

    /**
     * Abstract because onRefresh is left to subclasses; only the end check is supplied, derived
     * from a LinearLayoutManager.
     */
    public static abstract class LinearLayoutSwipeCallback implements OnSwipeCallback {
        private LinearLayoutManager layoutManager;
        private int offset;

        public LinearLayoutSwipeCallback(LinearLayoutManager layoutManager, int offset) {
            this.layoutManager = layoutManager;
            this.offset = offset;
        }

        @Override
        public boolean isAtEnd() {
            int itemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Matches only the last position or exactly offset items before it; e.g. 20 items with
            // offset 3 match positions 19 and 16. With no items, -1 equals -1, so it counts as at
            // end.
            return lastVisibleItemPosition == itemCount - 1 - offset || lastVisibleItemPosition == itemCount - 1;
        }
    }
}
