/*
 * Provides the Android executors: a background thread pool sized from the processor count, and one
 * that posts work to the main thread.
 */
package tasks;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class AndroidExecutors {
    private final static AndroidExecutors INSTANCE = new AndroidExecutors();
    private final static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give 5 core threads and a maximum of 9.
     */
    final static int CORE_POOL_SIZE = NUMBER_OF_CORES + 1;
    final static int MAXIMUM_POOL_SIZE = NUMBER_OF_CORES * 2 + 1;

    private final Executor uiThreadExecutor;

    private AndroidExecutors() {
        uiThreadExecutor = new MainThreadExecutor();
    }

    public static ExecutorService newBackgroundExecutor() {
        // Because the LinkedBlockingQueue is unbounded, once all core threads exist, further work
        // waits in the queue instead of starting extra threads.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Core threads also stop after one idle second.
        setAllowCoreTimeout(threadPool, true);
        return threadPool;
    }

    @SuppressLint("NewApi")
    public static void setAllowCoreTimeout(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }

    public static Executor getUiThreadExecutor() {
        return INSTANCE.uiThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // The command always runs later on the main thread, never inline, even when execute is
            // called from the main thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
