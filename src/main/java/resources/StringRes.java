package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml).
 */
public final class StringRes {
    public static final int noResults = R.string.noResults;
    public static final int deepLinkScheme = R.string.deepLinkScheme;
    public static final int featuredAutoScroll = R.string.featuredAutoScroll;
    public static final int featuredAutoScrollDelay = R.string.featuredAutoScrollDelay;
    public static final int product_load_error = R.string.product_load_error;

    private StringRes() {
    }
}
