package res;

import jp.co.valvilio.magazine.R;

/**
 * Layout ids of the kiosk's search and store screens.
 */
public final class KioskSearchLayouts {
    public static final int item_search_count = R.layout.item_search_count;
    public static final int item_search_divider = R.layout.item_search_divider;
    public static final int search_page_view = R.layout.search_page_view;
    public static final int cell_image_view = R.layout.cell_image_view;
    public static final int item_recent_search = R.layout.item_recent_search;
    public static final int search_header_view = R.layout.search_header_view;
    public static final int search_item_view = R.layout.search_item_view;

    private KioskSearchLayouts() {
    }
}
