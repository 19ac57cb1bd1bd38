/*
 * Runs tasks one at a time, in posting order, on this single thread, which drains an unbounded
 * queue. The thread starts lazily on the first post, at one below normal priority. terminate sets
 * a flag and queues an EndTask so that a worker blocked in take wakes and the loop can see the
 * flag.
 */
package com.ralvavan.utils.os;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleThreadExecutor extends Thread implements IExecutor
{
	private static final String LOG_TAG = "SingleThreadExecutor";

    /**
     * Does nothing; it exists only as a queue entry that wakes the blocked worker.
     */
    private class EndTask extends Task<Object, Object>
    {

        public EndTask(Object data)
        {
            super(data);
        }

        @Override
        public void postExecute(Object result)
        {
        }

        @Override
        public Object doInBackground()
        {
            return null;
        }
    }

    public static final String NAME = "singlethread_name";

    LinkedBlockingQueue<Task<?, ?>> _blockingTileQueue;
    AtomicBoolean _terminated;

    public SingleThreadExecutor()
    {
        this(NAME);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public SingleThreadExecutor(String name)
    {
        _blockingTileQueue = new LinkedBlockingQueue<Task<?, ?>>();
        _terminated = new AtomicBoolean(false);
        setName(name);
    }

    @Override
    public synchronized void post(Task<?, ?> task)
    {
        try
        {
            // post is synchronized, so two first posts cannot both call start. Starting a thread
            // that has already ended throws; the catch logs this, and that task is not queued.
            if (!isAlive())
            {
                // Prioritize the background queue below the main thread and
                // launch the thread.
                this.setPriority(NORM_PRIORITY - 1);
                start();
            }

            // LinkedBlockingQueue rejects null, so a null post becomes an EndTask.
            if (task == null)
                task = new EndTask(null);

            this._blockingTileQueue.add(task);
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
    }

    @Override
    public synchronized void clear()
    {
        _blockingTileQueue.clear();

    }

    /**
     * Returns 1 if an equal task was still queued and removed, else 0; a task already taken by the
     * worker is not affected.
     */
    public int removeTask(Task<?, ?> task)
    {
        final int previousSize = _blockingTileQueue.size();
        _blockingTileQueue.remove(task);
        final int newSize = _blockingTileQueue.size();

        return previousSize - newSize;
    }

    public int removeTasks(List<Task<?, ?>> tasks)
    {
        final int previousSize = _blockingTileQueue.size();
        _blockingTileQueue.removeAll(tasks);
        final int newSize = _blockingTileQueue.size();

        return previousSize - newSize;
    }

    @Override
    public void run()
    {
        super.run();

        // The flag is checked only between tasks. With A and B queued when terminate is called, at
        // most A finishes and then the loop exits, leaving B and the EndTask in the queue.
        while (!_terminated.get() && !Thread.currentThread().isInterrupted())
        {
            try
            {
                // Get first task
                Task<?, ?> task = _blockingTileQueue.take();

                // Launch task
                if (task != null)
                    task.run();
            }
            catch (Exception e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    @Override
    public String getExecutorName()
    {
        return getName();
    }

    @Override
    public void terminate()
    {
        _terminated.set(true);
        post(null);
    }

    public Iterator<Task<?, ?>> iterator()
    {
        return _blockingTileQueue.iterator();
    }

    public Iterable<Task<?, ?>> iterable()
    {
        return _blockingTileQueue;
    }
}
