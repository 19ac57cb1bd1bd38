/*
 * Android service that owns a TasksManager queue and keeps itself in the foreground while tasks
 * run. Its configuration (view, custom notification, listeners, view factory) lives in static
 * fields, so it can be set before the system creates the instance. The current instance is
 * published through a static reference from onCreate until onDestroy. post promotes the service to
 * the foreground with either the custom notification or the view's notification, then hands the
 * task to the manager. When the manager fires its all-tasks-completed event, the service stops
 * itself, after a 5 second grace period on API 31 and later.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.utils.Debug;

import java.util.Iterator;

import app.res.StringResources;

import app.binder.ServiceBinder;

public class TasksManagerService extends Service
{
    public static final String CHANNEL_ID = "TasksManagerService_Channel_ID";

    /**
     * Set in onCreate and cleared in onDestroy; callers treat null here as the service not
     * running.
     */
    private static TasksManagerService _instance = null;
    private static boolean _isRunning = false;
    private static OnStartServiceListener _onStartListener = null;
    private static OnStopServiceListener _onStopListener = null;
    private static TaskViewFactory _taskViewFactory = null;
    /**
     * Used only together with _notification; both are set by setView(int, Notification).
     */
    private static int _notifId;
    private static ITasksManagerView _view = null;
    private static Notification _notification = null;
    private TasksManagerPresenter _presenter;
    private TasksManager _tasksManager = null;

    /**
     * Diagnostic counter of completion events; it only advances when logging is enabled.
     */
    int count = 1;

    /**
     * Cleared when all tasks complete and set again by post; the delayed stop checks it, so a task
     * posted within the grace period keeps the service alive.
     */
    private boolean isTaskPending = true;

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(StringResources.channelName);
            String description = context.getString(StringResources.channelDescription);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public abstract class NotificationFactory
    {
        public abstract ITaskView<Integer> getNotification(Task<?, ?, ?> task);
    }

    public interface OnStartServiceListener
    {
        void onStart();
    }

    public interface OnStopServiceListener
    {
        void onStop();
    }

    /**
     * _allTaskCompleteListener is a field initialiser, so it is already assigned when this
     * constructor body registers it.
     */
    public TasksManagerService()
    {
        _tasksManager = new TasksManager();
        _tasksManager.addWeakAllTasksCompletedListener(_allTaskCompleteListener);
    }

    SimpleEvent _allTaskCompleteListener = new SimpleEvent()
    {
        @Override
        public void performed(Object o)
        {
            if (Debug.LOGENABLED) {
                Log.i("information", "performed method called count: " + count);
                Log.i("information", "Current status about pending tasks " + isTaskPending);
                count++;
            }

            // Example: tasks finish, the flag goes false and a check is scheduled 5000 ms later.
            // If post runs at 2000 ms, the flag is true again and the check does nothing;
            // otherwise the service stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                isTaskPending = false;

                // Stop only after a 5 second delay, and only if no new task was posted meanwhile.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTaskPending) {
                            stopService();
                        }
                    }
                }, 5000);
            } else {
                stopService();
            }
        }
    };

    /**
     * Clearing _notification makes post use this view's notification instead of a custom one set
     * earlier.
     */
    public static void setView(ITasksManagerView view)
    {
        _view = view;
        _notification = null;
    }

    private void stopService() {
        // Stop foreground service signals that there is no more notification. So, it stops the running service in background.
        stopForeground(true);
        // stopSelf ends the service; onDestroy then clears the static instance.
        stopSelf();

        if (Debug.LOGENABLED) {
            Log.i("information", "Stop foreground. All taskComplete");
        }
    }

    /**
     * on getting service
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Published before the start listener fires, so the proxy's drain in onStart reaches this
        // instance.
        _instance = this;

        // With a custom notification already set, no presenter is created, so removeNotif and the
        // disable path of stop(boolean) do nothing.
        if(_notification == null)
        {
            if(_view == null)
            {
                // Default view used when the caller set none; it stays in the static field for
                // later instances.
                _view = new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "Processing Task", "Download...", null);
            }
            _presenter = new TasksManagerPresenter(this, _tasksManager, _view);
            _presenter.setTaskViewFactory(_taskViewFactory);
        }

        _isRunning = true;

        if(Debug.LOGENABLED)
        {
            Log.i("information", "TasksManagerService onCreate");
        }

        if(_onStartListener != null)
        {
            _onStartListener.onStart();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _isRunning = false;
        // Cleared so that the proxy queues posts again and its other methods return empty results
        // once the service ends.
        _instance = null;

        if(_onStopListener != null)
        {
            _onStopListener.onStop();
        }

        if(Debug.LOGENABLED)
        {
            Log.i("information", "TasksManagerService OnDestroy.");
        }
    }

    /**
     * on getting service
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(Debug.LOGENABLED)
        {
            Log.i("information", "TasksManagerService onStartCommand Received start id " + startId + ": " + intent);
        }
        // The system does not recreate the service after killing it; work resumes only when the
        // proxy starts it again.
        return START_NOT_STICKY;
    }

    /**
     * The progress view is reset to zero before the task is queued. startForeground here is what
     * promotes a service launched with startForegroundService.
     */
    public <Result> void post(Task<?, ?, Result> task)
    {
        if (_view != null) {
            _view.setProgress(task, 0, 0, 0, null);
        }

        if (_notification != null) {
            // On API 33 and later, the data-sync foreground type is passed explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(_notifId, _notification);
            } else {
                startForeground(_notifId, _notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        } else if (_view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                startForeground(_view.getId(), _view.getNotification());
            } else {
                startForeground(_view.getId(), _view.getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }
        }

        // A newly posted task cancels any delayed stop of the service.
        isTaskPending = true;
        if (Debug.LOGENABLED) {
            Log.i("information", "post next task pending so isTaskPending: " + isTaskPending);
        }

        _tasksManager.post(task);
    }

    public void removeNotif(String taskName)
    {
        if(_presenter != null)
        {
            _presenter.removeNotif(taskName);
        }
    }

    /**
     * Method to stop the service.
     */
    public void stop()
    {
        Log.i("information", "Stop()");
        // All queued tasks are cancelled before the service leaves the foreground and stops.
        _tasksManager.cancelAllTask();

        stopForeground(true);
        stopSelf();
    }

    /**
     * Sets the view (int id)
     */
    public static void setView(int id, Notification notification)
    {
        // Takes precedence over the view in post until setView(ITasksManagerView) clears it; it
        // must be set before onCreate to also skip presenter creation.
        _notification = notification;
        _notifId = id;
    }

    /**
     * Method to stop the service.
     * @param disableNotification true if you want to disable message notifications when stopping service
     */
    public void stop(final boolean disableNotification)
    {
        Log.i("information", "Stop(): disableNotif");

        // Notifications can only be disabled when a presenter exists, that is, when no custom
        // notification was set at creation.
        if(_presenter != null && disableNotification)
        {
            _presenter.disableNotif();
        }

        _tasksManager.cancelAllTask();

        stopForeground(true);
        stopSelf();
    }

    public static TasksManagerService getInstance()
    {
        return _instance;
    }

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isRunning()
    {
        return _isRunning;
    }

    /**
     * Single slot: a later registration replaces the earlier one.
     */
    public static void setOnStartServiceListener(OnStartServiceListener onStartServiceListener)
    {
        _onStartListener = onStartServiceListener;
    }

    public static void setOnStopServiceListener(OnStopServiceListener onStopServiceListener)
    {
        _onStopListener = onStopServiceListener;
    }

    /**
     * Read only in onCreate, so it takes effect only for a service created after it is set.
     */
    public static void setTaskViewFactory(TaskViewFactory taskViewFactory)
    {
        _taskViewFactory = taskViewFactory;

    }

    public void addWeakAllTasksCompletedListener(final SimpleEvent allTasksCompletedListener)
    {
        _tasksManager.addWeakAllTasksCompletedListener(allTasksCompletedListener);
    }

    public void addWeakChangeEventListener(final GenericEvent2<ChangeType, Task<?, ?, ?>> changeEventListener)
    {
        _tasksManager.addWeakChangeEventListener(changeEventListener);
    }

    public Task<?, ?, ?> find(final Long task)
    {
        return _tasksManager.find(task);
    }

    public Iterator<Task<?, ?, ?>> iterator()
    {
        return _tasksManager.iterator();
    }

    /**
     * on getting service
     */
    @SuppressLint("NewApi")
    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder<TasksManagerService>(this);
    }

    public void putFirst(Task<?, ?, ?> task)
    {
        _tasksManager.putFirst(task);
    }

    public void remove(Task<?, ?, ?> task)
    {
        _tasksManager.remove(task);
    }
}
