/*
 * Turns task outcomes into Android notifications. The constructor looks up a TaskInfo in the
 * task's tag map under the TaskInfo class name and falls back to an empty TaskInfo; that object
 * supplies every title, text, icon, color and click intent used afterwards. setErrorMessage posts
 * a failure notification and setStatus posts completed or cancelled ones. Each of these builds a
 * NotificationCompat.Builder and hands it to NotificationStackWrapper.postStackedNotification on a
 * channel constant chosen per outcome, and nothing is posted when that outcome's title or text is
 * empty.
 */
package com.ralvavan.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.res.DrawableRes;
import app.res.StringResources;

/**
 * TaskNotifView implements ITaskStatus interface to send notification. <br />
 * Information for notifications come from the TaskInfo stored in the Task
 * tag.
 */

public class TaskNotifView implements ITaskStatus {
    private static final String LOG_TAG = "TaskNotifView";

    private Task<?, ?, ?> _task;
    private Context _context;

    /**
     * Never null once the constructor returns, so the two notification methods read it without
     * checks.
     */
    private TaskInfo _taskInfo;

    public TaskNotifView(Context context, Task<?, ?, ?> task) {
        _task = task;
        _context = context;

        // retrieve a taskInfo from the Task tag if exists
        try {
            // The cast is unchecked: a tag that is not a HashMap throws ClassCastException, which
            // the catch below logs, leaving _taskInfo null until the fallback.
            HashMap<String, Object> tag = (HashMap<String, Object>) task.getTag();

            if (tag != null && tag.containsKey(TaskInfo.class.getName())) {
                _taskInfo = (TaskInfo) tag.get(TaskInfo.class.getName());
            }
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        // A default TaskInfo has empty strings for every title and text, so with this fallback
        // neither setErrorMessage nor setStatus posts anything.
        if (_taskInfo == null)
            _taskInfo = new TaskInfo();
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        int iconResource = _taskInfo.getIconResource();
        int smallIconResource = _taskInfo.getSmallIconResource();
        int color = _taskInfo.getColor();

        // The content comes only from the TaskInfo exception title and text, and both must be
        // non-empty before a notification is built.
        if (!TextUtils.isEmpty(_taskInfo.getTitleForException()) && !TextUtils.isEmpty(_taskInfo.getTextForException())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");

            // -1 is the unset value that the TaskInfo constructors store, so the app default icon
            // is used in that case.
            if (_taskInfo.getSmallIconResource() != -1) {
                builder.setSmallIcon(_taskInfo.getSmallIconResource());
            } else {
                builder.setSmallIcon(DrawableRes.defaultIcon);
            }

            if (_taskInfo.getIconBitmap() != null) {
                builder.setLargeIcon(_taskInfo.getIconBitmap());
            }

            builder.setAutoCancel(true);
            builder.setContentTitle(_taskInfo.getTitleForException());
            builder.setContentText(_taskInfo.getTextForException());
            builder.setTicker(_taskInfo.getTextForException());

            Intent intent = _taskInfo.getIntentException();

            // The stacked line prefix is the current time in the short locale format followed by
            // the separator, e.g. "14:05 - " with the default " - " separator.
            String stackedTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            String stackedTextSuccess = _taskInfo.getStackedTextSuccess();
            String stackedSummarySuccess = _taskInfo.getStackedSummarySuccess();

            // Posted on the failed channel with an empty title string; the intent is null unless
            // the TaskInfo was given an exception intent.
            NotificationStackWrapper.postStackedNotification(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FAILED, builder, iconResource, smallIconResource, color, "", stackedTitle, stackedTextSuccess, stackedSummarySuccess, intent, null);
        }
    }

    @Override
    public void setStatus(ITaskView.TaskStatus status) {
        int iconResource = _taskInfo.getIconResource();
        int smallIconResource = _taskInfo.getSmallIconResource();
        int color = _taskInfo.getColor();

        // Example: small icon -1 and icon 42 gives 42; if both are -1 the value stays -1, and the
        // completed branch then leaves the builder's small icon unset.
        smallIconResource = (smallIconResource != -1) ? smallIconResource : iconResource;

        // Only COMPLETED and CANCELLED are handled; PENDING, RUNNING, FAILED and ALLCOMPLETED fall
        // through and post nothing.
        if (status == ITaskView.TaskStatus.COMPLETED && !TextUtils.isEmpty(_taskInfo.getTextForSuccess()) && !TextUtils.isEmpty(_taskInfo.getTitleForSuccess())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");

            if (smallIconResource != -1) {
                builder.setSmallIcon(smallIconResource);
            }

            if (_taskInfo.getIconBitmap() != null) {
                builder.setLargeIcon(_taskInfo.getIconBitmap());
            }

            builder.setAutoCancel(true);
            builder.setContentTitle(_taskInfo.getTitleForSuccess());
            builder.setContentText(_taskInfo.getTextForSuccess());
            builder.setTicker(_taskInfo.getTextForSuccess());

            Intent intent = _taskInfo.getIntentCompleted();

            String stackedTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            String stackedTextSuccess = _taskInfo.getStackedTextSuccess();
            String stackedSummarySuccess = _taskInfo.getStackedSummarySuccess();

            // number of displayed stacked notifications, including this one
            int nbDisplayedStackedNotification = NotificationStackWrapper.loadDisplayedNotifications(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED).size() + 1;
            // With two notifications already shown the count is 3, so stackedTitleMany gets
            // "-number-" replaced by "3"; with none shown the count is 1 and stackedTitleOne is
            // used.
            String titleString = null;
            if (nbDisplayedStackedNotification > 1) {
                titleString = _context.getString(StringResources.stackedTitleMany).replace("-number-", "" + nbDisplayedStackedNotification);
            } else {
                titleString = _context.getString(StringResources.stackedTitleOne).replace("-number-", "" + nbDisplayedStackedNotification);
            }
            // A single notification keeps the success title as its content title, but titleString
            // is still passed to the stack wrapper.
            if (nbDisplayedStackedNotification > 1) {
                builder.setContentTitle(titleString);
            }

            // post the notification
            NotificationStackWrapper.postStackedNotification(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED, builder, iconResource, smallIconResource, color, titleString, stackedTitle, stackedTextSuccess, stackedSummarySuccess, intent, null);
        } else if (status == ITaskView.TaskStatus.CANCELLED && !TextUtils.isEmpty(_taskInfo.getTextForCancel()) && !TextUtils.isEmpty(_taskInfo.getTitleForCancel())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");
            // Unlike the completed branch, the icons are set here without the -1 and null checks.
            builder.setSmallIcon(smallIconResource);
            builder.setLargeIcon(_taskInfo.getIconBitmap());
            builder.setAutoCancel(true);
            builder.setContentTitle(_taskInfo.getTitleForCancel());
            builder.setContentText(_taskInfo.getTextForCancel());
            builder.setTicker(_taskInfo.getTextForCancel());

            Intent intent = _taskInfo.getIntentCancelled();

            String stackedTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            String stackedTextSuccess = _taskInfo.getStackedTextSuccess();
            String stackedSummarySuccess = _taskInfo.getStackedSummarySuccess();

            // Posted on the cancelled channel, again with an empty title string.
            NotificationStackWrapper.postStackedNotification(_context, NotificationStackWrapper.NOTIFICATION_CHANNEL_DOWNLOAD_CANCELED, builder, iconResource, smallIconResource, color, "", stackedTitle, stackedTextSuccess, stackedSummarySuccess, intent, null);
        }

    }
}
