package resources;

import jp.co.valvilio.magazine.R;

/**
 * Plurals ids of the search lists' result counts.
 */
public final class PushTarget {
    public static final int pageResults = R.plurals.search_page_results;

    private PushTarget() {
    }
}
