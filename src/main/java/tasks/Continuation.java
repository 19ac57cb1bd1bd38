package tasks;

/**
 * Callback run once the task it is attached to completes. It receives the finished task, not just
 * its result.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Called when a task has completed.
     * <p/>
     * If this throws an exception, the continuation task fails with that exception as its error; a
     * {@link java.util.concurrent.CancellationException} cancels the continuation task instead.
     *
     * @param task the task that is finished
     * @return the optional result that is passed to the next continuation.
     * @throws java.lang.Exception if an error occurred.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
