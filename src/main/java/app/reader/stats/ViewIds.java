package app.reader.stats;

import jp.co.valvilio.magazine.R;

/**
 * View ids of the reader's layouts, by the names that the reader code uses.
 */
public final class ViewIds {
    public static final int menu_item_count = R.id.menu_item_count;
    public static final int menu_item_icon = R.id.menu_item_icon;
    public static final int nextArea = R.id.nextArea;
    public static final int previousArea = R.id.previousArea;

    private ViewIds() {
    }
}
