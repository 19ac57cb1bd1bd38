package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the layout resources that the kiosk store screens name (values/p19.xml).
 */
public final class KioskSearchLayouts {
    public static final int searchFragment = R.layout.search_fragment;

    private KioskSearchLayouts() {
    }
}
