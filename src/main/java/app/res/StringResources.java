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
    public static final int cancel_task_message = R.string.cancel_task_message;
    public static final int cancel_task_no = R.string.cancel_task_no;
    public static final int cancel_task_yes = R.string.cancel_task_yes;
    public static final int channelDescription = R.string.tasks_channel_description;
    public static final int channelName = R.string.tasks_channel_name;
    public static final int downloadErrorMessage = R.string.download_error_message;
    public static final int downloadFinishedMessage = R.string.download_finished_message;
    public static final int downloadProgressTitle = R.string.download_progress_title;
    public static final int httpDownloaderClassName = R.string.http_downloader_class_name;
    public static final int noCameraAvailable = R.string.no_camera_available;
    public static final int noInternetMessage = R.string.no_internet_message;
    public static final int okButton = R.string.ok_button;
    public static final int onlyOneCamera = R.string.only_one_camera;
    public static final int remainingTasksPlural = R.string.remaining_tasks_plural;
    public static final int remainingTasksSingular = R.string.remaining_tasks_singular;
    public static final int retryButton = R.string.retry_button;
    public static final int stackedTitleMany = R.string.stacked_title_many;
    public static final int stackedTitleOne = R.string.stacked_title_one;
    public static final int timeoutMessage = R.string.timeout_message;
    public static final int unzip_cleaning = R.string.unzip_cleaning;
    public static final int unzip_done = R.string.unzip_done;
    public static final int unzip_extracting = R.string.unzip_extracting;
    public static final int unzipTitle = R.string.unzip_title;
    public static final int wifiSettingsAction = R.string.wifi_settings_action;

    private StringResources() {
    }
}
