/*
 * Wraps a FutureTask built either from a Callable or from a Runnable with a fixed result, and
 * forwards run, cancel, get and the status checks to it. The ScheduledFuture methods compareTo and
 * getDelay throw UnsupportedOperationException, so instances cannot be ordered or asked for their
 * delay.
 */
package app.async;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HandlerFuture<V> implements RunnableFuture<V>, ScheduledFuture<V>
{
    private final Handler handler;
    private final FutureTask<V> task;

    public HandlerFuture(Handler handler, Callable<V> callable)
    {
        this.handler = handler;
        task = new FutureTask<V>( callable );
    }

    /**
     * In this form, get returns the given result once the runnable finishes, or null if null was
     * passed.
     */
    public HandlerFuture(Handler handler, Runnable runnable, V result)
    {
        this.handler = handler;
        task = new FutureTask<V>( runnable, result );
    }

    /**
     * Putting this future in a delay-ordered queue fails on the first comparison.
     */
    @Override
    public int compareTo(Delayed delayed)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean cancel(boolean b)
    {
        return task.cancel( b );
    }

    @Override
    public V get() throws InterruptedException, ExecutionException
    {
        return task.get();
    }

    @Override
    public V get(long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return task.get( l,timeUnit );
    }

    @Override
    public long getDelay(TimeUnit unit)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCancelled()
    {
        return task.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return task.isDone();
    }

    /**
     * A second run does nothing, because FutureTask only runs its work while it is still new.
     */
    @Override
    public void run()
    {
        task.run();
    }
}
