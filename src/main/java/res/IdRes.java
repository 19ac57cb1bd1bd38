/*
 * Aliases the view ids of the app's generated resources under the names that kiosk store code
 * looks views up by. Most fields keep the resource name, but some name a different resource, so
 * the field name alone does not tell which layout element is meant. ListHolder, for one, finds its
 * recycler by list. When the listener's view has no such view, ListHolder gives that id to the
 * RecyclerView it creates and adds.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the id resources that the kiosk store screens name (values/p19.xml).
 */
public final class IdRes {
    /**
     * progressBar, statusText and cancelButton point at the unzip_ ids. A lookup by these names
     * therefore finds the views of the unzip progress layout, not a generic progress bar.
     */
    public static final int progressBar = R.id.unzip_progress_bar;
    public static final int statusText = R.id.unzip_status_text;
    public static final int cancelButton = R.id.unzip_cancel_button;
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
    public static final int headerContainer = R.id.headerContainer;
    public static final int subtitleText = R.id.subtitleText;
    public static final int titleText = R.id.titleText;
    public static final int menu_language = R.id.menu_language;
    /**
     * no_content_view and noContentId are two different ids. Use the one the inflated layout
     * actually declares, because findViewById returns null for an id that the view tree lacks.
     */
    public static final int no_content_view = R.id.no_content_view;
    /**
     * recycler_view and list are separate ids. ListHolder searches only for list, so a layout
     * whose recycler is tagged recycler_view gets a second, new RecyclerView added beside it.
     */
    public static final int recycler_view = R.id.recycler_view;
    public static final int sticky_header_container = R.id.sticky_header_container;
    public static final int swipe_refresh = R.id.swipe_refresh;
    public static final int appBar = R.id.appBar;
    public static final int container = R.id.container;
    public static final int coordinator = R.id.coordinator;
    public static final int toolbar = R.id.toolbar;
    public static final int backgroundId = R.id.backgroundId;
    public static final int iconId = R.id.iconId;
    public static final int messageId = R.id.messageId;
    public static final int titleId = R.id.titleId;
    public static final int extraInfoId = R.id.extraInfoId;
    public static final int loadingContainerId = R.id.loadingContainerId;
    public static final int noContentId = R.id.noContentId;
    public static final int subtitleAnchor = R.id.subtitleAnchor;
    public static final int titleAnchor = R.id.titleAnchor;
    /**
     * containerId and coverId map to cellContainer and cellImage. These are different ids from
     * cell_image_container and cell_image above.
     */
    public static final int containerId = R.id.cellContainer;
    public static final int coverId = R.id.cellImage;
    public static final int statusIconId = R.id.statusIconId;
    public static final int highlight_image = R.id.highlight_image;
    public static final int cyneza_issue_blur_background = R.id.cyneza_issue_blur_background;
    public static final int cyneza_issue_buttons_container = R.id.cyneza_issue_buttons_container;
    public static final int cyneza_issue_cover = R.id.cyneza_issue_cover;
    public static final int cyneza_issue_highlight_buttons = R.id.cyneza_issue_highlight_buttons;
    public static final int cyneza_issue_name = R.id.cyneza_issue_name;
    public static final int cyneza_issue_progress_bar = R.id.cyneza_issue_progress_bar;
    public static final int cyneza_issue_progress_text = R.id.cyneza_issue_progress_text;
    public static final int cyneza_issue_right_wrapper = R.id.cyneza_issue_right_wrapper;
    public static final int cyneza_issue_subtitle = R.id.cyneza_issue_subtitle;
    public static final int cyneza_issue_title_name = R.id.cyneza_issue_title_name;
    public static final int left_button = R.id.left_button;
    public static final int primary_button = R.id.primary_button;
    public static final int right_button = R.id.right_button;
    public static final int categoryTitle = R.id.categoryTitle;
    /**
     * ListHolder both looks up its RecyclerView by this id and sets it on the one it creates. The
     * lookup returns whichever matching view it reaches first and casts it to RecyclerView, so the
     * id should be used only on the list inside a listener's view.
     */
    public static final int list = R.id.list;
    public static final int subscription_list = R.id.subscription_list;
    public static final int recent_search_list = R.id.recent_search_list;
    public static final int recent_search_term = R.id.recent_search_term;
    public static final int recent_search_time = R.id.recent_search_time;
    /**
     * searchMenuItem is camelCase while the neighbouring search ids are snake_case; both forms are
     * the resources' own names.
     */
    public static final int searchMenuItem = R.id.searchMenuItem;
    public static final int search_action_icon = R.id.search_action_icon;
    public static final int search_back_icon = R.id.search_back_icon;
    public static final int search_bar = R.id.search_bar;
    public static final int search_input = R.id.search_input;
    public static final int search_overlay = R.id.search_overlay;
    public static final int search_toolbar = R.id.search_toolbar;
    public static final int iv_subs_status = R.id.iv_subs_status;
    public static final int layout_pricebutton_container = R.id.layout_pricebutton_container;
    public static final int tv_itemsubs_interval = R.id.tv_itemsubs_interval;
    public static final int tv_itemsubs_price = R.id.tv_itemsubs_price;
    public static final int tv_itemsubs_status = R.id.tv_itemsubs_status;

    /**
     * Private because the holder is never instantiated.
     */
    private IdRes() {
    }
}
