/*
 * Exposes R.dimen ids of the store's cell, title, highlight and issue cover sizes; a caller turns
 * one into pixels through Resources, such as getDimensionPixelSize, so the value follows the
 * device's density.
 */
package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the dimen resources that the kiosk store screens name (values/p19.xml).
 */
public final class DimenRes {
    public static final int cellVerticalSpacing = R.dimen.cellVerticalSpacing;
    public static final int cellVerticalMargin = R.dimen.cellVerticalMargin;
    public static final int searchItemHeight = R.dimen.searchItemHeight;
    public static final int subtitleHeight = R.dimen.subtitleHeight;
    public static final int titleHeight = R.dimen.titleHeight;
    public static final int titleListSpacing = R.dimen.titleListSpacing;
    public static final int highlight_default_height = R.dimen.highlight_default_height;
    public static final int cyneza_issue_cover_width = R.dimen.cyneza_issue_cover_width;
    public static final int cyneza_issue_right_wrapper_width = R.dimen.cyneza_issue_right_wrapper_width;
    public static final int highlight_buttons_max_width = R.dimen.highlight_buttons_max_width;
    /**
     * CELL_PADDING and SECTION_PADDING keep their upper-case resource names and are separate
     * resources from cellTopPadding and cellBottomPadding below.
     */
    public static final int CELL_PADDING = R.dimen.CELL_PADDING;
    public static final int SECTION_PADDING = R.dimen.SECTION_PADDING;
    public static final int cellTopPadding = R.dimen.cellTopPadding;
    public static final int cellBottomPadding = R.dimen.cellBottomPadding;
    public static final int cellMargin = R.dimen.cellMargin;
    public static final int subscriptionAutomaticHeight = R.dimen.subscriptionAutomaticHeight;

    /**
     * Private, so the class only holds ids and is never instantiated.
     */
    private DimenRes() {
    }
}
