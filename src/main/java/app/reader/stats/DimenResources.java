/*
 * Dimension resource ids. Four are literal values and two are aliases of generated R.dimen ids;
 * the second alias sits under the glass pane heading.
 */
package app.reader.stats;

public final class DimenResources {
    public static final int DIMEN_1 = 2131165350;
    public static final int DIMEN_2 = 2131166071;
    public static final int DIMEN_3 = 2131166436;
    public static final int DIMEN_4 = 2131166437;
    public static final int closeButtonSize = jp.co.valvilio.magazine.R.dimen.close_button_size;

    // the glass pane
    public static final int minSlidingPanelSize = jp.co.valvilio.magazine.R.dimen.min_sliding_panel_size;
}
