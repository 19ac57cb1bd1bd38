/*
 * Base for a unit of background work: doInBackground runs on an executor thread, then postExecute
 * or onCancelled is delivered through the handler created in the constructor. Tasks start on one
 * shared static executor unless given another. Status moves from PENDING to RUNNING to FINISHED,
 * and back to PENDING when a cancel is seen.
 */
package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.SafeHandler;

public abstract class Task<T, R> implements Runnable
{
    protected T _data;
    protected IExecutor _executor = sDefaultExecutor;
    public static final IExecutor sDefaultExecutor = new MultipleThreadExecutor("sDefaultExecutor");

    public enum TaskStatus
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Posts this task to whatever _executor holds when the delayed post fires.
     */
    private final Runnable _executeRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            _executor.post(Task.this);
        }
    };


    protected TaskStatus _status;

    protected Handler _handler;
    protected volatile boolean _isCanceled;

    public abstract R doInBackground();

    public abstract void postExecute(R result);

    public void onCancelled()
    {
    }

    public Task(T data)
    {
        _handler = SafeHandler.getInstance().createHandler();
        _isCanceled = false;

        _data = data;
        setStatus(TaskStatus.PENDING);
    }

    private synchronized void setStatus(TaskStatus status)
    {
        this._status = status;
    }

    public synchronized TaskStatus getStatus()
    {
        return this._status;
    }

    public synchronized boolean isCancelled()
    {
        return _isCanceled;
    }

    /**
     * A task not yet running gets onCancelled at once on the caller's thread; a running one sees
     * the flag when doInBackground returns.
     */
    public synchronized void cancel()
    {
        _isCanceled = true;
        if (getStatus() != TaskStatus.RUNNING)
        {
            onCancelled();
            setStatus(TaskStatus.PENDING);
        }
    }

    /**
     * Stops and clears the task's current executor, which may be the shared default used by every
     * other task.
     */
    public void cancelAll()
    {
        cancel();

        _executor.terminate();
        _executor.clear();
    }

    public void execute()
    {
        _executor.post(this);
    }

    public void executeOnExecutor(IExecutor executor)
    {
        if (_executor != executor)
            _executor = executor;
        _executor.post(this);
    }

    public void executeOnExecutor(IExecutor executor, int delayInMilliseconds)
    {
        if (_executor != executor)
            _executor = executor;

        // The delay is counted on the handler's thread, after which _executeRunnable hands the
        // task to the executor.
        _handler.postDelayed(_executeRunnable, delayInMilliseconds);
    }

    public T getData()
    {
        return _data;
    }

    @Override
    public void run()
    {
        setStatus(TaskStatus.RUNNING);
        // A task cancelled before it starts skips doInBackground and carries a null result.
        final R result = !isCancelled() ? doInBackground() : null;

        // Off the main looper thread the outcome is posted through _handler; on the main thread it
        // is delivered inline.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            _handler.post(new Runnable()
            {
                public void run()
                {
                    if (!isCancelled())
                    {
                        setStatus(TaskStatus.FINISHED);
                        postExecute(result);
                    }
                    else
                    {
                        setStatus(TaskStatus.PENDING);
                        onCancelled();
                    }
                }
            });
        }
        else
        {
            if (!isCancelled())
            {
                setStatus(TaskStatus.FINISHED);
                postExecute(result);
            }
            else
            {
                setStatus(TaskStatus.PENDING);
                onCancelled();
            }
        }
    }
}
