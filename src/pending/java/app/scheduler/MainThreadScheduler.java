/*
 * Exposes one shared scheduler that posts work to a Handler on the main looper, letting
 * MainThreadHooks wrap both its creation and each lookup.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import androidplugins.MainThreadHooks;
import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * Provides a scheduler that runs work on the Android main thread.
 */
public final class MainThreadScheduler {
    private static final Scheduler mainThreadScheduler =
        MainThreadHooks.initMainThreadScheduler(new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
                return MainThreadHolder.scheduler;
            }
        });

    /**
     * Each call passes the stored scheduler through onMainThreadScheduler and returns whatever
     * that gives back.
     */
    public static Scheduler mainThread() {
        return MainThreadHooks.onMainThreadScheduler(mainThreadScheduler);
    }

    private static final class MainThreadHolder {
        /**
         * The JVM initializes this nested class lazily, so the Handler-backed scheduler is built
         * only when call() first reads this field.
         */
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
