package config;

import jp.co.valvilio.magazine.R;

/**
 * Integer resources holding the smallest-width breakpoints (dp) between phone, small tablet and
 * tablet.
 */
public final class ScreenBreakpoints {
    public static final int smallTabletMinWidth = R.integer.small_tablet_min_width;
    public static final int tabletMinWidth = R.integer.tablet_min_width;

    private ScreenBreakpoints() {
    }
}
