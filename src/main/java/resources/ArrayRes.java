package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the array resources that the kiosk store screens name (values/p19.xml).
 */
public final class ArrayRes {
    public static final int refreshColors = R.array.refreshColors;

    private ArrayRes() {
    }
}
