package app.debug;

/**
 * Debugging hooks forwarded to an optional delegate
 */
public final class DebugHooks {

    /**
     * Volatile so a delegate set on one thread is seen by others; each method reads it once into a
     * local so a concurrent change cannot make it null between the check and the call.
     */
    private static volatile Delegate delegate;

    /**
     * Delegate used in order to process the actions done by debug hooks
     */
    public interface Delegate {

        /**
         * To wrap a Runnable before running it
         */
        Runnable wrapRunnable(Runnable runnable, String id);

        /**
         * Just to know if the delegate should be used to process or not the actions
         */
        boolean isEnabled();

        /**
         * To simply report an error. To use in catch for example
         */
        void reportError(Object context, Throwable throwable);

        /**
         * To get a generic stored value from the delegate. Value is retrieved by a key
         */
        Object getValue(String key);

        /**
         * To get a stored value from the delegate for a key and a context instance
         */
        Object getValueFor(Object context, String key);

        /**
         * To release the given object from any processed actions
         */
        void release(Object context);
    }

    /**
     * Wraps the given runnable through the delegate, or returns the runnable instance given when there is no delegate
     */
    public static Runnable wrapRunnable(Runnable runnable, String runnableId) {
        Delegate usedDelegate = delegate;
        if(usedDelegate != null && runnable != null) {
            // The delegate never receives a null id; it gets an empty string instead.
            runnable = usedDelegate.wrapRunnable(runnable, runnableId != null ? runnableId : "");
        }
        return runnable;
    }

    /**
     * To know if the delegate is set and enabled
     */
    public static boolean isEnabled() {
        Delegate usedDelegate = delegate;
        if(usedDelegate == null) {
            return false;
        }
        return usedDelegate.isEnabled();
    }

    /**
     * To emit an error to the delegate
     */
    public static void reportError(Object context, Throwable throwable) {
        Delegate usedDelegate = delegate;
        // Errors reported without a context are dropped.
        if(usedDelegate != null && context != null) {
            usedDelegate.reportError(context, throwable);
        }
    }

    /**
     * To get a generic Value stored by the delegate for the given key or null
     */
    public static Object getValue(String key) {
        Delegate usedDelegate = delegate;
        if(usedDelegate == null || key == null) {
            return null;
        }
        return usedDelegate.getValue(key);
    }

    /**
     * To get the specific per instance Value stored by the delegate for the given key or null
     */
    public static Object getValueFor(Object context, String key) {
        Delegate usedDelegate = delegate;
        if(usedDelegate == null || context == null) {
            return null;
        }
        // Only the context is checked here, so a null key is passed on to the delegate.
        return usedDelegate.getValueFor(context, key);
    }

    /**
     * To release any stored values by the delegate for the given instance
     */
    public static void release(Object contextToRelease) {
        Delegate usedDelegate = delegate;
        if(usedDelegate != null && contextToRelease != null) {
            usedDelegate.release(contextToRelease);
        }
    }
}
