package res;

import jp.co.valvilio.magazine.R;

/**
 * Drawables of the popups of the shared widgets.
 */
public final class Drawables {
    /** Body of an arrow popup. */
    public static final int popupBackground = R.drawable.popup_box;
    /** Arrow under an arrow popup's body, pointing down at the anchor. */
    public static final int popupArrow = R.drawable.popup_arrow_bottom;

    private Drawables() {
    }
}
