/*
 * Exposes R.integer ids, which callers read with Resources.getInteger.
 */
package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the integer resources that the search screens name (values/p31.xml).
 */
public final class IntegerRes {
    public static final int searchPages = R.integer.searchPages;
    /**
     * gridSpanCount, grid_span_count and SPAN_COUNT all hold R.integer.gridSpanCount, so they are
     * one value under three names and a change to that resource changes all three.
     */
    public static final int gridSpanCount = R.integer.gridSpanCount;
    public static final int grid_span_count = R.integer.gridSpanCount;
    public static final int cyneza_issue_max_aspect_ratio_percent = R.integer.cyneza_issue_max_aspect_ratio_percent;
    public static final int SPAN_COUNT = R.integer.gridSpanCount;
    public static final int issue_sort_main_label = R.integer.issue_sort_main_label;
    public static final int issue_sort_second_label = R.integer.issue_sort_second_label;

    private IntegerRes() {
    }
}
