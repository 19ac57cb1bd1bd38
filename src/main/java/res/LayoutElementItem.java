package res;

import jp.co.valvilio.magazine.R;

/**
 * Style ids of the store's dialogs, by the names the store code uses.
 */
public final class LayoutElementItem {
    public static final int question_dialog = R.style.dialogTheme;

    private LayoutElementItem() {
    }
}
