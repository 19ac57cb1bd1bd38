/*
 * Maps view ids from the app's generated R class to the names the reader code passes to
 * findViewById. Android view ids share one namespace across all layouts, so an id here matches
 * whichever inflated layout declares it. Several fields are aliases for the same id, which lets
 * older and newer call sites use different names for one view.
 */
package app.reader.stats;

import jp.co.valvilio.magazine.R;

/**
 * View ids of the reader's layouts, by the names that the reader code uses.
 */
public final class ViewIds {
    /**
     * The quick action ids are grouped by their shared quick_action prefix in R.
     */
    public static final int NOTE_BUTTON = R.id.quick_action_note_button;
    public static final int HIGHLIGHT_BUTTON = R.id.quick_action_highlight_button;
    public static final int NOTES_CONTAINER = R.id.quick_action_notes_container;
    public static final int NOTES_COUNT_TEXT = R.id.quick_action_notes_count;
    public static final int BOOKMARK_CHECKBOX = R.id.quick_action_bookmark;
    public static final int action_view_edit_icon = R.id.action_view_edit_icon;
    /**
     * These annotation ids are used by name only; which row layout holds them is decided by the
     * layout files, not by this class.
     */
    public static final int annotation_date = R.id.annotation_date;
    public static final int annotation_notes_container = R.id.annotation_notes_container;
    public static final int annotation_text = R.id.annotation_text;
    public static final int annotation_thumb = R.id.annotation_thumb;
    /**
     * note_text and noteText hold the same id, so either name finds the same view.
     */
    public static final int note_text = R.id.note_text;
    public static final int noteText = R.id.note_text;
    public static final int noteTitle = R.id.note_title;
    public static final int saveMenuItem = R.id.menu_save;
    public static final int galleryButton = R.id.galleryButton;
    public static final int menu_item_count = R.id.menu_item_count;
    public static final int menu_item_icon = R.id.menu_item_icon;
    public static final int nextArea = R.id.nextArea;
    public static final int previousArea = R.id.previousArea;
    /**
     * annotationList is the same id as annotation_list further down, and emptyView the same as
     * annotation_list_empty, so lookups through either name agree.
     */
    public static final int annotationList = R.id.annotation_list;
    public static final int emptyView = R.id.annotation_list_empty;
    public static final int delete = R.id.annotation_list_delete;

    /**
     * Private so the class is only ever a holder of constants and cannot be instantiated.
     */
    private ViewIds() {
    }

    // Ids that the reader names
    public static final int annotation_delete_button = R.id.annotation_delete_button;
    /**
     * bookmark_thumb sits with the annotation ids but points to its own R.id entry, not to
     * annotation_thumb.
     */
    public static final int bookmark_thumb = R.id.bookmark_thumb;
    public static final int annotation_title = R.id.annotation_title;
    public static final int annotation_index = R.id.annotation_index;
    public static final int annotation_previous_button = R.id.annotation_previous_button;
    public static final int annotation_next_button = R.id.annotation_next_button;
    public static final int webview = R.id.webview;

    // the page display popup
    public static final int page_display_default = R.id.page_display_default;
    public static final int page_display_fill = R.id.page_display_fill;
    public static final int page_display_fit = R.id.page_display_fit;
    public static final int page_display_smart_fit_center = R.id.page_display_smart_fit_center;
    public static final int page_display_smart_fit = R.id.page_display_smart_fit;
    public static final int page_display_label = R.id.page_display_label;
    public static final int snap_toggle = R.id.snap_toggle;
    /**
     * The zoom seek bar and the two toggles share the page display group but are distinct ids from
     * the options above.
     */
    public static final int zoom_seek_bar = R.id.zoom_seek_bar;
    public static final int rm_detector_toggle = R.id.rm_detector_toggle;

    // the camera capture's clipping view
    public static final int saveButton = R.id.saveButton;
    // Notes screen and search results of the reader engine
    public static final int ra_dic_fragment_container = R.id.ra_dic_fragment_container;
    public static final int ra_annotation_toolbar = R.id.ra_annotation_toolbar;
    public static final int ra_add_button = R.id.ra_add_button;
    public static final int ra_discard = R.id.ra_discard;
    /**
     * THUMBNAIL, SNIPPET and PAGE_VIEW use upper-case names but map to the search_item ids in R.
     */
    public static final int THUMBNAIL = R.id.search_item_thumbnail;
    public static final int SNIPPET = R.id.search_item_snippet;
    public static final int PAGE_VIEW = R.id.search_item_page;

    // the glass pane's bars and panels
    public static final int annotation_tabs = R.id.annotation_tabs;
    public static final int annotation_pager = R.id.annotation_pager;
    public static final int annotation_bookmarks_page = R.id.annotation_bookmarks_page;
    public static final int annotation_notes_page = R.id.annotation_notes_page;
    public static final int annotation_mode_switch = R.id.annotation_mode_switch;
    public static final int annotation_bookmark_grid = R.id.annotation_bookmark_grid;
    /**
     * Same id as annotationList above; both names can be used interchangeably.
     */
    public static final int annotation_list = R.id.annotation_list;
    public static final int annotation_grid_refresh = R.id.annotation_grid_refresh;
    public static final int annotation_list_refresh = R.id.annotation_list_refresh;
    /**
     * Same id as emptyView above.
     */
    public static final int annotation_list_empty = R.id.annotation_list_empty;
    public static final int annotation_grid_empty = R.id.annotation_grid_empty;
    public static final int annotation_search_field = R.id.annotation_search_field;
    /**
     * The upper-case swipe and undo names are only Java names; the ids they point to in R are
     * lower case.
     */
    public static final int RECYCLER_VIEW = R.id.recycler_view;
    public static final int UNDO_LAYOUT = R.id.undo_layout;
    public static final int UNDO_BUTTON = R.id.undo_button;
    public static final int DELETE_BUTTON = R.id.delete_button;
    public static final int UNDO_ICON = R.id.undo_icon;
    public static final int DELETE_ICON = R.id.delete_icon;
    public static final int CONTENT_FRAME = R.id.content_frame;
    /**
     * The left and right ids come in matching pairs of icon, badge and count text, one set for
     * each side.
     */
    public static final int preview_label_text = R.id.preview_label_text;
    public static final int left_mark_icon = R.id.left_mark_icon;
    public static final int left_count_badge = R.id.left_count_badge;
    public static final int left_count_text = R.id.left_count_text;
    public static final int right_mark_icon = R.id.right_mark_icon;
    public static final int right_count_badge = R.id.right_count_badge;
    public static final int right_count_text = R.id.right_count_text;
    public static final int quickAnnotationIcon = R.id.quick_annotation_icon;
    public static final int quickAnnotationText = R.id.quick_annotation_text;
    public static final int searchInput = R.id.search_input;
    public static final int searchProgressContainer = R.id.search_progress_container;
    public static final int searchStatusText = R.id.search_status_text;
    public static final int searchProgressBar = R.id.search_progress_bar;
    public static final int searchResultsList = R.id.search_results_list;

    // the reader's bookmark list dialog (app/bookmark)
    public static final int bookmark_grid = R.id.bookmark_grid;
    public static final int bookmark_empty = R.id.bookmark_empty;
}
