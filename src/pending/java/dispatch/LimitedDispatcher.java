/*
 * Singleton dispatcher that sends each block to DefaultScheduler with the blocking task context
 * and no tail dispatch, ignoring the coroutine context.
 */
package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class LimitedDispatcher extends CoroutineDispatcher {
  public static final LimitedDispatcher instance =  new LimitedDispatcher();

  private LimitedDispatcher() {
  }

  @Override
  public CoroutineDispatcher limitedParallelism(int parallelism) {
    LimitedDispatcherKt.checkParallelism(parallelism);
    // At or above DispatcherDefaults.MAX_POOL_SIZE the singleton itself is returned; smaller
    // limits get the base class's limited view.
    return parallelism >= DispatcherDefaults.MAX_POOL_SIZE? instance : super.limitedParallelism(parallelism);
  }


  @Override
  public void dispatch(CoroutineContext context, Runnable block) {
    DefaultScheduler.INSTANCE.dispatchInternal(block, DispatcherDefaults.BLOCKING_CONTEXT, false);
  }
}
