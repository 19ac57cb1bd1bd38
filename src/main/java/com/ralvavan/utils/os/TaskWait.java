/*
 * A Task whose caller blocks until run finishes and then gets doInBackground's result; run is
 * overridden, so postExecute and the handler delivery are not used.
 */
package com.ralvavan.utils.os;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

public abstract class TaskWait<T, R> extends Task<T, R>
{
    private R _result;
    
    public TaskWait(T data)
    {
        super(data);
    }

    public R executeOnExecutorWait(IExecutor executor)
    {
        // The lock is held from posting until wait releases it, so the worker's notify cannot
        // arrive before wait.
        synchronized (this)
        {
            try
            {
                executeOnExecutor(executor);
                wait();
            }
            catch (InterruptedException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "TaskWait", "Error : ", e);
            }
        }
        return _result;
    }
    
    @Override
    public void postExecute(R result)
    {
        
    }

    @Override
    public void run()
    {
        try
        {
            if (!isCancelled())
            {
                _result = doInBackground();
            }
        }
        finally
        {
            // Placed in a finally block so the waiter wakes even if doInBackground throws.
            synchronized (this)
            {
                notify();
            }
        }
    }
}
