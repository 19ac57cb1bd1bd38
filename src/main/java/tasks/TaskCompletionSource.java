package tasks;

/**
 * Owns the single task it creates and is the only way to complete it.
 */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task;

    public TaskCompletionSource() {
        this.task = new Task<>();
    }

    public void cancel() {
        // The plain setters throw IllegalStateException on an already completed task. The try
        // variants return false instead.
        if (!trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    /**
     * Sets the task error.
     */
    public void setError(Exception e) {
        if (!trySetError(e)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }

    /**
     * Sets the task to have the specified result.
     */
    public void setResult(TResult result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    /**
     * Gets the Task associated with this TaskCompletionSource.
     */
    public Task<TResult> getTask() {
        // Always returns the same instance, which starts incomplete.
        return task;
    }

    /**
     * Sets the task to be cancelled.
     */
    public boolean trySetCancelled() {
        return task.trySetCancelled();
    }

    /**
     * Sets the task to have the specified error.
     */
    public boolean trySetError(Exception e) {
        return task.trySetError(e);
    }

    /**
     * Sets the task to have the specified result.
     */
    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }
}
