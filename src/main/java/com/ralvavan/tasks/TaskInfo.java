package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

/**
 * Class wrapping information about a Task to customize the display of the
 * notification to inform the user either that the task is : <br />
 * - Beginning : by displaying the intent with the information set in the
 * following functions : {@link TaskInfo#TaskInfo(int, int, Bitmap, Uri, Intent, Intent, Intent, Intent, String, String, String, String, String, String, String, String)}
 * , {@link TaskInfo#TaskInfo(int, int, Bitmap, Uri, Intent, Intent, Intent, String, String, String, String, String, String, String, String)}
 * , {@link TaskInfo#TaskInfo(String, int, int, Bitmap, Uri, Intent, Intent, Intent, String, String, String, String, String, String, String, String)}
 * or {@link TaskInfo#TaskInfo(String, int, int, Bitmap, Uri, Intent, Intent, Intent, String, String, String, String, String, String, String, String, String)} <br />
 * - Completed : by displaying the intent with the information set in the
 * following functions : {@link TaskInfo#setSuccess(String, String, Intent, String, String, String)}
 * <br />
 * - Cancelled : by displaying the intent with the information set in the
 * following functions : {@link TaskInfo#setCancel(String, String, Intent)} <br />
 * - Failed : by displaying the intent with the information set in the
 * following functions : {@link TaskInfo#setException(String, String, Intent)}
 * or {@link TaskInfo#setException(String, String)}
 * <p/>
 * TaskInfo instances are stored in the task's tag map (keyed by the TaskInfo
 * class name) so that TaskNotifView can retrieve them. <br />
 * The TaskNotifView then reads the information in order to display the
 * right notification. <br />
 */
public class TaskInfo implements Cloneable {

    private String _stackedSummarySuccess;
    private String _stackedTextSuccess;
    private String _stackedTitleSuccess;
    private Intent _intentProgressing;
    private Intent _intentCompleted;
    private Intent _intentCancelled;
    private Intent _intentException;
    private String _notifTag;
    private int _iconResource;
    private int _smallIconResource;
    private Bitmap _iconBitmap;
    private Uri _iconBitmapUri;
    private String _titleForTask;
    private String _txtForTask;
    private String _titleForSuccess;
    private String _txtForSuccess;
    private String _titleForCancel;
    private String _txtForCancel;
    private String _titleForException;
    private String _txtForException;
    private String _txtForEllipse;
    private String _stackedSeparator;
    private int _color;

    /**
     * Default constructor with no defined information
     */
    public TaskInfo() {
        // Every icon id starts at -1, both intents and all texts start empty, and the stacked
        // strings stay null. TaskNotifView skips a status whose title or text is empty, so a
        // TaskInfo built with this constructor posts no notification until the texts are set.
        this(-1, -1, null, null, null, null, null, null, "", "", "", "", "", "", "", "");
    }

    /**
     * Constructor with information to display when the success of the task is
     * to be notified.
     *
     * @param iconResource              Resource id of the icon to be displayed in the notification as it is
     * @param smallIconResource         Not used, the small icon resource is initialized to -1
     * @param iconBitmap                Bitmap of the icon to be displayed in the notification as it is
     * @param iconBitmapUri             Uri of the icon to be displayed in the notification
     * @param intentProgressing         Intent used when the user clicks on the notification when the Task status
     *                                  is RUNNING
     * @param intentCompleted           Intent used when the user clicks on the notification when the Task status
     *                                  is COMPLETED
     * @param intentCancelled           Intent used when the user clicks on the notification when the Task status
     *                                  is CANCELLED
     * @param intentException           Intent used when the user clicks on the notification when the Task status
     *                                  is FAILED
     * @param titleForTask              Text for notification header
     * @param txtForTask                Text for the notification content
     * @param titleForSuccess          Text for Notification header when the Task is COMPLETED
     * @param txtForSuccess            Text for Notification content when the Task is COMPLETED
     * @param titleForCancel           Text for Notification header when the Task is CANCELLED
     * @param txtForCancel             Text for Notification content when the Task is CANCELLED
     * @param titleForException        Text for Notification header when the Task is FAILED
     * @param txtForException          Text for Notification content when the Task is FAILED
     */
    public TaskInfo(int iconResource, int smallIconResource, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, Intent intentException, String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException, String txtForException) {
        _intentProgressing = intentProgressing;
        _intentCompleted = intentCompleted;
        _intentCancelled = intentCancelled;
        _intentException = intentException;

        _iconResource = iconResource;
        // The smallIconResource argument is ignored here, so the small icon always starts at -1.
        // Only setImages or Builder.setSmallIcon can give it a real id. TaskNotifView treats -1 as
        // "unset" and falls back to another icon.
        _smallIconResource = -1;
        _iconBitmap = iconBitmap;
        _iconBitmapUri = iconBitmapUri;

        _titleForTask = titleForTask;
        _txtForTask = txtForTask;
        // This default of "..." is kept by every constructor except the one that takes
        // textForEllipseMargin, which overwrites it.
        _txtForEllipse = "...";

        _titleForSuccess = titleForSuccess;
        _txtForSuccess = txtForSuccess;

        _titleForCancel = titleForCancel;
        _txtForCancel = txtForCancel;
        _titleForException = titleForException;
        _txtForException = txtForException;

        // The separator is appended after the formatted time to build the stacked title. With the
        // default, a time of "10:42" gives "10:42 - ".
        _stackedSeparator = " - ";
        // -1 means no color was chosen. It is passed to NotificationStackWrapper as it is, with no
        // check here.
        _color = -1;
    }

    /**
     * Constructor with information to display when the success of the task is
     * to be notified.
     *
     * @param iconResource              Resource id of the icon to be displayed in the notification as it is
     * @param smallIconResource         Not used, the small icon resource is initialized to -1
     * @param iconBitmap                Bitmap of the icon to be displayed in the notification as it is
     * @param iconBitmapUri             Uri of the icon to be displayed in the notification
     * @param intentProgressing         Intent used when the user clicks on the notification when the Task status
     *                                  is RUNNING
     * @param intentCompleted           Intent used when the user clicks on the notification when the Task status
     *                                  is COMPLETED
     * @param intentCancelled           Intent used when the user clicks on the notification when the Task status
     *                                  is CANCELLED
     * @param titleForTask              Text for notification header
     * @param txtForTask                Text for the notification content
     * @param titleForSuccess          Text for Notification header when the Task is COMPLETED
     * @param txtForSuccess            Text for Notification content when the Task is COMPLETED
     * @param titleForCancel           Text for Notification header when the Task is CANCELLED
     * @param txtForCancel             Text for Notification content when the Task is CANCELLED
     * @param titleForException        Text for Notification header when the Task is FAILED
     * @param txtForException          Text for Notification content when the Task is FAILED
     */
    public TaskInfo(int iconResource, int smallIconResource, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException, String txtForException) {
        // This constructor delegates with a null failure intent. The failure intent can only be
        // supplied later through setException or setIntentException.
        this(iconResource, smallIconResource, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel, txtForCancel, titleForException, txtForException);
    }

    /**
     * Constructor with information to display when the success of the task is
     * to be notified.
     *
     * @param notifTag                  Tag to use in order to identify the notification
     * @param iconResource              Resource id of the icon to be displayed in the notification as it is
     * @param smallIconResource         Not used, the small icon resource is initialized to -1
     * @param iconBitmap                Bitmap of the icon to be displayed in the notification as it is
     * @param iconBitmapUri             Uri of the icon to be displayed in the notification
     * @param intentProgressing         Intent used when the user clicks on the notification when the Task status
     *                                  is RUNNING
     * @param intentCompleted           Intent used when the user clicks on the notification when the Task status
     *                                  is COMPLETED
     * @param intentCancelled           Intent used when the user clicks on the notification when the Task status
     *                                  is CANCELLED
     * @param titleForTask              Text for notification header
     * @param txtForTask                Text for the notification content
     * @param titleForSuccess          Text for Notification header when the Task is COMPLETED
     * @param txtForSuccess            Text for Notification content when the Task is COMPLETED
     * @param titleForCancel           Text for Notification header when the Task is CANCELLED
     * @param txtForCancel             Text for Notification content when the Task is CANCELLED
     * @param titleForException        Text for Notification header when the Task is FAILED
     * @param txtForException          Text for Notification content when the Task is FAILED
     */
    public TaskInfo(String notifTag, int iconResource, int smallIconResource, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException, String txtForException) {
        // As with the other delegating constructors, the failure intent starts null. The tag is
        // assigned after the delegation, because the primary constructor leaves it null.
        this(iconResource, smallIconResource, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel, txtForCancel, titleForException, txtForException);

        _notifTag = notifTag;
    }

    /**
     * Constructor with information to display when the success of the task is
     * to be notified.
     *
     * @param notifTag                  Tag to use in order to identify the notification
     * @param iconResource              Resource id of the icon to be displayed in the notification as it is
     * @param smallIconResource         Not used, the small icon resource is initialized to -1
     * @param iconBitmap                Bitmap of the icon to be displayed in the notification as it is
     * @param iconBitmapUri             Uri of the icon to be displayed in the notification
     * @param intentProgressing         Intent used when the user clicks on the notification when the Task status
     *                                  is RUNNING
     * @param intentCompleted           Intent used when the user clicks on the notification when the Task status
     *                                  is COMPLETED
     * @param intentCancelled           Intent used when the user clicks on the notification when the Task status
     *                                  is CANCELLED
     * @param titleForTask              Text for notification header
     * @param txtForTask                Text for the notification content
     * @param titleForSuccess          Text for Notification header when the Task is COMPLETED
     * @param txtForSuccess            Text for Notification content when the Task is COMPLETED
     * @param titleForCancel           Text for Notification header when the Task is CANCELLED
     * @param txtForCancel             Text for Notification content when the Task is CANCELLED
     * @param titleForException        Text for Notification header when the Task is FAILED
     * @param txtForException          Text for Notification content when the Task is FAILED
     * @param textForEllipseMargin      Text added at the end of the title when it cannot be fully displayed
     */
    public TaskInfo(String notifTag, int iconResource, int smallIconResource, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException, String txtForException,
                    String textForEllipseMargin) {
        // The ellipsis text assigned below replaces the "..." default set by the primary
        // constructor. Passing null here gives a null ellipsis text, not the default.
        this(iconResource, smallIconResource, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel, txtForCancel, titleForException, txtForException);

        _notifTag = notifTag;
        _txtForEllipse = textForEllipseMargin;
    }

    /*
     *******************************************************************************************************************
	 * Getters
	 *******************************************************************************************************************
	 */

    /**
     * @return Intent used when the user clicks on the notification when the Task status is CANCELLED
     */
    public Intent getIntentCancelled() {
        return _intentCancelled;
    }

    /**
     * @return Intent used when the user clicks on the notification when the Task status is COMPLETED
     */
    public Intent getIntentCompleted() {
        return _intentCompleted;
    }

    /**
     * @return Intent used when the user clicks on the notification when the Task status is FAILED
     */
    public Intent getIntentException() {
        return _intentException;
    }

    /**
     * @return Intent used when the user clicks on the notification when the Task status is RUNNING
     */
    public Intent getIntentProgressing() {
        return _intentProgressing;
    }

    /**
     * @return Tag used to identify the notification
     */
    public String getNotifTag() {
        return _notifTag;
    }

    /**
     * @return Title for Notification header when the Task is CANCELLED
     */
    public String getTitleForCancel() {
        return _titleForCancel;
    }

    /**
     * @return Text for Notification content when the Task is CANCELLED
     */
    public String getTextForCancel() {
        return _txtForCancel;
    }

    /**
     * @return Text for Notification header when the Task is COMPLETED
     */
    public String getTitleForSuccess() {
        return _titleForSuccess;
    }

    /**
     * @return Text for Notification content when the Task is COMPLETED
     */
    public String getTextForSuccess() {
        return _txtForSuccess;
    }

    /**
     * @return Title for stacked notification header when the Task is COMPLETED
     */
    public String getStackedTitleSuccess() {
        return _stackedTitleSuccess;
    }

    /**
     * @return Text for stacked notification content when the Task is COMPLETED
     */
    public String getStackedTextSuccess() {
        return _stackedTextSuccess;
    }

    /**
     * @return Text for stacked notification summary when the Task is COMPLETED
     */
    public String getStackedSummarySuccess() {
        return _stackedSummarySuccess;
    }

    /**
     * @return Text displayed when the Task is RUNNING
     */
    public String getTextForTask() {
        return _txtForTask;
    }

    /**
     * @return Title displayed when the Task is RUNNING
     */
    public String getTitleForTask() {
        return _titleForTask;
    }

    /**
     * @return Text for Notification header when the Task is FAILED
     */
    public String getTitleForException() {
        return _titleForException;
    }

    /**
     * @return Text for Notification content when the Task is FAILED
     */
    public String getTextForException() {
        return _txtForException;
    }

    /**
     * @return Resource id of the icon to be displayed in the notification as it is
     */
    public int getIconResource() {
        return _iconResource;
    }

    /**
     * @return Resource id of the small icon in notification (icon in android top bar)
     */
    public int getSmallIconResource() {
        return _smallIconResource;
    }

    /**
     * @return Bitmap of the icon to be displayed in the notification as it is
     */
    public Bitmap getIconBitmap() {
        return _iconBitmap;
    }

    /**
     * @return Uri of the icon to be displayed in the notification.
     */
    public Uri getIconBitmapUri() {
        return _iconBitmapUri;
    }

    /**
     * @return Text used as separator in stacked text
     */
    public String getStackedSeparator() {
        return _stackedSeparator;
    }

    /**
     * @return The string to add in the end of the title when it cannot be fully displayed
     */
    public String getTextForEllipse() {
        return _txtForEllipse;
    }

    /*
     *******************************************************************************************************************
	 * Setters for notification fields
	 *******************************************************************************************************************
	 */

    /**
     * Set the information to display in the notification when the the Task
     * status is considered "cancelled".
     *
     * @param title  text to use as title in the notification
     * @param text   text to use as content in the notification
     * @param intent Intent used when the user clicks on the notification when the Task status is CANCELLED
     */
    public void setCancel(String title, String text, Intent intent) {
        _titleForCancel = title;
        _txtForCancel = text;
        _intentCancelled = intent;
    }

    /**
     * Set the information to display in the notification when the the Task
     * status is considered "failed".
     *
     * @param title text to use as title in the notification
     * @param text  text to use as the content in the notification
     */
    public void setException(String title, String text) {
        // Calling this overload clears any failure intent set earlier, because it passes null as
        // the intent.
        setException(title, text, null);
    }

    /**
     * Set the images information to display in the notification. The
     * information be used by them TaskNotifView depending on its
     * implementation.
     *
     * @param iconResource      resource id of the icon to use in the notification
     * @param iconBitmap        or Bitmap of the icon to use in the notification
     * @param iconBitmapUri     or Uri of the icon to use in the notification
     * @param smallIconResource resource id of the small icon in notification (icon in
     *                          android top bar)
     */
    public void setImages(int iconResource, Bitmap iconBitmap, Uri iconBitmapUri, int smallIconResource) {
        // All four values are replaced together. Passing -1 or null clears an icon that was set
        // before.
        _iconResource = iconResource;
        _iconBitmap = iconBitmap;
        _iconBitmapUri = iconBitmapUri;
        _smallIconResource = smallIconResource;
    }

    /**
     * Set the information to display in the notification when the the Task
     * status is considered "running".
     *
     * @param title  text to use as title in the notification
     * @param text   text to use as content in the notification
     * @param intent Intent to use when the Task status is RUNNING
     */
    public void setProgressing(String title, String text, Intent intent) {
        _titleForTask = title;
        _txtForTask = text;
        _intentProgressing = intent;
    }

    /**
     * Set the information to display in the notification when the the Task
     * status is considered "completed".
     *
     * @param title  text to use as title in the notification
     * @param text   text to use as content in the notification
     * @param intent Intent to use when the Task status is COMPLETED
     */
    public void setSuccess(String title, String text, Intent intent, String stackedTitleSuccess, String stackedTextSuccess, String stackedSummarySuccess) {
        // The three stacked strings are only set here and through the Builder. TaskNotifView also
        // reads them for the failed and cancelled notifications, not only the completed one.
        _titleForSuccess = title;
        _txtForSuccess = text;
        _intentCompleted = intent;

        _stackedTitleSuccess = stackedTitleSuccess;
        _stackedTextSuccess = stackedTextSuccess;
        _stackedSummarySuccess = stackedSummarySuccess;
    }

    /**
     * Set the information to display in the notification when the the Task
     * status is considered "failed".
     *
     * @param title  text to use as title in the notification
     * @param text   text to use as the content in the notification
     * @param intent Intent to use in the notification when the Task status is FAILED
     */
    public void setException(String title, String text, Intent intent) {
        _titleForException = title;
        _txtForException = text;
        _intentException = intent;
    }

    /**
     * @param stackedSeparator Text used as separator in stacked text
     */
    public void setStackedSeparator(String stackedSeparator) {
        _stackedSeparator = stackedSeparator;
    }

    /**
     * Sets the text for ellipse
     *
     * @param textForEllipse The string to add in the end of the title when it cannot be fully displayed
     */
    public void setTextForEllipse(String textForEllipse) {
        this._txtForEllipse = textForEllipse;
    }

    /**
     * Returns -1 when no color has been set.
     */
    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        this._color = color;
    }

    /**
     * @param intentCancelled Intent used when the user clicks on the notification when the Task status is CANCELLED
     */
    public void setIntentCancelled(Intent intentCancelled) {
        this._intentCancelled = intentCancelled;
    }

    /**
     * @param intentCompleted Intent used when the user clicks on the notification when the Task status is COMPLETED
     */
    public void setIntentCompleted(Intent intentCompleted) {
        this._intentCompleted = intentCompleted;
    }

    /**
     * @param intentException Intent used when the user clicks on the notification when the Task status is FAILED
     */
    public void setIntentException(Intent intentException) {
        this._intentException = intentException;
    }

    /**
     * Collects values on one internal TaskInfo, which starts with the defaults of the no-argument
     * constructor. Each build returns a separate clone, so calling more setters after build does
     * not change TaskInfo objects already built.
     */
    public static class Builder {

        private TaskInfo _taskInfo;

        public Builder() {
            _taskInfo = new TaskInfo();
        }

        /**
         * Sets the notification large icon to the given bitmap.
         */
        public TaskInfo.Builder setLargeIcon(Bitmap icon) {
            // A bitmap and a Uri can both be set. TaskNotifView only reads the bitmap.
            _taskInfo._iconBitmap = icon;
            return this;
        }

        /**
         * Sets the notification large icon to the given bitmap uri.
         */
        public TaskInfo.Builder setLargeIcon(Uri icon) {
            _taskInfo._iconBitmapUri = icon;
            return this;
        }

        /**
         * Sets the intent for cancel task.
         */
        public TaskInfo.Builder setCancelIntent(Intent intent) {
            _taskInfo._intentCancelled = intent;
            return this;
        }

        /**
         * Sets the text for cancel task.
         */
        public TaskInfo.Builder setCancelText(String text) {
            _taskInfo._txtForCancel = text;
            return this;
        }

        /**
         * Sets the text title for cancel task.
         */
        public TaskInfo.Builder setCancelTitle(String title) {
            _taskInfo._titleForCancel = title;
            return this;
        }

        /**
         * Sets the notification color.
         */
        public TaskInfo.Builder setColor(int color) {
            _taskInfo._color = color;
            return this;
        }

        /**
         * Sets the intent for task exception.
         */
        public TaskInfo.Builder setExceptionIntent(Intent intent) {
            _taskInfo._intentException = intent;
            return this;
        }

        /**
         * Sets the text for task exception.
         */
        public TaskInfo.Builder setExceptionText(String text) {
            _taskInfo._txtForException = text;
            return this;
        }

        /**
         * Sets the text title for task exception.
         */
        public TaskInfo.Builder setExceptionTitle(String title) {
            _taskInfo._titleForException = title;
            return this;
        }

        /**
         * Sets the intent for task progress.
         */
        public TaskInfo.Builder setProgressIntent(Intent intent) {
            _taskInfo._intentProgressing = intent;
            return this;
        }

        /**
         * Sets the text for task progress.
         */
        public TaskInfo.Builder setProgressText(String text) {
            _taskInfo._txtForTask = text;
            return this;
        }

        /**
         * Sets the text title for task progress.
         */
        public TaskInfo.Builder setProgressTitle(String title) {
            _taskInfo._titleForTask = title;
            return this;
        }

        /**
         * Sets the small icon to use in the notification layouts.
         */
        public TaskInfo.Builder setSmallIcon(int icon) {
            // If this is left at -1, TaskNotifView uses the stacked icon for completed and
            // cancelled notifications and a default drawable for failed ones.
            _taskInfo._smallIconResource = icon;
            return this;
        }

        /**
         * Sets the notification large icon to display in the stacked layouts.
         */
        public TaskInfo.Builder setStackedIcon(int icon) {
            // This is the same field the TaskInfo constructors call iconResource. It is passed to
            // NotificationStackWrapper as the stacked icon.
            _taskInfo._iconResource = icon;
            return this;
        }

        /**
         * Sets the intent for task success.
         */
        public TaskInfo.Builder setSuccessIntent(Intent intent) {
            _taskInfo._intentCompleted = intent;
            return this;
        }

        /**
         * Sets the stacked summary for task success.
         */
        public TaskInfo.Builder setSuccessStackedSummary(String text) {
            _taskInfo._stackedSummarySuccess = text;
            return this;
        }

        /**
         * Sets the stacked text for task success.
         */
        public TaskInfo.Builder setSuccessStackedText(String text) {
            _taskInfo._stackedTextSuccess = text;
            return this;
        }

        /**
         * Sets the stacked title for task success.
         */
        public TaskInfo.Builder setSuccessStackedTitle(String title) {
            _taskInfo._stackedTitleSuccess = title;
            return this;
        }

        /**
         * Sets the text for task success.
         */
        public TaskInfo.Builder setSuccessText(String text) {
            _taskInfo._txtForSuccess = text;
            return this;
        }

        /**
         * Sets the text title for task success.
         */
        public TaskInfo.Builder setSuccessTitle(String title) {
            _taskInfo._titleForSuccess = title;
            return this;
        }

        public TaskInfo build() {
            TaskInfo taskInfo = null;
            try {
                // The clone is shallow, so every built TaskInfo shares the same Intent, Bitmap and
                // Uri objects with the Builder.
                taskInfo = (TaskInfo) _taskInfo.clone();
            } catch (CloneNotSupportedException e) {
                // TaskInfo implements Cloneable, so this branch is not expected to run. If it did,
                // build would return null.
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "TaskInfo.Builder", "Error : ", e);
            }
            return taskInfo;
        }
    }
}
