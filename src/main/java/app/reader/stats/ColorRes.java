package app.reader.stats;

/**
 * Fixed resource ids for colors.
 */
public final class ColorRes {
    public static final int COLOR_1 = 2131099694;
    public static final int COLOR_2 = 2131099695;
    public static final int COLOR_3 = 2131099878;
    public static final int COLOR_4 = 2131100770;

    // Colours that the reader names
    public static final int controlsBackground = jp.co.valvilio.magazine.R.color.controls_background;
    // Mask drawn around a focused rect, and the overlay of a page still being rendered (reader engine)
    public static final int MASK_COLOR = jp.co.valvilio.magazine.R.color.reader_mask;
    public static final int overlay = jp.co.valvilio.magazine.R.color.reader_overlay;

    // Background of the stitch widgets
    public static final int widgetBackground = jp.co.valvilio.magazine.R.color.widget_background;

    // Colour a theme falls back to when none is set (app/theme)
    public static final int defaultColor = jp.co.valvilio.magazine.R.color.theme_default_color;
    public static final int notificationColor = jp.co.valvilio.magazine.R.color.notification_color;
}
