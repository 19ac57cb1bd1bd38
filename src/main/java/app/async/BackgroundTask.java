/*
 * Runs work at most once, tracking its state in an atomic integer: 0 idle, 1 running, 2 cancelled,
 * 3 succeeded, 4 failed. Run and cancel race to move the state out of 0, so only one of them
 * proceeds.
 */
package app.async;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class to perform a background task with error handling.
 */
public abstract class BackgroundTask<T> implements Runnable
{
    protected final AtomicInteger state = new AtomicInteger( 0 );

    protected abstract T compute() throws Exception;

    protected abstract void onSuccess(T result);

    protected abstract void onError(Exception e);

    protected abstract void onCancelled();

    protected abstract void onComplete(T result);

    @Override
    public final void run()
    {
        if (!state.compareAndSet( 0,1 )) {
            return;
        } // if we are cancelled or already started, we stop here

        T result;
        try {
            result = compute();

        } catch (Exception e) {
            state.set( 4 );
            onError( e );
            return;
        }
        state.set( 3 );
        try {
            onSuccess( result );

        } finally {
            // onComplete runs even if onSuccess throws, but it is never reached when compute
            // fails.
            onComplete( result );
        }
    }

    public void cancel()
    {
        if (state.compareAndSet( 0,2 )) {
            onCancelled();
        }
    }
}
