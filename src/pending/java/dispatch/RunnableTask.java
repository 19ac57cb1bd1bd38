/*
 * Task that wraps a Runnable and runs it, then calls its context's afterTask in a finally block so
 * the hook still fires when the block throws.
 */
package dispatch;

import kotlin.jvm.JvmField;

import kotlinx.coroutines.DebugStringsKt;

public final class RunnableTask extends Task {
    @JvmField
    public final Runnable block;

    public RunnableTask(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        try {
            this.block.run();
        } finally {
            this.taskContext.afterTask();
        }

    }

    @Override
    public String toString() {
        // Debug form: the block's simple class name and hex address, followed by the submission
        // time and the context.
        return "Task[" + DebugStringsKt.getClassSimpleName(this.block) + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
