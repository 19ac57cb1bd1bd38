/*
 * Aliases the app's drawable ids under the names that store screen code uses. Most fields keep the
 * resource's own name, but several use a camelCase form of it.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the drawable resources that the kiosk store screens name (values/p19.xml).
 */
public final class DrawableRes {
    public static final int cyneza_generic_text_selector = R.drawable.cyneza_generic_text_selector;
    /**
     * The field is camelCase while the resource is default_thumbnail. The same renaming holds for
     * fileItemBackground, thumbnailFrame, shareIcon, the acquired icons, the theme images,
     * searchIcon and featuredIndicator. To trace one of these drawables to its file, search for
     * the snake_case name.
     */
    public static final int defaultThumbnail = R.drawable.default_thumbnail;
    public static final int checkmark = R.drawable.checkmark;
    public static final int fileItemBackground = R.drawable.file_item_background;
    public static final int thumbnailFrame = R.drawable.thumbnail_frame;
    public static final int search_stripe_grey = R.drawable.search_stripe_grey;
    public static final int search_stripe_white = R.drawable.search_stripe_white;
    public static final int ic_language = R.drawable.ic_language;
    public static final int shareIcon = R.drawable.share_icon;
    public static final int acquiredIcon = R.drawable.acquired_icon;
    public static final int unacquiredIcon = R.drawable.unacquired_icon;
    public static final int defaultThemeImage = R.drawable.default_theme_image;
    public static final int themeImage = R.drawable.theme_image;
    public static final int searchIcon = R.drawable.search_icon;
    public static final int ic_clear_search = R.drawable.ic_clear_search;
    public static final int ic_voice_search = R.drawable.ic_voice_search;
    public static final int featuredIndicator = R.drawable.featured_indicator;
    /**
     * The downloaded, not-downloaded, purchased and unpurchased item drawables keep the resource
     * names unchanged.
     */
    public static final int cyneza_item_downloaded = R.drawable.cyneza_item_downloaded;
    public static final int cyneza_item_notdownloaded = R.drawable.cyneza_item_notdownloaded;
    public static final int cyneza_item_purchased = R.drawable.cyneza_item_purchased;
    public static final int cyneza_item_unpurchased = R.drawable.cyneza_item_unpurchased;

    /**
     * Private because this constants holder is never instantiated.
     */
    private DrawableRes() {
    }
}
