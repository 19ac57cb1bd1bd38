/*
 * Gathers the R.string ids of the account screens and dialogs as constants, so code in other
 * packages reads them from one place. The field names keep their mixed styles as they stand; each
 * value is only a resource id, and the text behind it lives in the app's string resources.
 */
package login;

import jp.co.valvilio.magazine.R;

/**
 * String resource ids of the account screens and dialogs.
 */
public final class StringIds {
    public static final int FULL_NAME = R.string.sdtd_full_name_format;
    public static final int helpTextFormat = R.string.sdtd_help_text_format;
    public static final int dialogTitle = R.string.sdtd_dialog_title;
    public static final int activityNotFound = R.string.sdtd_activity_not_found;
    public static final int logoutTitle = R.string.sdtd_logout_title;
    public static final int logoutMessage = R.string.sdtd_logout_message;
    public static final int logoutButton = R.string.sdtd_logout_button;
    public static final int statusProcessing = R.string.sdtd_status_processing;
    public static final int statusIdle = R.string.sdtd_status_idle;
    public static final int statusDialogTitle = R.string.sdtd_status_dialog_title;
    public static final int statusDialogMessage = R.string.sdtd_status_dialog_message;
    public static final int confirmButton = R.string.sdtd_confirm_button;
    public static final int fingerprint_rejected = R.string.sdtd_fingerprint_rejected;
}
