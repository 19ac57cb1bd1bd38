package dispatch;

import kotlin.jvm.JvmField;

/**
 * Runnable that carries its submission time and task context. Both fields stay mutable.
 */
public abstract class Task2 implements Runnable {
    @JvmField
    public long submissionTime;
    @JvmField
    public TaskContext taskContext;

    public Task2(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }

    public Task2() {
        this(0, DispatcherDefaults.NON_BLOCKING_CONTEXT);
    }
}
