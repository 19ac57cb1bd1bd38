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
    public static final int bookmark_list = R.layout.bookmark_list;

    private LayoutIds() {
    }
}
