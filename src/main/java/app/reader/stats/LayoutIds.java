/*
 * Maps the layout resource ids of the app's generated R class to the short names that the reader
 * code looks them up by. Every field is a plain int copy of an R.layout value, so changing a name
 * here changes only the Java side, never the layout file it points to.
 */
package app.reader.stats;

import jp.co.valvilio.magazine.R;

/**
 * Layouts of the reader, by the names that the reader code uses.
 */
public final class LayoutIds {
    public static final int item_annotation = R.layout.item_annotation;
    public static final int noteFragment = R.layout.note_fragment;
    public static final int item_bookmark = R.layout.item_bookmark;
    public static final int openBook = R.layout.open_book;
    public static final int annotation_bar = R.layout.annotation_bar;
    public static final int page_display_popup = R.layout.page_display_popup;
    public static final int web_view_touch = R.layout.web_view_touch;
    public static final int annotationList = R.layout.annotation_list;
    public static final int bookmark_list = R.layout.bookmark_list;

    /**
     * Private so the class is only ever a holder of constants and cannot be instantiated.
     */
    private LayoutIds() {
    }
    // reader engine
    public static final int ra_notes_activity = R.layout.ra_notes_activity;
    public static final int SEARCH_ITEM = R.layout.search_item;
    public static final int QUICK_ACTION = R.layout.quick_action;

    // the glass pane's bars and panels
    public static final int annotation_panel = jp.co.valvilio.magazine.R.layout.annotation_panel;
    /**
     * The fully qualified R in these fields is the same class as the imported R, so both spellings
     * resolve to identical ids.
     */
    public static final int RECYCLER_LAYOUT = jp.co.valvilio.magazine.R.layout.generic_recycler;
    public static final int SWIPE_UNDO_ITEM_LAYOUT = jp.co.valvilio.magazine.R.layout.swipe_undo_item;
    public static final int pelnonix_preview_label = jp.co.valvilio.magazine.R.layout.pelnonix_preview_label;
    public static final int quickAnnotationItem = jp.co.valvilio.magazine.R.layout.quick_annotation_item;
    public static final int searchPanel = jp.co.valvilio.magazine.R.layout.search_panel;
    public static final int thumbnails_browser_bar = jp.co.valvilio.magazine.R.layout.thumbnails_browser_bar;
    public static final int thumbnails_pager = jp.co.valvilio.magazine.R.layout.thumbnails_pager;

    // the quiz dropdown
    public static final int dropdown_item = jp.co.valvilio.magazine.R.layout.dropdown_item;
}
