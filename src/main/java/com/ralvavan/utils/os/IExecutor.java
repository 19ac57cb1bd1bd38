package com.ralvavan.utils.os;

/**
 * Runs posted {@link Task}s, on one thread or on a pool.
 */
public interface IExecutor
{
    void post(Task<?, ?> task);

    /**
     * Drops the tasks not started yet.
     */
    void clear();

    String getExecutorName();

    /**
     * Stops the executor; it takes no task afterwards.
     */
    void terminate();
}
