package app.reader.stats;

import jp.co.valvilio.magazine.R;

/**
 * View ids of the reader's layouts, by the names that the reader code uses.
 */
public final class ViewIds {
    public static final int action_view_edit_icon = R.id.action_view_edit_icon;
    public static final int annotation_date = R.id.annotation_date;
    public static final int annotation_notes_container = R.id.annotation_notes_container;
    public static final int annotation_text = R.id.annotation_text;
    public static final int annotation_thumb = R.id.annotation_thumb;
    public static final int note_text = R.id.note_text;
    public static final int noteText = R.id.note_text;
    public static final int noteTitle = R.id.note_title;
    public static final int saveMenuItem = R.id.menu_save;
    public static final int galleryButton = R.id.galleryButton;
    public static final int menu_item_count = R.id.menu_item_count;
    public static final int menu_item_icon = R.id.menu_item_icon;
    public static final int nextArea = R.id.nextArea;
    public static final int previousArea = R.id.previousArea;

    private ViewIds() {
    }

    // ids (part 5 and 6)
    public static final int annotation_delete_button = R.id.annotation_delete_button;
    public static final int bookmark_thumb = R.id.bookmark_thumb;
    public static final int annotation_title = R.id.annotation_title;
    public static final int annotation_index = R.id.annotation_index;
    public static final int annotation_previous_button = R.id.annotation_previous_button;
    public static final int annotation_next_button = R.id.annotation_next_button;
    public static final int webview = R.id.webview;

    // the page display popup (part 11)
    public static final int page_display_default = R.id.page_display_default;
    public static final int page_display_fill = R.id.page_display_fill;
    public static final int page_display_fit = R.id.page_display_fit;
    public static final int page_display_smart_fit_center = R.id.page_display_smart_fit_center;
    public static final int page_display_smart_fit = R.id.page_display_smart_fit;
    public static final int page_display_label = R.id.page_display_label;
    public static final int snap_toggle = R.id.snap_toggle;
    public static final int zoom_seek_bar = R.id.zoom_seek_bar;
    public static final int rm_detector_toggle = R.id.rm_detector_toggle;

    // the camera capture's clipping view (part 6)
    public static final int saveButton = R.id.saveButton;

    // the reader's bookmark list dialog (app/bookmark, p43)
    public static final int bookmark_grid = R.id.bookmark_grid;
    public static final int bookmark_empty = R.id.bookmark_empty;
}
