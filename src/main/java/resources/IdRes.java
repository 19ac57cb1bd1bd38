/*
 * Exposes R.id ids of the store cells and the search screen, so that code can find those views
 * with findViewById under these names.
 */
package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the id resources that the kiosk store screens name (values/p19.xml).
 */
public final class IdRes {
    public static final int cellTitle = R.id.cellTitle;
    public static final int cellSubtitle = R.id.cellSubtitle;
    public static final int cellImage = R.id.cellImage;
    public static final int cellContainer = R.id.cellContainer;
    public static final int searchRecyclerView = R.id.searchRecyclerView;
    public static final int noContentView = R.id.noContentView;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int detailView = R.id.detailView;
    /**
     * The three search_ fields keep the snake_case of their ids, unlike the camel-case fields
     * above.
     */
    public static final int search_content = R.id.search_content;
    public static final int search_overlay = R.id.search_overlay;
    public static final int search_root = R.id.search_root;

    private IdRes() {
    }
}
