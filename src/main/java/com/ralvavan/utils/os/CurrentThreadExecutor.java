package com.ralvavan.utils.os;

/**
 * Runs each posted {@link Task} at once on the posting thread.
 */
public class CurrentThreadExecutor implements IExecutor
{
    public static final String NAME = "currentthread_name";

    @Override
    public void post(Task<?, ?> task)
    {
        task.run();
    }

    @Override
    public void clear()
    {
    }

    @Override
    public String getExecutorName()
    {
        return NAME;
    }

    @Override
    public void terminate()
    {
    }
}
