/*
 * Gives screen code stable names for the app's boolean resource ids. Each value is an id, not the
 * flag itself, so the flag must still be read through the resources. That lookup is where any
 * per-configuration value is chosen.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the boolean configuration resources (values/p8.xml) that the screens read.
 */
public final class ConfigBooleans {
    public static final int tabletMode = R.bool.tabletMode;
    /**
     * twoPane and twoPaneMode name two separate resources. Changing one of them in the resource
     * files leaves the other as it was, so check which one a screen reads before editing.
     */
    public static final int twoPane = R.bool.twoPane;
    public static final int twoPaneMode = R.bool.twoPaneMode;
    public static final int darkTheme = R.bool.darkTheme;
    public static final int is_large_screen = R.bool.is_large_screen;
    public static final int language_switch_enabled = R.bool.language_switch_enabled;
    public static final int force_language_switch = R.bool.force_language_switch;
    public static final int showSubscriptionAsBottomSheet = R.bool.showSubscriptionAsBottomSheet;
    public static final int subtitleEnabled = R.bool.subtitleEnabled;
    public static final int themeProgressColors = R.bool.themeProgressColors;
    public static final int tintEnabled = R.bool.tintEnabled;
    public static final int use_theme_color = R.bool.use_theme_color;
    public static final int disableShareIconTint = R.bool.disableShareIconTint;
    public static final int keep_menu_icon_color = R.bool.keep_menu_icon_color;
    public static final int cyneza_autocolor_counter_tint = R.bool.cyneza_autocolor_counter_tint;
    public static final int cyneza_show_title_name = R.bool.cyneza_show_title_name;

    private ConfigBooleans() {
    }
}
