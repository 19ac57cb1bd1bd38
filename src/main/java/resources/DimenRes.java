package resources;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the dimen resources that the kiosk store screens name (values/p19.xml).
 */
public final class DimenRes {
    public static final int cellVerticalSpacing = R.dimen.cellVerticalSpacing;
    public static final int cellVerticalMargin = R.dimen.cellVerticalMargin;
    public static final int searchItemHeight = R.dimen.searchItemHeight;

    private DimenRes() {
    }
}
