package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the integer resources that the search screens name (values/p31.xml).
 */
public final class IntegerRes {
    public static final int searchPages = R.integer.searchPages;

    private IntegerRes() {
    }
}
