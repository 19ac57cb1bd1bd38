/*
 * Gives screen code names for the app's generated color ids, so callers depend on this holder
 * rather than on the generated resource class. Each field only copies the matching id. Turning it
 * into an actual color value, and picking any per-theme variant, is left to the caller through the
 * resources.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the color resources that the kiosk store screens name (values/p19.xml).
 */
public final class ColorRes {
    public static final int cyneza_default_label_color = R.color.cyneza_default_label_color;
    public static final int navigation_item_gradient = R.color.navigation_item_gradient;
    public static final int navigation_item_border = R.color.navigation_item_border;
    public static final int cyneza_generic_text_pressed = R.color.cyneza_generic_text_pressed;
    public static final int searchHelperColor = R.color.searchHelperColor;
    public static final int file_item_pressed = R.color.file_item_pressed;
    public static final int dpcorecolor_colorPrimary = R.color.dpcorecolor_colorPrimary;
    public static final int defaultToolbarColor = R.color.defaultToolbarColor;
    public static final int highlight_overlay_color = R.color.highlight_overlay_color;
    public static final int cyneza_download_overlay_color = R.color.cyneza_download_overlay_color;
    public static final int cyneza_palette_default_color = R.color.cyneza_palette_default_color;
    public static final int button_text_color = R.color.button_text_color;
    public static final int main_color = R.color.main_color;
    public static final int sk_list_bg = R.color.sk_list_bg;
    public static final int BACKGROUND = R.color.BACKGROUND;
    public static final int kioskPrimary = R.color.kioskPrimary;
    public static final int kioskSecondary = R.color.kioskSecondary;
    public static final int kioskTertiary = R.color.kioskTertiary;
    public static final int search_base_color = R.color.search_base_color;
    public static final int featuredIndicatorColor = R.color.featuredIndicatorColor;
    // The download progress bar of app/ui/util/ViewHelper
    public static final int progressMain = R.color.progress_main;
    /**
     * Read together with progressMain. Like it, this field name differs from the resource's own
     * progress_ name, so a search for the resource name finds the resource but not this field.
     */
    public static final int progressSecondary = R.color.progress_secondary;

    /**
     * Private because the class only holds constants and is never instantiated.
     */
    private ColorRes() {
    }
}
