/*
 * Links a Task to an ITaskView by registering weak listeners on the task for start, progress or
 * global progress, all-tasks-completed, exception and cancel, and forwarding each event to the
 * view. It keeps its own _status, which the listeners move from PENDING to RUNNING and then to
 * ALLCOMPLETED, FAILED or CANCELLED, and which setView seeds from the AsyncTask status. setModel
 * detaches the listeners from any previous task before attaching them to the new one. The
 * two-argument constructors call setModel before setView, and an optional BaseAdapter is refreshed
 * on progress and cancel.
 */
package com.ralvavan.tasks;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IView;

/**
 * Presenter of the MVC pattern for the tasks.
 * <p/>
 * A TaskPresenter can be initialized to be linked to a Task and a {@link ITaskView}. <br />
 * The presenter will then listen to some task events and run the display methods on the view. <br />
 * <p/>
 * TaskPresenter listens to the Task events start, progress (or global
 * progress), all tasks completed, exception and cancel.
 */
public class TaskPresenter<Progress, V extends ITaskView<Progress>> {

    protected V _view = null;

    protected Task<?, Progress, ?> _task = null;

    protected Task<?, ?, ?> _currentTask = null;

    protected BaseAdapter _adapter = null;

    protected boolean _failed = false;

    protected boolean _cancelled = false;

    /**
     * Read only inside setModel, so it has to be set before a task is attached; the constructor
     * taking a globalProgress flag does this.
     */
    protected boolean _globalProgress = false;

    protected ITaskView.TaskStatus _status = ITaskView.TaskStatus.PENDING;

    // important to keep reference
    protected GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> e) {
            if (_view != null) {
                _view.setProgress(e.getValue());
            }
        }
    };

    // important to keep reference
    protected SimpleEvent _startListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            // The all-tasks-completed listener only acts from RUNNING, so this transition is what
            // lets a completion reach the view.
            ITaskView.TaskStatus newStatus = ITaskView.TaskStatus.RUNNING;
            _status = newStatus;

            if (_view != null) {
                _view.setStatus(newStatus);
            }
        }
    };

    // important to keep reference
    protected GenericEvent<Progress> _progressListener = new GenericEvent<Progress>() {
        @Override
        public void performed(Object by, EventArgs<Progress> e) {
            _failed = false;
            _cancelled = false;

            if (_view != null) {
                _view.setProgress(e.getValue());
                // The adapter is refreshed only when a view is attached.
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        }
    };

    // important to keep reference
    protected SimpleEvent _allTasksCompletedListener = new SimpleEvent() {
        @Override
        public void performed(Object by) {
            if (_view != null) {
                // Outside global-progress mode, only a presenter whose task equals its own tail()
                // reports completion.
                if (_globalProgress || _task == _task.tail()) {
                    // Only RUNNING moves to ALLCOMPLETED, so a FAILED, CANCELLED or PENDING status
                    // is never overwritten here.
                    if (_status == ITaskView.TaskStatus.RUNNING) {
                        ITaskView.TaskStatus newStatus = ITaskView.TaskStatus.ALLCOMPLETED;
                        _status = newStatus;
                        _view.setStatus(newStatus);
                    }
                }
            }
        }
    };

    // important to keep reference
    protected GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object by, EventArgs<Exception> e) {
            ITaskView.TaskStatus newStatus = ITaskView.TaskStatus.FAILED;
            _status = newStatus;

            if (_view != null) {
                // The message may be null; the view receives it before the FAILED status.
                String msg = e.getValue().getMessage();
                _view.setErrorMessage(msg);
                _view.setStatus(_status);
            }
        }
    };

    // important to keep reference
    protected SimpleEvent _cancelledListener = new SimpleEvent() {
        @Override
        public void performed(Object by) {
            ITaskView.TaskStatus newStatus = ITaskView.TaskStatus.CANCELLED;
            _status = newStatus;

            if (_view != null) {
                _view.setStatus(newStatus);

                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public TaskPresenter() {
    }

    /**
     * These untyped methods delegate to the typed variants.
     */
    public Object getModel() {
        return getModel_2();
    }

    public IView getView() {
        return getView_2();
    }

    public void setModel(Object model) {
        // Unchecked cast: a non-Task model passes here and fails later when used as a Task.
        setModel((Task<?, Progress, ?>) model);
    }

    public void setView(IView view) {
        setView((V) view);
    }

    public Task<?, Progress, ?> getModel_2() {
        return _task;
    }

    public V getView_2() {
        return _view;
    }

    public void setModel(Task<?, Progress, ?> task) {
        // Removing the listeners first stops the old task from driving this presenter's view.
        if (_task != null) {
            _task.removeWeakGlobalProgressListener(_globalProgressListener);
            _task.removeWeakProgressListener(_progressListener);
            _task.removeWeakAllTasksCompleteListener(_allTasksCompletedListener);
            _task.removeWeakStartListener(_startListener);
            _task.removeWeakExceptionListener(_exceptionListener);
            _task.removeWeakCancelListener(_cancelledListener);
        }
        _task = task;

        if (task != null) {
            // Exactly one of the two progress listeners is attached, depending on the mode.
            if (_globalProgress) {
                _task.addWeakGlobalProgressListener(_globalProgressListener);
            } else {
                _task.addWeakProgressListener(_progressListener);
            }

            // Calling setModel again moves the listeners from the old task to the new one.
            _task.addWeakAllTasksCompleteListener(_allTasksCompletedListener);
            _task.addWeakStartListener(_startListener);
            _task.addWeakExceptionListener(_exceptionListener);
            _task.addWeakCancelListener(_cancelledListener);

            if (_view != null) {
                // The view gets the task id only if it was attached before this model.
                _view.setTaskId(_task.getId());
            }
        }
    }

    public void setView(V view) {
        _view = view;

        if (view != null) {
            // The view's cancel action cancels the task with mayInterruptIfRunning true, then
            // detaches itself from the view.
            _view.setCancelListener(new SimpleEvent() {
                @Override
                public void performed(Object by) {
                    if (_task != null) {
                        _task.cancel(true);
                    }
                    _view.setCancelListener(null);
                }
            });

            if (_task != null) {
                AsyncTask.Status status = _task.getStatus();

                // FINISHED maps to COMPLETED, not ALLCOMPLETED, and since that is not RUNNING a
                // later all-tasks-completed event leaves it unchanged.
                if (status == AsyncTask.Status.PENDING) {
                    _status = ITaskView.TaskStatus.PENDING;
                } else if (status == AsyncTask.Status.RUNNING) {
                    _status = ITaskView.TaskStatus.RUNNING;
                } else if (status == AsyncTask.Status.FINISHED) {
                    _status = ITaskView.TaskStatus.COMPLETED;
                }
                _view.setStatus(_status);

                Long newTaskId = _task.getId();
                _view.setTaskId(newTaskId);
            }
        }
    }

    public <Model extends Task<?, Progress, ?>> TaskPresenter(Model task, V view) {
        this(task, view, false);
    }

    /**
     * @param task           task to listen
     * @param view           view to use
     * @param globalProgress true for listening to the global progress, false
     *                       for listening to the task's own progress
     */
    public <Model extends Task<?, Progress, ?>> TaskPresenter(Model task, V view, boolean globalProgress) {
        _globalProgress = globalProgress;

        // The model goes first so that setView can seed the status and task id from the task.
        setModel(task);
        setView(view);
    }

    /**
     * Optional; when it is null, progress and cancel events update only the view.
     */
    public void setAdapter(BaseAdapter adapter) {
        _adapter = adapter;
    }
}
