/*
 * Exposes two styleable attribute arrays from R together with their index fields. Each index field
 * is a position inside its matching array, used when reading a TypedArray returned by
 * obtainStyledAttributes.
 */
package app.res;

import app.R;

/**
 * Styleables of ImprovedSwipeRefreshLayout and of SectionedAdapter's header button.
 */
public final class SwipeRefreshStyleable {

    public static final int[] ImprovedSwipeRefreshLayout = R.styleable.ImprovedSwipeRefreshLayout;
    public static final int ImprovedSwipeRefreshLayout_targetViewId = R.styleable.ImprovedSwipeRefreshLayout_targetViewId;
    public static final int ImprovedSwipeRefreshLayout_rotationMode = R.styleable.ImprovedSwipeRefreshLayout_rotationMode;
    public static final int[] headerAttrs = R.styleable.SectionHeaderButton;
    public static final int headerTintColor = R.styleable.SectionHeaderButton_headerTintColor;

    private SwipeRefreshStyleable() {
    }
}
