package res;

import jp.co.valvilio.magazine.R;

/**
 * Dialog themes that the issue screens pass to DialogUtils.showSimpleQuestionDial.
 */
public final class DialogIcons {
    public static final int ALERT = R.style.CustomAlertDialogStyle;

    private DialogIcons() {
    }
}
