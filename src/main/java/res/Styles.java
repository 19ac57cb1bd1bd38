package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the style resources that the kiosk store screens name (values/p19.xml).
 */
public final class Styles {
    public static final int dialogTheme = R.style.dialogTheme;

    private Styles() {
    }
}
