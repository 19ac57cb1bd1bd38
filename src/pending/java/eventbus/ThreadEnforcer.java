/*
 * Guards event bus access by thread. NO_OP accepts every thread, and MAIN_THREAD throws
 * IllegalStateException unless the caller's Looper is the main Looper.
 */
package eventbus;

import android.os.Looper;

/**
 * 检查事件总线被访问时所在的线程
 *
 * {@link #NO_OP} 不检查线程，允许在任何线程访问
 * {@link #MAIN_THREAD} 要求在主线程(例如Android的UI线程)访问
 *
 */
public interface ThreadEnforcer {

    ThreadEnforcer NO_OP = new ThreadEnforcer() {
        @Override
        public void checkThread(EventBus eventBus) {
            // NO-OP
        }
    };
    //主线程
    ThreadEnforcer MAIN_THREAD = new ThreadEnforcer() {
        @Override
        public void checkThread(EventBus eventBus) {
            //如果不在主线程里面运行，抛出异常
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The message names the bus and the calling thread's Looper, which is null on
                // threads without one.
                throw new IllegalStateException("Event bus " + eventBus
                        + " accessed from non-main thread " + Looper.myLooper());
            }
        }
    };

    void checkThread(EventBus eventBus);

}
