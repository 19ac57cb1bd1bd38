package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the layout resources that the kiosk store screens name (values/p19.xml).
 */
public final class KioskSearchLayouts {
    public static final int searchFragment = R.layout.search_fragment;
    public static final int activity_search_kiosk = R.layout.activity_search_kiosk;

    private KioskSearchLayouts() {
    }
}
