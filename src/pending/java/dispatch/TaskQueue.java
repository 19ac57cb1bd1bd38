package dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * Lock-free queue of Task2. Passing false selects multi-consumer mode.
 */
public final class TaskQueue extends LockFreeTaskQueue<Task2> {
    public TaskQueue() {
        super(false);
    }
}
