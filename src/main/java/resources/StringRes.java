package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml).
 */
public final class StringRes {
    public static final int noResults = R.string.noResults;

    private StringRes() {
    }
}
