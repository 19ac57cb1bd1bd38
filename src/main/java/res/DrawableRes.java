package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the drawable resources that the kiosk store screens name (values/p19.xml).
 */
public final class DrawableRes {
    public static final int cyneza_generic_text_selector = R.drawable.cyneza_generic_text_selector;

    private DrawableRes() {
    }
}
