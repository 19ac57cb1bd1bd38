/*
 * Maps drawable ids from the app's generated R class to the names the shared utilities use. Each
 * field is a plain int copy of an R.drawable value. The names differ from the resource names only
 * in casing, so renaming a drawable means changing its R reference here too.
 */
package app.res;

import app.R;

/**
 * Drawable resource ids under the names the shared utilities use.
 */
public final class DrawableRes {

    public static final int backgroundFrame = R.drawable.background_frame;
    public static final int defaultIcon = R.drawable.default_icon;
    public static final int headerArrow = R.drawable.header_arrow;
    public static final int fullScreen = R.drawable.full_screen;
    public static final int pause = R.drawable.pause;
    public static final int play = R.drawable.play;
    /**
     * The popup arrows come in one pair per side, a normal and an opaque variant, and popup_box
     * follows the same normal and opaque pattern.
     */
    public static final int popup_arrow_bottom = R.drawable.popup_arrow_bottom;
    public static final int popup_arrow_bottom_opaque = R.drawable.popup_arrow_bottom_opaque;
    public static final int popup_arrow_left = R.drawable.popup_arrow_left;
    public static final int popup_arrow_left_opaque = R.drawable.popup_arrow_left_opaque;
    public static final int popup_arrow_right = R.drawable.popup_arrow_right;
    public static final int popup_arrow_right_opaque = R.drawable.popup_arrow_right_opaque;
    public static final int popup_arrow_top = R.drawable.popup_arrow_top;
    public static final int popup_arrow_top_opaque = R.drawable.popup_arrow_top_opaque;
    public static final int popup_box = R.drawable.popup_box;
    public static final int popup_box_opaque = R.drawable.popup_box_opaque;
    public static final int scroll_bar = R.drawable.scroll_bar;
    /**
     * There is one shadow drawable per edge: bottom, left, right and top.
     */
    public static final int shadowBottom = R.drawable.shadow_bottom;
    public static final int shadowLeft = R.drawable.shadow_left;
    public static final int shadowRight = R.drawable.shadow_right;
    public static final int shadowTop = R.drawable.shadow_top;
    public static final int timeoutIcon = R.drawable.timeout_icon;
    public static final int header = R.drawable.header;
    public static final int tint = R.drawable.tint;
    public static final int downloadIcon = R.drawable.download_icon;
    public static final int downloadDoneIcon = R.drawable.download_done_icon;

    /**
     * Private so the class is only ever a holder of constants and cannot be instantiated.
     */
    private DrawableRes() {
    }
}
