/*
 * Routes task requests from callers to the single running TasksManagerService and starts that
 * service on demand. One proxy exists per process, and on creation it installs itself in the
 * service's static start and stop listener slots. postSerial is the only call that defers work:
 * when no service instance exists, it queues an AsyncRequest and launches the service. When the
 * service's onCreate fires onStart, the queue is drained in order into the new instance. find,
 * getTasks, putFirst, remove and stop act on the current instance directly, and answer null, an
 * empty iterator or nothing when there is none.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvavan.utils.Debug;

import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TasksManagerProxy implements TasksManagerService.OnStartServiceListener, TasksManagerService.OnStopServiceListener
{
    public interface OnServiceBoundListener
    {
        void onServiceBound(Service service);
    }

    /**
     * Deferred action run against the service once it exists; process receives the live instance
     * from onStart.
     */
    abstract class AsyncRequest
    {
        abstract boolean isRemoveAble();

        abstract void process(TasksManagerService service);
    }

    public interface AllTasksRequestListener
    {
        void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> taskIterator);
    }


    /**
     * Interface used to find a task on a tasksManager
     */
    public interface SearchTaskRequestListener
    {
        void onTaskRequestReturned(Task<?, ?, ?> task);
    }

    private static final String TAG = "TaskManagerProxy";
    private static TasksManagerProxy _instance = null;
    Context _context = null;
    /**
     * FIFO of requests made while no service instance existed; onStart runs them in insertion
     * order and both stop overloads clear it.
     */
    Queue<AsyncRequest> _pendingRequest = new ConcurrentLinkedQueue<AsyncRequest>();

    private TasksManagerProxy(Context context)
    {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not pin an Activity; it is used later to start the service.
        _context = context.getApplicationContext();
        TasksManagerService.setOnStartServiceListener(this);
        TasksManagerService.setOnStopServiceListener(this);
    }

    /**
     * Lazily creates the single proxy; the context passed on later calls is ignored.
     */
    public static TasksManagerProxy getInstance(Context context)
    {
        if(_instance == null)
        {
            _instance = new TasksManagerProxy(context);
        }
        return _instance;
    }

    /**
     * Answers synchronously through the listener: the service's task, or null when the service is
     * not running, so listeners must handle null.
     */
    public void find(Long taskID, SearchTaskRequestListener listener)
    {
        if(TasksManagerService.getInstance() != null)
        {
            listener.onTaskRequestReturned(TasksManagerService.getInstance().find(taskID));
        }
        else
        {
            listener.onTaskRequestReturned(null);
        }
    }

    /**
     * Returns the service's task iterator, or an empty one when no service is running, so callers
     * never get null.
     */
    public Iterator<Task<?, ?, ?>> getTasks()
    {
        if(Debug.LOGENABLED)
        {
            android.util.Log.i(TAG, "TaskManagerProxy getTasks isRunning");
        }
        Iterator<Task<?, ?, ?>> taskIterator = Collections.<Task<?, ?, ?>>emptyList().iterator();

        if(TasksManagerService.getInstance() != null)
        {
            taskIterator = TasksManagerService.getInstance().iterator();
        }

        return taskIterator;
    }

    @Override
    public void onStart()
    {
        if(TasksManagerService.getInstance() != null)
        {
            if(Debug.LOGENABLED)
            {
                android.util.Log.i(TAG, "TasksManagerProxy connected to TasksManagerService.");
            }

            // A service started with nothing queued is stopped again at once, for example when
            // stop cleared the queue while the service was still launching.
            if(_pendingRequest.size() == 0)
            {
                TasksManagerService.getInstance().stop();
            }
            else
            {
                // Each request is removed before it runs, so it is processed once, and requests
                // added during the drain are picked up by the same loop.
                while(_pendingRequest.peek() != null)
                {
                    AsyncRequest current = _pendingRequest.poll();
                    current.process(TasksManagerService.getInstance());
                }
            }
        }
    }

    @Override
    public void onStop()
    {
    }

    /**
     * Posts straight to a running service; otherwise it wraps the post in an AsyncRequest and
     * starts the service, so the task reaches the service's post when onStart drains the queue.
     */
    public void postSerial(final Task<?, ?, ?> t)
    {
        if(Debug.LOGENABLED)
        {
            android.util.Log.i(TAG, "TaskManagerProxy post");
        }
        if(TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().post(t);
        }
        else
        {
            _pendingRequest.add(new AsyncRequest()
            {
                @Override
                void process(TasksManagerService service)
                {
                    service.post(t);
                }

                @Override
                boolean isRemoveAble()
                {
                    return false;
                }
            });
            // Repeated posts before the service is created each queue a request and send another
            // start intent; onStart drains them all together.
            startService();
        }
    }

    /**
     * Dropped when the service is not running; nothing is queued, unlike postSerial.
     */
    public void putFirst(Task<?, ?, ?> task)
    {
        if(TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().putFirst(task);
        }
    }

    public void remove(Task<?, ?, ?> task)
    {
        if(Debug.LOGENABLED)
        {
            android.util.Log.i(TAG, "TaskManagerProxy remove isRunning");
        }
        if(TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().remove(task);
        }
    }

    /**
     * Sets the view. We recommend that u set a Notification view otherwise it will be set by default
     *
     * @param view
     */
    public void setNotifView(ITasksManagerView view)
    {
        TasksManagerService.setView(view);
    }

    public void startService()
    {
        if(TasksManagerService.getInstance() == null)
        {
            // From API 26 a start from the background must use startForegroundService; the service
            // promotes itself to the foreground in post through startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                _context.startForegroundService(new Intent(_context, TasksManagerService.class));
            } else {
                _context.startService(new Intent(_context, TasksManagerService.class));
            }
        }
    }

    public void stop()
    {
        // Clearing first discards requests queued for a service that is still starting, and
        // onStart then stops it because the queue is empty.
        _pendingRequest.clear();

        if(TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().stop();
        }
    }


    /**
     * Use this method to show your own Notification when the service runs in the foreground.
     *
     * @param id           The id
     * @param notification Your own Notification object
     */
    public void setNotifView(int id, Notification notification)
    {
        TasksManagerService.setView(id, notification);
    }

    /**
     * Method to stop the service.
     *
     * @param disableMessage True if you want to disable the notif when stopping service
     */
    public void stop(final boolean disableMessage)
    {

        _pendingRequest.clear();

        if(TasksManagerService.getInstance() != null)
        {
            TasksManagerService.getInstance().stop(disableMessage);
        }
    }

    /**
     * Looks the task up through find and cancels its head; an unknown ID or a stopped service
     * yields null, and then nothing happens.
     */
    public void cancel(final long taskId)
    {
        getInstance(_context).find(taskId, new SearchTaskRequestListener()
        {
            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task)
            {
                if(task != null)
                {
                    task.head().cancel(false);
                }
            }
        });
    }

    public void setTaskViewFactory(TaskViewFactory taskViewFactory)
    {
        TasksManagerService.setTaskViewFactory(taskViewFactory);
    }
}
