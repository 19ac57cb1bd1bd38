/*
 * Shows task progress as one ongoing notification under a fixed id. The constructor builds a first
 * notification. Each setProgress call, at most once per 500 ms, rebuilds it through a builder kept
 * across updates, taking title, icons, color and tap intent from a TaskInfo stored in the task's
 * tag map. getNotification returns whichever notification was built last.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.util.HashMap;

import app.res.StringResources;

public class TasksManagerNotifView implements ITasksManagerView {
	
	private static final String LOG_TAG = "TasksManagerNotifView";
	
    private Context _context;
    /**
     * Created on the first update and reused, so settings made once, such as ongoing and
     * only-alert-once, carry over to later rebuilds.
     */
    private NotificationCompat.Builder _notificationUpdateBuilder;
    private Notification _notification;
    private int _iconResource;
    private PendingIntent _contentIntent = null;
    /**
     * Uptime of the last update shown, used for throttling. It is set at construction, so calls in
     * the first 500 ms are skipped.
     */
    private long _lastTimeNotifUpdated;
	
	public TasksManagerNotifView(Context context, int iconResource, String title, String content, Intent intent) {
		_context = context.getApplicationContext();
        _iconResource = iconResource;
		// Without an intent, the notification has no tap action until a TaskInfo supplies one.
		if (intent != null) {
			_contentIntent= PendingIntent.getActivity(context, NotificationStackWrapper.NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD, intent, 0);
		}
		initNotification(title, content);
	}

    private void initNotification(String title, String content) {

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");
        notifBuilder.setContentIntent(_contentIntent);
        notifBuilder.setSmallIcon(_iconResource);
        notifBuilder.setTicker(title);
        // The content argument becomes the title, and title is used only as ticker text.
        notifBuilder.setContentTitle(content);
        notifBuilder.setContentText("");
        notifBuilder.setProgress(100, 0, false);
		notifBuilder.setOngoing(true);
		notifBuilder.setOnlyAlertOnce(true);

        _notification = notifBuilder.build();
        // Overwrites the builder's flags: the notification belongs to a foreground service, alerts
        // once and cannot be cleared by the user.
        _notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;

        _lastTimeNotifUpdated = SystemClock.uptimeMillis();
    }
	
	@Override
	public void setPresenter(Object presenter) {
	}

	private void updateNotification(Task<?, ?, ?> presentingTask, int progression, int indextask, int totalNumberOfTasks, GlobalProgress progress) {
		int iconResource = _iconResource;
		int iconColor = -1;
		Bitmap iconBitmap = null;
		Intent intentOnTapProgressing = null;
		String titleForTask = "";
		String textForTask = "";
		String ellipseForTask = "";
		
		if ( presentingTask != null ) {
			try {
				// The tag must be a HashMap keyed by TaskInfo's class name, with the head's tag
				// used when the task's own tag is null. Any other type throws; the error is logged
				// and the default text and icon stay.
				HashMap<String, Object> taskTag = (HashMap<String, Object>) presentingTask.getTag();
				if ( taskTag == null ) {
					taskTag = (HashMap<String, Object>)presentingTask.head().getTag();
				}
				if ( taskTag != null && taskTag.containsKey(TaskInfo.class.getName()) ) {
					TaskInfo taskInfo = (TaskInfo) taskTag.get(TaskInfo.class.getName());
					if ( taskInfo != null ) {						
						titleForTask = taskInfo.getTitleForTask();
						textForTask = taskInfo.getTextForTask();
						ellipseForTask = taskInfo.getTextForEllipse();
						iconBitmap = taskInfo.getIconBitmap();
						taskInfo.getIconResource();
						iconResource = taskInfo.getSmallIconResource();
						iconColor = taskInfo.getColor();
						intentOnTapProgressing = taskInfo.getIntentProgressing();
					}
				}
			} catch (Exception e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			}
		}
		
		String displayText = titleForTask + " " + textForTask + ellipseForTask;
		// Example: index 1 of 5 tasks leaves 3, shown with the plural string. Index 4 of 5 leaves
		// 0, so no subtext is shown.
		int nbRemainingTasks = totalNumberOfTasks-indextask-1;
		String subtext = null;
		if ( nbRemainingTasks > 0 ) {
			subtext = new StringBuilder().append(nbRemainingTasks).append(" ").append(_context.getString((nbRemainingTasks > 1) ? StringResources.remainingTasksPlural : StringResources.remainingTasksSingular)).toString();
		}
			
		if ( _notificationUpdateBuilder == null ) {
			
			_notificationUpdateBuilder = new NotificationCompat.Builder(_context, "TasksManagerService_Channel_ID");
			_notificationUpdateBuilder.setOngoing(true);
            _notificationUpdateBuilder.setOnlyAlertOnce(true);
            _notificationUpdateBuilder.setSmallIcon(_iconResource);
		}	
		_notificationUpdateBuilder.setContentIntent(_contentIntent);
		_notificationUpdateBuilder.setLargeIcon(iconBitmap);
		// -1 keeps the small icon already set on the builder.
		if ( iconResource != -1 ) {
			_notificationUpdateBuilder.setSmallIcon(iconResource);
		}
        _notificationUpdateBuilder.setContentTitle(displayText);
        _notificationUpdateBuilder.setProgress(100, progression, false);

		if ( iconColor != -1 ) {
            _notificationUpdateBuilder.setColor(iconColor);
		}
		if ( subtext != null ) {
            _notificationUpdateBuilder.setContentText(subtext);
		} else {
            _notificationUpdateBuilder.setContentText("");
		}

		if ( intentOnTapProgressing != null ) {
            // The request code comes from the intent's hash, and FLAG_UPDATE_CURRENT refreshes the
            // extras of a matching pending intent instead of making a new one.
            _notificationUpdateBuilder.setContentIntent(PendingIntent.getActivity(_context, intentOnTapProgressing.hashCode(), intentOnTapProgressing, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		
		_notification = _notificationUpdateBuilder.build();
		_notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;
		NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(getId(), _notification);		
	}
	
	@Override
	public void setProgress(Task<?, ?, ?> presentingTask, int progression, int indextask,
			int totalNumberOfTasks, GlobalProgress progress) {
		long currentTime = SystemClock.uptimeMillis();
		// Example: last update at 10,000 ms, so a call at 10,400 is dropped and one at 10,501 is
		// shown. Progress from dropped calls appears only with the next accepted call.
		if ( (currentTime - _lastTimeNotifUpdated) > 500 ) {
			_lastTimeNotifUpdated = currentTime;
			updateNotification(presentingTask, progression, indextask, totalNumberOfTasks, progress);
			if (com.ralvavan.utils.Debug.LOGENABLED)
				Log.i("TaskNotification", "Update notification at " + _lastTimeNotifUpdated);
		}
	}

    @Override
	public int getId() {
		// The same constant serves as the content intent's request code in the constructor.
		return NotificationStackWrapper.NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD;
	}

    @Override
    public void setErrorMessage(String message) {

    }

    @Override
    public Notification getNotification() {
        return _notification;
    }
}
