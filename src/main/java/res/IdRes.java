package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the id resources that the kiosk store screens name (values/p19.xml).
 */
public final class IdRes {
    public static final int cyneza_subscription_item_labels_text = R.id.cyneza_subscription_item_labels_text;
    public static final int cyneza_subscription_item_info_text = R.id.cyneza_subscription_item_info_text;
    public static final int cyneza_subscription_description = R.id.cyneza_subscription_description;
    public static final int cyneza_subscription_title = R.id.cyneza_subscription_title;
    public static final int navigation_item_button = R.id.navigation_item_button;
    public static final int navigation_item_title = R.id.navigation_item_title;
    public static final int fileName = R.id.fileName;
    public static final int fileDate = R.id.fileDate;
    public static final int label = R.id.label;
    public static final int cell_image_container = R.id.cell_image_container;
    public static final int cell_image = R.id.cell_image;
    public static final int recent_search_list = R.id.recent_search_list;
    public static final int recent_search_term = R.id.recent_search_term;
    public static final int recent_search_time = R.id.recent_search_time;
    public static final int searchMenuItem = R.id.searchMenuItem;
    public static final int search_action_icon = R.id.search_action_icon;
    public static final int search_back_icon = R.id.search_back_icon;
    public static final int search_bar = R.id.search_bar;
    public static final int search_input = R.id.search_input;
    public static final int search_overlay = R.id.search_overlay;
    public static final int search_toolbar = R.id.search_toolbar;

    private IdRes() {
    }
}
