package tasks;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Process-wide executors, created once when the class is first used.
 */
final class BoltsExecutors {

    private final static BoltsExecutors INSTANCE = new BoltsExecutors();

    private final ExecutorService cachedPool;
    private final ScheduledExecutorService scheduledPool;
    private final Executor immediateExecutor;

    private BoltsExecutors() {
        // On Android the sized pool from AndroidExecutors is used. Elsewhere an unbounded cached
        // pool is used.
        cachedPool = isAndroidRuntime() ? AndroidExecutors.newBackgroundExecutor() : Executors.newCachedThreadPool();
        scheduledPool = Executors.newSingleThreadScheduledExecutor();
        immediateExecutor = new ImmediateExecutor();
    }

    /**
     * Checks whether this is running on an Android runtime.
     */
    private static boolean isAndroidRuntime() {
        // A missing property counts as not running on Android.
        final String name = System.getProperty("java.runtime.name");
        if (name == null) {
            return false;
        }
        return name.toLowerCase(Locale.US).contains("android");
    }

    /**
     * An {@link java.util.concurrent.Executor} that runs tasks immediately until the default depth of 15 is reached. This is to ensure that we can keep
     * ordering when we chain many continuations and still avoid StackOverflow exceptions from too many immediate continuations.
     */
    private static class ImmediateExecutor implements Executor {
        // Store how "deep" our continuation stack is on each thread.
        private ThreadLocal<Integer> executionDepth = new ThreadLocal<>();

        /**
         * Up to 15 nested executions run inline on one thread. The 16th goes to the background
         * executor.
         */
        public static final int MAX_DEPTH = 15;

        private int decrementDepth() {
            Integer depth = executionDepth.get();
            if (depth == null) {
                depth = 0;
            }
            // Counts the depth down and removes the thread-local at 0, so an idle thread keeps no
            // entry.
            --depth;
            if (depth == 0) {
                executionDepth.remove();
            } else {
                executionDepth.set(depth);
            }

            return depth;
        }

        private int incrementDepth() {
            Integer depth = executionDepth.get();
            if (depth == null) {
                depth = 0;
            }
            ++depth;
            executionDepth.set(depth);

            return depth;
        }

        @Override
        public void execute(Runnable command) {
            // The depth is counted up before running, so commands that run nested on the same
            // thread see the higher depth.
            int depth = incrementDepth();
            try {
                if (depth <= MAX_DEPTH) {
                    command.run();
                } else {
                    getBackgroundExecutor().execute(command);
                }
            } finally {
                // Runs in finally so that a throwing command still restores the depth.
                decrementDepth();
            }
        }
    }

    public static ExecutorService getBackgroundExecutor() {
        return INSTANCE.cachedPool;
    }

    static Executor getImmediateExecutor() {
        return INSTANCE.immediateExecutor;
    }
}
