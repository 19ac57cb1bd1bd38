/*
 * Connects a TasksManager to a progress view. setModel subscribes to the manager's list changes,
 * and each task ADDED there gets progress, cancel, exception and completion listeners. These keep
 * counts of tasks seen and completed and turn a task's progress into one percentage for the view.
 * While notifications are on, they also ask the task view factory for a per-task status view to
 * mark the task completed, cancelled or failed.
 */
package com.ralvavan.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IView;

public class TasksManagerPresenter
{
    private TasksManager _taskManager;
    private ITasksManagerView _view = null;

    int _nbTasksRunning = 0;
    int _progressing = 0;
    /**
     * Counts tasks added since the counters were last reset; it drops on cancel or failure.
     */
    private int _nbTasks = 0;
    /**
     * Counts completions since the last reset and is passed to the view as the current task's
     * index.
     */
    private int _nbTasksCompleted = 0;

    GenericEvent2<ChangeType, Task<?, ?, ?>> _changeEventListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>()
    {
        @Override
        public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args)
        {
            Task<?, ?, ?> task = args.getSecond();

            // Only additions are handled; removals are ignored.
            if (args.getFirst() == ChangeType.ADDED)
            {
                task.addWeakGlobalProgressListener(_progressListener);
                task.addWeakCancelListener(_cancelListener);
                task.addWeakExceptionListener(_exceptionListener);
                task.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
                _nbTasks++;
            }
        }
    };

    GenericEvent<GlobalProgress> _progressListener = new GenericEvent<GlobalProgress>()
    {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args)
        {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            GlobalProgress globalProgress = args.getValue();
            Task<?, ?, ?> head = task.head();
            if (globalProgress.getProgress() instanceof SimpleProgress)
            {
                // Splits 100 into size equal slices: finished parts fill whole slices and the
                // current part's weighted progress fills the next. Example: progress 50, weight 1,
                // size 2 and global progress 1 give 50*1/2 + 1*(100/2) + 0.5 = 75.5, truncated to
                // 75.
                int weightedProgress = (int) ((((SimpleProgress) globalProgress.getProgress()).getProgress().intValue() * task.getProgressWeight() / globalProgress.size())
                        + globalProgress.getGlobalProgress() * (100 / globalProgress.size()) + 0.5);
                if (_view != null && _nbTasks > 0)
                    _view.setProgress(head, weightedProgress, _nbTasksCompleted, _nbTasks, globalProgress);
            }
        }
    };

    private boolean _notifEnabled = true;
    /**
     * The default factory makes one TaskNotifView per status report.
     */
    private TaskViewFactory _taskViewFactory = new TaskViewFactory()
    {
        @Override
        public ITaskStatus create(Context context, Task<?, ?, ?> task)
        {
            return new TaskNotifView(context, task);
        }
    };

    SimpleEvent _allTasksCompletedListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            if (sender != null)
            {
                Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
                // Read from the manager when the event arrives. At zero both counters restart, so
                // the next batch is numbered from zero.
                int remains = _taskManager.getTasks().size();

                _nbTasksCompleted++;

                // When every task is done, reset the counters.
                if (remains == 0)
                {
                    _nbTasks = 0;
                    _nbTasksCompleted = 0;
                }

                if (_taskViewFactory != null && _notifEnabled)
                {
                    // Completion is reported for the chain's head, while cancel and failure report
                    // the sending task itself.
                    ITaskStatus taskStatus = _taskViewFactory.create(_context, task.head());
                    if (taskStatus != null)
                        taskStatus.setStatus(ITaskView.TaskStatus.COMPLETED);
                }
            }
        }
    };

    SimpleEvent _cancelListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            _nbTasks--;

            if (_taskViewFactory != null && _notifEnabled)
            {
                ITaskStatus taskStatus = _taskViewFactory.create(_context, task);
                if (taskStatus != null)
                    taskStatus.setStatus(ITaskView.TaskStatus.CANCELLED);
            }
        }
    };

    GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>()
    {
        @Override
        public void performed(Object sender, EventArgs<Exception> args)
        {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            _nbTasks--;

            // Without a view, neither the error text nor the failed status is shown.
            if (_view != null)
            {
                _view.setErrorMessage(args.getValue().getMessage());

                if (_taskViewFactory != null && _notifEnabled)
                {
                    ITaskStatus taskStatus = _taskViewFactory.create(_context, task);
                    if (taskStatus != null)
                    {
                        taskStatus.setStatus(ITaskView.TaskStatus.FAILED);
                        taskStatus.setErrorMessage(args.getValue().getMessage());
                    }
                }
            }
        }
    };

    private Context _context;

    /**
     * Leaves model, view and context unset. No task events arrive until setModel is called, and
     * the status views and removeNotif need a context.
     */
    public TasksManagerPresenter()
    {
    }

    public Object getModel()
    {
        return getModel_2();
    }

    public IView getView()
    {
        return getView_2();
    }

    public void setModel(Object model)
    {
        // Casts, so a model that is not a TasksManager throws ClassCastException.
        setModel((TasksManager) model);
    }

    public void setView(IView view)
    {
        setView((ITasksManagerView) view);
    }

    public TasksManager getModel_2()
    {
        return _taskManager;
    }

    public ITasksManagerView getView_2()
    {
        return _view;
    }

    public void setModel(TasksManager model)
    {
        _taskManager = model;
        model.addWeakChangeEventListener(_changeEventListener);
    }

    public void setView(ITasksManagerView view2)
    {
        _view = view2;
    }

    public TasksManagerPresenter(Context context, TasksManager model, ITasksManagerView view)
    {
        setModel(model);
        setView(view);
        // Keeps the application context, which the status views and removeNotif use.
        _context = context.getApplicationContext();
    }

    public void disableNotif()
    {
        _notifEnabled = false;
    }

    public void enableNotif()
    {
        _notifEnabled = true;
    }

    public void removeNotif(String tag)
    {
        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under this tag with id 0.
        nm.cancel(tag, 0);
    }

    public void setAdapter(BaseAdapter adapter)
    {
    }

    public void setTaskViewFactory(TaskViewFactory customTaskViewFactory)
    {
        // A null factory is ignored, so the default TaskNotifView factory stays.
        if (customTaskViewFactory != null)
            _taskViewFactory = customTaskViewFactory;
    }
}
