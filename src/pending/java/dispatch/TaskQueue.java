package dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * Lock-free queue of Task. Passing false selects multi-consumer mode.
 */
public final class TaskQueue extends LockFreeTaskQueue<Task> {
    public TaskQueue() {
        super(false);
    }
}
