/*
 * Supplies a direct executor that runs tasks synchronously on the caller's thread. It also has a
 * factory that wraps a given executor in AccountManager.
 */
package concurrent;

import java.util.concurrent.Executor;

public class Executors {
    public static Executor directExecutor() {
        return DirectExecutor.INSTANCE;
    }

    public static Executor sequentialExecutor(Executor executor) {
        return new AccountManager(executor);
    }

    // Runs each task immediately on the calling thread.
    private enum DirectExecutor implements Executor {
        /**
         * The single constant gives one shared, stateless instance.
         */
        INSTANCE;

        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    }
}
