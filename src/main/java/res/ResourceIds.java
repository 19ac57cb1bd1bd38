package res;

import jp.co.valvilio.magazine.R;

/**
 * Resource ids of the shared widgets.
 */
public final class ResourceIds {
    /**
     * Layout of one column of a Directional2DPager: a plain DirectionalPager.
     */
    public static final int colorAccentId = R.layout.directional_pager_column;

    private ResourceIds() {
    }
}
