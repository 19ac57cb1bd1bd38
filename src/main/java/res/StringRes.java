package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml, values/p43.xml).
 */
public final class StringRes {
    public static final int cyneza_subscription_labels_format = R.string.cyneza_subscription_labels_format;
    public static final int ERROR_TITLE = R.string.issue_error_title;
    public static final int ALREADY_BOUGHT_MESSAGE = R.string.issue_already_bought_message;
    public static final int OPENBOOK_MESSAGE = R.string.issue_openbook_message;
    public static final int CONFIRM_DOWNLOAD_TITLE = R.string.issue_confirm_download_title;
    public static final int CONFIRM_DOWNLOAD_MESSAGE = R.string.issue_confirm_download_message;

    private StringRes() {
    }
}
