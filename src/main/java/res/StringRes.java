package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml).
 */
public final class StringRes {
    public static final int cyneza_subscription_labels_format = R.string.cyneza_subscription_labels_format;
    public static final int acquiredLabel = R.string.acquiredLabel;
    public static final int appName = R.string.appName;
    public static final int errorDialogMessage = R.string.errorDialogMessage;
    public static final int errorDialogTitle = R.string.errorDialogTitle;
    public static final int initErrorMessage = R.string.initErrorMessage;
    public static final int load_error = R.string.load_error;
    public static final int noConnectionMessage = R.string.noConnectionMessage;
    public static final int noConnectionPositiveButton = R.string.noConnectionPositiveButton;
    public static final int noConnectionSettingsButton = R.string.noConnectionSettingsButton;
    public static final int noConnectionTitle = R.string.noConnectionTitle;
    public static final int no_connection_message = R.string.no_connection_message;
    public static final int readableLabel = R.string.readableLabel;
    public static final int recent_search_just_now = R.string.recent_search_just_now;
    public static final int sessionExpiredMessage = R.string.sessionExpiredMessage;
    public static final int voice_search_error = R.string.voice_search_error;
    public static final int voice_search_prompt = R.string.voice_search_prompt;

    private StringRes() {
    }
}
