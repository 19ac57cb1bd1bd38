/*
 * Runs posted tasks one at a time. post either starts a task at once or queues it, and each task's
 * completion, cancellation, exception and pause events drive executeNextTask to start the next
 * pending one. Three collections hold the shared state: _tasks has every unfinished task,
 * _pendingTasks has the waiting tasks in start order, and _runningTasks has the one being run. The
 * queues are changed inside synchronized(this) except in putFirst. Tasks are tracked by their
 * head(), since an event may come from any task in a linked chain. Observers hear of each addition
 * and removal, and of _tasks becoming empty.
 */
package com.ralvavan.tasks;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.events.WeakListener;
import app.events.WeakListeners;

/**
 * Task Manager will handle the smooth execution and
 * continuous execution of tasks.
 *
 */
public class TasksManager
{
    /**
     * Shared by every instance: it calls a no-argument listener with the manager as sender, and
     * fireAllTasksCompleted uses it.
     */
    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>()
    {
        @Override
        public void process(Object sender, SimpleEvent event, Object args)
        {
            event.performed(sender);
        }
    };

    /**
     * Passes the (change type, task) pair built in fireListChanged on to each list-change
     * listener.
     */
    private FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>> _fireListChangedListener = new FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>>()
    {
        @Override
        public void process(Object sender, GenericEvent2<ChangeType, Task<?, ?, ?>> event, EventArgs2<ChangeType, Task<?, ?, ?>> args)
        {
            event.performed(sender, args);
        }
    };

    /**
     * Holds every posted task that has not finished, failed or been cancelled. A paused task stays
     * here, so fireAllTasksCompleted finds the queue empty only after the last task ends.
     */
    private ConcurrentLinkedQueue<Task<?, ?, ?>> _tasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();
    /**
     * Holds waiting tasks in start order; index 0 runs next.
     */
    private List<Task<?, ?, ?>> _pendingTasks = new ArrayList<>();
    /**
     * Holds the task now executing. post treats an empty queue as nothing running and starts the
     * new task at once.
     */
    private ConcurrentLinkedQueue<Task<?, ?, ?>> _runningTasks = new ConcurrentLinkedQueue<Task<?, ?, ?>>();
    private EventListenerList _tasksListChangedEventListeners = new EventListenerList();
    private EventListenerList _allTasksCompletedEventListeners = new EventListenerList();
    /**
     * When a task's linked chain pauses, its head goes back into the pending list rather than
     * being dropped, and the next task starts.
     */
    private SimpleEvent _linkedTaskPausedListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            executeNextTask(task, true);
        }
    };

    /**
     * Done for every posted task and undone in removeListeners once the task completes, fails or
     * is cancelled.
     */
    private void bindListeners(Task<?, ?, ?> task)
    {
        task.addWeakAllTasksCompleteListener(_completeListener);
        task.addWeakCancelListener(_cancelledListener);
        task.addWeakExceptionListener(_exceptionListener);
        task.addWeakLinkedTasksPausedListener(_linkedTaskPausedListener);
    }

    /**
     * Frees the running slot and starts the next pending task. With paused true, the task goes
     * back in at index 1 (index 0 if the list is empty) before index 0 is taken. Pending [B, C]
     * with A paused becomes [B, A, C], so B starts and A runs right after; with nothing pending, A
     * itself restarts. With paused false, the task leaves _tasks and REMOVED is fired after the
     * lock is released. A paused task fires no list change.
     */
    private void executeNextTask(Task<?, ?, ?> task, boolean paused)
    {
        Task<?, ?, ?> peek = null;
        synchronized (this)
        {
            _runningTasks.remove(task);
            // add paused task on the top of the pending tasks.
            if (paused)
            {
                _pendingTasks.add(Math.min(_pendingTasks.size(), 1), task);
            }
            if (_pendingTasks.size() > 0)
                peek = _pendingTasks.remove(0);

            if (peek != null)
            {
                _runningTasks.add(peek);
                // A task cancelled while it was pending goes down the non-paused path, which drops
                // it and moves on. This recurses until a live task starts or the list runs dry.
                if (!peek.isCancelled())
                    peek.execute();
                else
                    executeNextTask(peek);
            }

            if (!paused)
            {
                _tasks.remove(task);
                // Fires only if _tasks is now empty.
                fireAllTasksCompleted();
            }
        }

        if (!paused)
            fireListChanged(ChangeType.REMOVED, task);
    }

    private void fireListChanged(ChangeType type, Task<?, ?, ?> task)
    {
        EventArgs2<ChangeType, Task<?, ?, ?>> args = new EventArgs2<ChangeType, Task<?, ?, ?>>(type, task);
        WeakListeners.fireWithArgs(this, _tasksListChangedEventListeners, _fireListChangedListener, args);
    }

    GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>()
    {
        @Override
        public void performed(Object sender, EventArgs<Exception> args)
        {
            // A failed task takes the same path as a completed one: it is finished and the queue
            // moves on.
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            executeNextTask(task);
            removeListeners(task);
        }
    };

    SimpleEvent _cancelledListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            // A running task that is cancelled frees the slot for the next one; a pending one is
            // only taken out of the queues.
            if (_runningTasks.contains(task))
                executeNextTask(task);
            else
                remove(task);

            removeListeners(task);
        }
    };

    SimpleEvent _completeListener = new SimpleEvent()
    {
        @Override
        public void performed(Object sender)
        {
            Task<?, ?, ?> task = ((Task<?, ?, ?>) sender).head();
            executeNextTask(task);
            removeListeners(task);
        }
    };

    private void removeListeners(Task<?, ?, ?> task)
    {
        // remove the listeners added in bindListeners
        task.removeWeakAllTasksCompleteListener(_completeListener);
        task.removeWeakCancelListener(_cancelledListener);
        task.removeWeakExceptionListener(_exceptionListener);
        task.removeWeakLinkedTasksPausedListener(_linkedTaskPausedListener);
    }

    // ============================================================
    //
    // Public API
    //
    // ============================================================

    /**
     * Queue the task; it is launched at once when no task is running.
     */
    public <Result> void post(Task<?, ?, Result> task)
    {
        // Duplicates are found by equality against unfinished tasks, so a task may be posted again
        // once it has left _tasks.
        if (_tasks.contains(task))
            throw new IllegalArgumentException("Task already present in tasks queue");

        // Listeners are bound and ADDED is fired before the task can start. Observers that attach
        // their own listeners on ADDED therefore see its events from the first.
        bindListeners(task);

        // fire updated on the list.
        fireListChanged(ChangeType.ADDED, task);

        synchronized (this)
        {
            // The running task is read and the queues updated under one lock, so two posts cannot
            // both start a task.
            Task<?, ?, ?> running = _runningTasks.peek();
            _tasks.add(task);
            if (running == null)
            {
                _runningTasks.add(task);
                task.execute();
            }
            else
            {
                _pendingTasks.add(task);
            }
        }
    }

    /**
     * Moves a waiting task to the front of the pending list and pauses the running task. Once that
     * task reports its pause through _linkedTaskPausedListener, executeNextTask puts it second and
     * starts index 0. Does nothing unless the task's head is pending.
     */
    public void putFirst(Task<?, ?, ?> task)
    {
        if (_pendingTasks.contains(task.head()))
        {
            // Pause the running task, and put this task first in the pending queue.
            Task<?, ?, ?> running = _runningTasks.peek();
            running.pauseProcessing();

            _pendingTasks.remove(task.head());
            _pendingTasks.add(0, task.head());
        }
    }

    /**
     * Remove the head of the given task from every queue.
     */
    public void remove(Task<?, ?, ?> task)
    {
        // Removes the head whichever task of the chain is passed. The list-change and completion
        // notices are sent after the lock is released.
        synchronized (this)
        {
            _tasks.remove(task.head());
            _pendingTasks.remove(task.head());
            _runningTasks.remove(task.head());
        }

        fireListChanged(ChangeType.REMOVED, task.head());
        fireAllTasksCompleted();
    }

    /**
     * Cancel all the remaining tasks.
     */
    public void cancelAllTask()
    {
        // Each unfinished task gets cancel(true). The concurrent queue's iterator tolerates
        // removals made by cancel listeners during the loop, and the clear afterwards leaves
        // _tasks empty either way.
        for (Task<?, ?, ?> task : _tasks)
        {
            task.cancel(true);
        }
        _tasks.clear();
    }

    /**
     * Add a listener that will be notified when all tasks are completed.
     *
     */
    public void addWeakAllTasksCompletedListener(SimpleEvent listenerToAdd)
    {
        // Listeners are stored under the WeakListener key and called with the manager as sender
        // when _tasks becomes empty.
        _allTasksCompletedEventListeners.add(WeakListener.class, WeakListeners.wrap(listenerToAdd));
    }

    /**
     * Add a listener that will be notified when the internal task list change.
     */
    public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> listenerToAdd)
    {
        _tasksListChangedEventListeners.add(WeakListener.class, WeakListeners.wrap(listenerToAdd));
    }

    public ConcurrentLinkedQueue<Task<?, ?, ?>> getTasks()
    {
        // Returns the live queue, so callers see later additions and removals.
        return _tasks;
    }

    /**
     * Returns the task corresponding to the given id.
     */
    public Task<?, ?, ?> find(Long id)
    {
        // Searches each task's linked chain in queue order and returns the first task whose id
        // equals id, or null if none match.
        Task<?, ?, ?> retour = null;
        for (Task<?, ?, ?> t : _tasks)
        {
            retour = find(t, id);
            if (retour != null)
                break;
        }
        return retour;
    }

    private Task<?, ?, ?> find(Task<?, ?, ?> task, Long id)
    {
        if (task.getId().equals(id))
            return task;

        // Walks down the chain through getLinkedTask, one recursive call per link.
        Task<?, ?, ?> linkedTask = task.getLinkedTask();
        if (linkedTask != null)
            return find(linkedTask, id);
        return null;
    }

    protected void fireAllTasksCompleted()
    {
        // Checked after each removal, so listeners can be told more than once, for example when
        // remove is called after the queue has already emptied.
        if (_tasks.size() == 0)
        {
            WeakListeners.fireNoArgs(this, _allTasksCompletedEventListeners, fireSimpleListener);
        }
    }

    public Iterator<Task<?, ?, ?>> iterator()
    {
        return _tasks.iterator();
    }

    // ====================================================================
    //
    // PARALLEL MODE STUFF
    //
    // ====================================================================

	private class TaskManagement
	{
        boolean _parallel = false;
	}

	private void executeNextTask(Task<?, ?, ?> task)
    {
        // This is the non-paused form: the task counts as finished and leaves _tasks.
        executeNextTask(task, false);
    }
}
