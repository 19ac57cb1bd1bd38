package tasks;

import bolts.CancellationToken;
import bolts.ExecutorException;
import bolts.UnobservedTaskException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * A result holder that completes once, with a result, an error or cancellation. The completed,
 * cancelled, error and result fields change only under lock.
 */
public class Task<TResult> {
    /**
     * An {@link java.util.concurrent.Executor} that executes tasks in parallel.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = BoltsExecutors.getBackgroundExecutor();
    /**
     * An {@link java.util.concurrent.Executor} that executes tasks immediately.
     */
    private static final Executor IMMEDIATE_EXECUTOR = BoltsExecutors.getImmediateExecutor();
    public static final Executor UI_THREAD_EXECUTOR = AndroidExecutors.getUiThreadExecutor();

    /**
     * Guards the state of this task.
     */
    private final Object lock = new Object();

    private boolean cancelled;
    private boolean completed;
    private Exception error;
    private TResult result;
    /**
     * Pending continuations. The list is set to null once they have run; after that,
     * continueWithExecutor no longer adds to it because completed is true.
     */
    private List<Continuation<TResult, Void>> continuations = new ArrayList<>();
    private static volatile UnobservedExceptionHandler unobservedExceptionHandler;
    /**
     * Shared, already completed instances. forResult hands these out, so identical null or Boolean
     * results return the same task.
     */
    private static Task<?> NULL_TASK = new Task(null);
    private static Task<Boolean> TRUE_TASK = new Task<>(Boolean.TRUE);
    private static Task<Boolean> FALSE_TASK = new Task<>(Boolean.FALSE);
    private static Task<?> CANCELLED_TASK = new Task(true);
    private UnobservedErrorNotifier unobservedErrorNotifier;

    /**
     * This will only be accessed inside the lock.
     */
    private boolean errorObserved;

    /**
     * Creates an incomplete task. Only a TaskCompletionSource completes it.
     */
    Task() {
    }

    public interface UnobservedExceptionHandler {
        void unobservedExceptionThrown(Task<?> task, UnobservedTaskException tException);
    }

    public static <TResult> Task<TResult> callWithToken(final Callable<TResult> callable, Executor executor,
                                                         CancellationToken sourceSeedProvider) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        try {
            // Any exception thrown by the callable fails the task, except CancellationException,
            // which cancels it instead.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TResult result = callable.call();
                        source.setResult(result);
                    } catch (CancellationException e) {
                        source.cancel();
                    } catch (Exception e) {
                        source.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            // When the executor refuses the work (for example after shutdown), the task fails with
            // an ExecutorException wrapping the cause.
            source.setError(new ExecutorException(e));
        }
        return source.getTask();
    }

    private static <TContinuationResult, TResult> void runContinuation(
            final TaskCompletionSource<TContinuationResult> source,
            final Continuation<TResult, TContinuationResult> continuation, final Task<TResult> task, Executor executor,
            CancellationToken sourceSeedProvider) {
        try {
            // The continuation runs on the given executor. Its outcome completes source in the
            // same way call() completes its task.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TContinuationResult result = continuation.then(task);
                        source.setResult(result);
                    } catch (CancellationException e) {
                        source.cancel();
                    } catch (Exception e) {
                        source.setError(e);
                    }
                }
            });
        } catch (Exception e) {
            source.setError(new ExecutorException(e));
        }
    }

    /**
     * Creates a task that is faulted with an exception.
     */
    public static <TResult> Task<TResult> forError(Exception error) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        // Fails the task immediately. A registered unobserved-exception handler may later be told
        // about it if nobody reads the error.
        tcs.setError(error);
        return tcs.getTask();
    }

    /**
     * Creates a completed task with the given value.
     */
    public static <TResult> Task<TResult> forResult(TResult value) {
        // Null and Boolean values return shared singletons. Any other value gets a new task.
        if (value == null) {
            return (Task<TResult>) NULL_TASK;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? (Task<TResult>) TRUE_TASK : (Task<TResult>) FALSE_TASK;
        }

        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
        tcs.setResult(value);
        return tcs.getTask();
    }

    /**
     * Runs all the continuations synchronously.
     */
    private void runContinuations() {
        // Runs on the thread that completes the task, while still holding lock. A continuation
        // that throws propagates to the completing caller.
        synchronized (lock) {
            for (Continuation<TResult, Void> continuation : continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // Checked exceptions are wrapped in an unchecked one, because this method
                    // declares no throws.
                    throw new RuntimeException(e);
                }
            }
            continuations = null;
        }
    }


    public <TContinuationResult> Task<TContinuationResult> continueWithExecutor(final Continuation<TResult, TContinuationResult> continuation, final Executor executor, final CancellationToken sourceSeedProvider) {
        boolean completed;
        final TaskCompletionSource<TContinuationResult> source = new TaskCompletionSource<>();
        // The completion check and the registration happen under one lock. This way a task
        // completing in between cannot skip the continuation.
        synchronized (lock) {
            completed = this.isCompleted();
            if (!completed) {
                this.continuations.add(new Continuation<TResult, Void>() {

                    @Override
                    public Void then(Task<TResult> task) {
                        // A deferred continuation is passed a null sourceSeedProvider. The
                        // immediate path passes the caller's value.
                        runContinuation(source, continuation, task, executor, null);
                        return null;
                    }
                });
            }
        }

        // Runs outside the lock when the task is already complete.
        if (completed) {
            runContinuation(source, continuation, this, executor, sourceSeedProvider);
        }
        return source.getTask();
    }

    /**
     * Returns the error (if any) for the faulted task.
     *
     * @return the exception, or null if no error was set
     */
    public Exception getError() {
        synchronized (lock) {
            // Reading a non-null error marks it observed and detaches the notifier, so no
            // unobserved report is made.
            if (error != null) {
                errorObserved = true;
                if (unobservedErrorNotifier != null) {
                    unobservedErrorNotifier.detach();
                    unobservedErrorNotifier = null;
                }
            }
            return error;
        }
    }

    /**
     * Returns the result of the task, if it has completed. If the task has not yet completed, was cancelled or faulted, it will return null.
     * This method returns immediately without blocking. To wait for the task to be completed, use #continueWith(Continuation).
     *
     * @return The result, or null if none was set.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * Returns whether the task has been cancelled..
     *
     * @return true if the task has been cancelled
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    /**
     * Returns whether the task has been completed.
     *
     * @return true if the task has completed, whether due to success, failure, or cancellation.
     */
    public boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Returns whether the task has faulted.
     *
     * @return true if the task has an error.
     */
    public boolean isFaulted() {
        synchronized (lock) {
            // Goes through getError, so checking isFaulted also counts as observing the error.
            return getError() != null;
        }
    }

    /**
     * Sets the cancelled flag on the task if the Task hasn't been completed yet.
     *
     * @return true if the task was cancelled by this call
     */
    boolean trySetCancelled() {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            // Marks the task completed before running continuations, so they see a finished task.
            completed = true;
            cancelled = true;
            // Wakes any threads waiting on lock.
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }


    /**
     * Sets the error on a task if it hasn't been completed yet.
     *
     * @param error Error to set
     * @return True if the error was set, false otherwise.
     */
    boolean trySetError(final Exception error) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.error = error;
            // Continuations that call getError set this flag back to true. Only an error nobody
            // read gets a notifier, and only while a handler is installed.
            errorObserved = false;

            lock.notifyAll();
            runContinuations();
            if (!errorObserved) {
                if (getUnobservedExceptionHandler() != null) {
                    unobservedErrorNotifier = new UnobservedErrorNotifier(this);
                }
            }

            return true;
        }
    }

    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return unobservedExceptionHandler;
    }


    /**
     * Sets the result of a task if it hasn't been completed yet.
     *
     * @param result The result.
     * @return True if the result was set, false otherwise.
     */
    boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }


    /**
     * Creates a completed task with the given value.
     */
    private Task(TResult result) {
        // Used only for the static completed instances, so the task is already complete when
        // construction returns.
        trySetResult(result);
    }

    /**
     * Creates a completed task:
     * <ul>
     * <li>cancelled if cancelled is true
     * <li>with a null result if cancelled is false
     * </ul>
     */
    private Task(boolean cancelled) {
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * Runs callable on executor and returns a task that completes with its outcome.
     */
    public static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor) {
        return callWithToken(callable, executor, null);
    }

    /**
     * Adds a continuation that runs on the immediate executor, returning a new task that completes after the continuation has finished running.
     *
     * @param continuation Continuation to be run
     * @return A task that is completed after continuation has run.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(final Continuation<TResult, TContinuationResult> continuation) {
        // Runs inline on the completing thread until the nesting depth limit is reached.
        return continueWithExecutor(continuation, IMMEDIATE_EXECUTOR, null);
    }

}
