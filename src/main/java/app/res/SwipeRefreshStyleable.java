package app.res;

import app.R;

/**
 * Styleable of ImprovedSwipeRefreshLayout.
 */
public final class SwipeRefreshStyleable {

    public static final int[] ImprovedSwipeRefreshLayout = R.styleable.ImprovedSwipeRefreshLayout;
    public static final int ImprovedSwipeRefreshLayout_targetViewId = R.styleable.ImprovedSwipeRefreshLayout_targetViewId;
    public static final int ImprovedSwipeRefreshLayout_rotationMode = R.styleable.ImprovedSwipeRefreshLayout_rotationMode;

    private SwipeRefreshStyleable() {
    }
}
