/*
 * Coroutine dispatcher backed by one CoroutineScheduler, built in the constructor from core size,
 * max size, idle time and name; that scheduler also serves as its Executor. dispatch ignores the
 * coroutine context and uses the scheduler's defaults. dispatchInternal lets callers pass a
 * TaskContext and a tail-dispatch flag.
 */
package dispatch;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public class ThreadPoolDispatcher extends ExecutorCoroutineDispatcher {
    private final int coreSize;
    private final String schedulerName;
    private final long idleTime;
    private final int maxSize;
    private CoroutineScheduler scheduler;

    public ThreadPoolDispatcher(int coreSize, int maxSize, long idleTime, String schedulerName) {
        this.coreSize = coreSize;
        this.maxSize = maxSize;
        this.idleTime = idleTime;
        this.schedulerName = schedulerName;
        // Every field must be assigned before this call, because createScheduler reads them.
        this.scheduler = this.createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.coreSize, this.maxSize, this.idleTime, this.schedulerName);
    }

    @Override
    public Executor getExecutor() {
        return this.scheduler;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
         // Default task context and no tail dispatch
         CoroutineScheduler.dispatch$default(this.scheduler, block, null, false, 6, null);
    }

    public final void dispatchInternal(Runnable block, TaskContext context, boolean tailDispatch) {
        this.scheduler.dispatch(block, context, tailDispatch);
    }
}
