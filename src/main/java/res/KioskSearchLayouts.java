/*
 * Aliases layout ids of the generated resources under the names that search and store code
 * inflates by. A few layouts have more than one alias here, so renaming a layout means updating
 * each alias.
 */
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
    public static final int fragment_store_model = R.layout.fragment_store_model;
    /**
     * baseActivity and spotlightLayout differ from their resource names base_activity and
     * spotlight_layout.
     */
    public static final int baseActivity = R.layout.base_activity;
    public static final int spotlightLayout = R.layout.spotlight_layout;
    public static final int highlight_generic_view = R.layout.highlight_generic_view;
    public static final int issue_cell = R.layout.issue_cell;
    /**
     * no_content_item and base_list_no_content_item are the same layout. ListHolder inflates it by
     * the latter and casts the inflated root to BaseListNoContentItemView, so that layout's root
     * must stay that view type.
     */
    public static final int no_content_item = R.layout.base_list_no_content_item;
    public static final int title_detail_view = R.layout.title_detail_view;
    public static final int highlight_button_view = R.layout.highlight_button_view;
    public static final int widget_grid_header_view = R.layout.widget_grid_header_view;
    /**
     * ISSUE_CELL duplicates issue_cell, so both names inflate the same layout.
     */
    public static final int ISSUE_CELL = R.layout.issue_cell;
    public static final int STORE_KIT_CELL = R.layout.store_kit_cell;
    public static final int base_list_no_content_item = R.layout.base_list_no_content_item;
    public static final int LIST_HEADER = R.layout.list_header;
    public static final int subscription_dialog = R.layout.subscription_dialog;
    public static final int item_recent_search = R.layout.item_recent_search;
    public static final int search_header_view = R.layout.search_header_view;
    public static final int search_item_view = R.layout.search_item_view;
    public static final int subscription_item = R.layout.subscription_item;

    /**
     * Private because this constants holder is never instantiated.
     */
    private KioskSearchLayouts() {
    }
}
