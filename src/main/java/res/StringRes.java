/*
 * Gives the store screens fixed names for R.string ids: each field holds the int id, not text, so
 * a caller turns it into text with a Context or Resources, which picks the translation for the
 * device's locale. Only static constants live here.
 */
package res;

import jp.co.valvilio.magazine.R;

/**
 * Ids of the string resources that the kiosk store screens name (values/p19.xml, values/p43.xml).
 */
public final class StringRes {
    /**
     * Field names mostly copy the resource name, so a resource can be found by searching for the
     * field; where they differ, search for the right-hand R.string name. A renamed or deleted
     * resource breaks compilation of this class rather than failing at run time.
     */
    public static final int cyneza_subscription_labels_format = R.string.cyneza_subscription_labels_format;
    public static final int error_bad_parameter = R.string.error_bad_parameter;
    public static final int error_no_session = R.string.error_no_session;
    /**
     * error_title and errorDialogTitle further down are separate resources, not two names for one.
     */
    public static final int error_title = R.string.error_title;
    public static final int language = R.string.language;
    /**
     * resource.ids.ResStrings.no_content holds the same R.string.no_content id, so the two fields
     * always agree.
     */
    public static final int no_content = R.string.no_content;
    public static final int subscribedMessage = R.string.subscribedMessage;
    public static final int subscribedTitle = R.string.subscribedTitle;
    public static final int unsubscribedMessage = R.string.unsubscribedMessage;
    public static final int unsubscribedTitle = R.string.unsubscribedTitle;
    public static final int cyneza_download_progress_percentage = R.string.cyneza_download_progress_percentage;
    public static final int buy = R.string.buy;
    public static final int cancel = R.string.cancel;
    public static final int connection_error = R.string.connection_error;
    public static final int delete = R.string.delete;
    public static final int delete_dialog_cancel = R.string.delete_dialog_cancel;
    public static final int delete_dialog_confirm = R.string.delete_dialog_confirm;
    public static final int delete_dialog_message = R.string.delete_dialog_message;
    public static final int delete_dialog_title = R.string.delete_dialog_title;
    public static final int detail_info_authenticate_button_text = R.string.detail_info_authenticate_button_text;
    public static final int details = R.string.details;
    public static final int disk_space_alert = R.string.disk_space_alert;
    public static final int download = R.string.download;
    public static final int download_abort = R.string.download_abort;
    public static final int download_preview = R.string.download_preview;
    public static final int downloading = R.string.downloading;
    public static final int issue_btn_restricted = R.string.issue_btn_restricted;
    public static final int issue_not_reachable = R.string.issue_not_reachable;
    public static final int linking_app_package = R.string.linking_app_package;
    public static final int open_my_app = R.string.open_my_app;
    public static final int open_my_app_installed = R.string.open_my_app_installed;
    public static final int question_no = R.string.question_no;
    public static final int question_yes = R.string.question_yes;
    public static final int read = R.string.read;
    public static final int read_preview = R.string.read_preview;
    public static final int see_store = R.string.see_store;
    /**
     * This field and ALREADY_BOUGHT_MESSAGE below both take R.string.issue_already_bought_message,
     * so they are one id under two names and editing that string changes both.
     */
    public static final int issue_already_bought_title = R.string.issue_already_bought_title;
    public static final int issue_already_bought_message = R.string.issue_already_bought_message;
    public static final int loading_message = R.string.loading_message;
    /**
     * These five upper-case fields name issue_-prefixed resources with the prefix dropped;
     * ERROR_TITLE is issue_error_title, a different resource from error_title above.
     */
    public static final int ERROR_TITLE = R.string.issue_error_title;
    public static final int ALREADY_BOUGHT_MESSAGE = R.string.issue_already_bought_message;
    public static final int OPENBOOK_MESSAGE = R.string.issue_openbook_message;
    public static final int CONFIRM_DOWNLOAD_TITLE = R.string.issue_confirm_download_title;
    public static final int CONFIRM_DOWNLOAD_MESSAGE = R.string.issue_confirm_download_message;
    public static final int acquiredLabel = R.string.acquiredLabel;
    public static final int appName = R.string.appName;
    public static final int errorDialogMessage = R.string.errorDialogMessage;
    public static final int errorDialogTitle = R.string.errorDialogTitle;
    public static final int initErrorMessage = R.string.initErrorMessage;
    public static final int load_error = R.string.load_error;
    /**
     * noConnectionMessage and no_connection_message below are two separate resources, not
     * spellings of one; each caller gets whichever it names.
     */
    public static final int noConnectionMessage = R.string.noConnectionMessage;
    public static final int noConnectionPositiveButton = R.string.noConnectionPositiveButton;
    public static final int noConnectionSettingsButton = R.string.noConnectionSettingsButton;
    public static final int noConnectionTitle = R.string.noConnectionTitle;
    public static final int no_connection_message = R.string.no_connection_message;
    public static final int readableLabel = R.string.readableLabel;
    public static final int recent_search_just_now = R.string.recent_search_just_now;
    public static final int sessionExpiredMessage = R.string.sessionExpiredMessage;
    // The share chooser of app/ui/util/ViewHelper
    public static final int shareAppMailBody = R.string.share_app_mail_body;
    /**
     * The share fields are camel-case forms of snake_case resource names, such as
     * shareAppMailSubject for share_app_mail_subject.
     */
    public static final int shareAppMailSubject = R.string.share_app_mail_subject;
    public static final int shareAppText = R.string.share_app_text;
    public static final int shareAppTwitterText = R.string.share_app_twitter_text;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    /**
     * The issue share strings follow the app ones: a mail body, a mail subject, a plain text and a
     * Twitter text of their own.
     */
    public static final int shareIssueMailBody = R.string.share_issue_mail_body;
    public static final int shareIssueMailSubject = R.string.share_issue_mail_subject;
    public static final int shareIssueText = R.string.share_issue_text;
    public static final int shareIssueTwitterText = R.string.share_issue_twitter_text;
    public static final int voice_search_error = R.string.voice_search_error;
    public static final int voice_search_prompt = R.string.voice_search_prompt;
    public static final int cyneza_cant_subscribe_title = R.string.cyneza_cant_subscribe_title;
    public static final int cyneza_product_subscription_price = R.string.cyneza_product_subscription_price;
    public static final int cyneza_store_error = R.string.cyneza_store_error;
    public static final int cyneza_subscription_status_notsubscribed = R.string.cyneza_subscription_status_notsubscribed;
    public static final int cyneza_subscription_status_subscribed = R.string.cyneza_subscription_status_subscribed;
    /**
     * One string per subscription period; cyneza_subscriptions_quaterly carries that spelling in
     * both the field and the resource name, so the two must change together.
     */
    public static final int cyneza_subscriptions_2months = R.string.cyneza_subscriptions_2months;
    public static final int cyneza_subscriptions_annually = R.string.cyneza_subscriptions_annually;
    public static final int cyneza_subscriptions_biannually = R.string.cyneza_subscriptions_biannually;
    public static final int cyneza_subscriptions_monthly = R.string.cyneza_subscriptions_monthly;
    public static final int cyneza_subscriptions_quaterly = R.string.cyneza_subscriptions_quaterly;
    public static final int cyneza_subscriptions_seasonally = R.string.cyneza_subscriptions_seasonally;
    public static final int cyneza_subscriptions_weekly = R.string.cyneza_subscriptions_weekly;

    /**
     * The private constructor keeps the class from being instantiated; it exists only to hold the
     * ids.
     */
    private StringRes() {
    }
}
