/*
 * Maps string resource ids from the app's generated R class to the names the shared utilities use.
 * Each field is a plain int copy of an R.string value, read at runtime through a Context. Three
 * fields are aliases that share their resource with another field, so they always resolve to the
 * same text.
 */
package app.res;

import app.R;

/**
 * String resource ids under the names the shared utilities use.
 */
public final class StringResources {

    public static final int NO_ACTIVE_NETWORK = R.string.no_active_network;
    public static final int NO_NETWORK = R.string.no_network;
    public static final int NO_SPACE_AVAILABLE = R.string.no_space_available;
    public static final int UNZIP_ERROR = R.string.unzip_error;
    /**
     * The cancel task message and its yes and no button labels are three separate strings, one for
     * each part of the prompt.
     */
    public static final int cancel_task_message = R.string.cancel_task_message;
    public static final int cancel_task_no = R.string.cancel_task_no;
    public static final int cancel_task_yes = R.string.cancel_task_yes;
    /**
     * The channel name and description both use the tasks_channel resource names in R.
     */
    public static final int channelDescription = R.string.tasks_channel_description;
    public static final int channelName = R.string.tasks_channel_name;
    public static final int downloadErrorMessage = R.string.download_error_message;
    public static final int downloadFinishedMessage = R.string.download_finished_message;
    /**
     * download_finished points to the same resource as downloadFinishedMessage.
     */
    public static final int download_finished = R.string.download_finished_message;
    public static final int downloadProgressTitle = R.string.download_progress_title;
    /**
     * downloading points to the same resource as downloadProgressTitle.
     */
    public static final int downloading = R.string.download_progress_title;
    /**
     * download_error points to the same resource as downloadErrorMessage.
     */
    public static final int download_error = R.string.download_error_message;
    public static final int httpDownloaderClassName = R.string.http_downloader_class_name;
    public static final int noCameraAvailable = R.string.no_camera_available;
    public static final int noInternetMessage = R.string.no_internet_message;
    public static final int okButton = R.string.ok_button;
    public static final int onlyOneCamera = R.string.only_one_camera;
    /**
     * These are two plain strings rather than an Android plurals resource, so the caller has to
     * pick one itself, for example singular for 1 remaining task and plural for 3.
     */
    public static final int remainingTasksPlural = R.string.remaining_tasks_plural;
    public static final int remainingTasksSingular = R.string.remaining_tasks_singular;
    public static final int retryButton = R.string.retry_button;
    /**
     * The stacked titles follow the same one-or-many split, with the caller choosing between them.
     */
    public static final int stackedTitleMany = R.string.stacked_title_many;
    public static final int stackedTitleOne = R.string.stacked_title_one;
    public static final int timeoutMessage = R.string.timeout_message;
    /**
     * The unzip strings are separate ids for the cleaning, done and extracting steps, plus a
     * title.
     */
    public static final int unzip_cleaning = R.string.unzip_cleaning;
    public static final int unzip_done = R.string.unzip_done;
    public static final int unzip_extracting = R.string.unzip_extracting;
    public static final int unzipTitle = R.string.unzip_title;
    public static final int wifiSettingsAction = R.string.wifi_settings_action;
    /**
     * The error_ ids keep the snake-case names of their R entries unchanged.
     */
    public static final int error_action_failed = R.string.error_action_failed;
    public static final int error_bad_application = R.string.error_bad_application;
    public static final int error_bad_login = R.string.error_bad_login;
    public static final int error_bad_login_details = R.string.error_bad_login_details;
    public static final int error_bad_marketplace = R.string.error_bad_marketplace;
    public static final int error_bad_parameter = R.string.error_bad_parameter;
    public static final int error_bad_voucher_code = R.string.error_bad_voucher_code;
    public static final int error_connection_failed = R.string.error_connection_failed;
    public static final int error_database = R.string.error_database;
    public static final int error_demo_enabled = R.string.error_demo_enabled;
    public static final int error_in_app_product_sku = R.string.error_in_app_product_sku;
    public static final int error_issue_not_acquired = R.string.error_issue_not_acquired;
    public static final int error_issue_not_found = R.string.error_issue_not_found;
    public static final int error_location_unavailable = R.string.error_location_unavailable;
    public static final int error_login_already_used = R.string.error_login_already_used;
    public static final int error_malformed_data = R.string.error_malformed_data;
    public static final int error_manifest_mismatch = R.string.error_manifest_mismatch;
    public static final int error_missing_app_certificate = R.string.error_missing_app_certificate;
    public static final int error_missing_fields = R.string.error_missing_fields;
    public static final int error_no_connection = R.string.error_no_connection;
    public static final int error_no_content = R.string.error_no_content;
    public static final int error_no_session = R.string.error_no_session;
    public static final int error_push_service = R.string.error_push_service;
    public static final int error_push_service_disabled = R.string.error_push_service_disabled;
    public static final int error_push_service_missing = R.string.error_push_service_missing;
    public static final int error_push_service_update_required = R.string.error_push_service_update_required;
    public static final int error_server = R.string.error_server;
    /**
     * error_server_503 is its own string, separate from error_server.
     */
    public static final int error_server_503 = R.string.error_server_503;
    public static final int error_session_exists = R.string.error_session_exists;
    public static final int error_timeout = R.string.error_timeout;
    public static final int error_unknown = R.string.error_unknown;
    public static final int error_unknown_product = R.string.error_unknown_product;
    public static final int error_user_limit_reached = R.string.error_user_limit_reached;
    public static final int error_user_session = R.string.error_user_session;

    /**
     * Private so the class is only ever a holder of constants and cannot be instantiated.
     */
    private StringResources() {
    }
}
