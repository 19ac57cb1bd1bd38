package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Viewgroup which contains the current sticky header of a list.
 */
public class StickyHeaderContainer extends ViewGroup implements StickyHeaderDecoration.Callback2 {
    /**
     * Constructor.
     * 
     * @param context
     *            The context.
     * @param attrs
     *            AttributeSet.
     */
    public StickyHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A header with no parent is attached; one already held here is only moved; one held by
     * another parent is ignored.
     */
    @Override
    public void drawHeader(View header, int left, int top) {
        if (header != null && header.getParent() == null) {
            attachHeader(header, left, top);
        } else if (header != null && indexOfChildView(header) >= 0) {
            updateHeaderPosition(header, left, top, false);
        }
    }

    @Override
    public void onHeadersChanged(List<View> headers) {
        // Iterate backwards so that removals do not shift the children still to check
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // A child not in the new header list is removed; headers in the list that are not yet
            // attached are not added here.
            if (child != null && !headers.contains(child)) {
                removeViewAt(i);
            }
        }
    }

    @Override
    public void onReset() {
        // Removes children without asking for a new layout pass.
        removeAllViewsInLayout();
    }

    /**
     * Attach a given header to this container.
     * 
     * @param header
     *            The header view to attach.
     * @param left
     *            The left offset to add to the header layout parameters so
     *            that it is drawn at the correct left position by this
     *            container.
     * @param top
     *            The top offset to add to the header layout parameters so
     *            that it is drawn at the correct top position by this
     *            container.
     */
    public void attachHeader(View header, int left, int top) {
        // Headers without margin params get new ones, since the position is stored in the margins.
        if (!checkLayoutParams(header.getLayoutParams())) {
            header.setLayoutParams(createHeaderLayoutParams(left, top));
        }
        // Added during layout with preventRequestLayout set; the forced update below asks for the
        // layout instead.
        addViewInLayout(header, -1, header.getLayoutParams(), true);

        updateHeaderPosition(header, left, top, true);
    }

    /**
     * Get the index of a given header view in this container.
     * 
     * @param header
     *            The header view
     * @return Return the index of a header, -1 otherwise.
     */
    public int indexOfChildView(View header) {
        // Compares by reference, so only this exact view instance is found.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            if (getChildAt(i) == header) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A factory method to create header layout params.
     * 
     * @param left
     *            The left offset used as margin left attribute.
     * @param top
     *            The top offset used as margin top attribute.
     * @return The layoutParams for the header.
     */
    protected ViewGroup.LayoutParams createHeaderLayoutParams(int left, int top) {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, 0, 0);
        return layoutParams;
    }

    /**
     * Update the position of the given header view.
     * 
     * @param header
     *            The header whose position we have to update.
     * @param left
     *            The left offset to add to the header layout parameters so
     *            that it is drawn at the correct left position by this
     *            container.
     * @param top
     *            The top offset to add to the header layout parameters so
     *            that it is drawn at the correct top position by this
     *            container.
     * @param forceUpdate
     *            True if we want to force the update, False otherwise.
     */
    public void updateHeaderPosition(View header, int left, int top, boolean forceUpdate) {
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Layout is requested only when the position changes or the caller forces it, to avoid
            // a layout pass on every draw.
            if (left != marginLayoutParams.leftMargin || top != marginLayoutParams.topMargin || forceUpdate) {
                marginLayoutParams.setMargins(left, top, 0, 0);
                requestLayout();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears each header's own children too before dropping the headers when the container
        // leaves the window.
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).removeAllViews();
            }
        }
        removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children whose params lack margins are never laid out, because their position cannot
            // be read.
            if (!checkLayoutParams(child.getLayoutParams())) {
                continue;
            }
            l = paddingLeft;
            t = paddingTop;
            ViewGroup.LayoutParams p = child.getLayoutParams();
            if (p instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) p;
                t += layoutParams.topMargin;
                l += layoutParams.leftMargin;
            }
            // The l, t, r and b parameters are reused: r and b now hold the child's measured width
            // and height, not edges.
            r = child.getMeasuredWidth();
            b = child.getMeasuredHeight();

            // Measured with its current measured size, fixed exactly; a child never measured
            // before gets 0 by 0.
            child.measure(MeasureSpec.makeMeasureSpec(r, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b, MeasureSpec.EXACTLY));
            // Example: padding 4 and margins 10,20 with a 100 by 30 child give bounds 14,24 to
            // 114,54.
            child.layout(l, t, r + l, b + t);
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof ViewGroup.MarginLayoutParams;
    }

    @Override
    protected ViewGroup.MarginLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
