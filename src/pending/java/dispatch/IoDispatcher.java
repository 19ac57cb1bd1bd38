/*
 * Singleton coroutine dispatcher named Dispatchers.IO that also acts as its own Executor. Every
 * dispatch, including execute with an empty context, goes to a parallelism-limited view of
 * LimitedDispatcher that is built once in the static initializer. close always throws.
 */
package dispatch;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor {
  public static final IoDispatcher instance;
  private static final CoroutineDispatcher dispatcher;

  static {
    IoDispatcher o = new IoDispatcher();
    instance = o;
    // Parallelism comes from a system property, defaulting to at least 64 or the processor count
    CoroutineDispatcher limited =  LimitedDispatcher.instance.limitedParallelism(SystemPropsKt.systemProp$default("kotlinx.coroutines.io.parallelism", RangesKt.coerceAtLeast(64, SystemPropsKt.getAVAILABLE_PROCESSORS()), 0, 0, 12, null));
    // The limit is resolved through LimitedDispatcher.limitedParallelism, which returns
    // LimitedDispatcher itself once the value reaches DispatcherDefaults.MAX_POOL_SIZE.
    dispatcher = limited;
  }

  private IoDispatcher() {
  }

  @Override
  public Executor getExecutor() {
    return this;
  }

  @Override
  public void dispatch(CoroutineContext context, Runnable block) {
    dispatcher.dispatch(context, block);
  }

  @Override
  public void close() {
    throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
  }

  @Override
  public void execute(Runnable runnable) {
    // A plain Runnable has no coroutine context, so EmptyCoroutineContext is passed.
    this.dispatch(EmptyCoroutineContext.INSTANCE, runnable);
  }

  @Override
  public String toString() {
    return "Dispatchers.IO";
  }
}
