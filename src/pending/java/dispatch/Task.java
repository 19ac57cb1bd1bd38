/*
 * Base for schedulable Runnables that carry a submission time and a TaskContext; the no-argument
 * constructor uses time 0 and the non-blocking context.
 */
package dispatch;

import kotlin.jvm.JvmField;

public abstract class Task implements Runnable {
    @JvmField
    public long submissionTime;
    @JvmField
    public TaskContext taskContext;

    public Task(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }

    public Task() {
        this(0, DispatcherDefaults.NON_BLOCKING_CONTEXT);
    }
}
