package app.disposable;

/**
 * Utility methods to create Disposables.
 */
public final class Disposables {

    /**
     * Constructs a Disposable instance that calls the given Runnable when disposed.
     * @param run the action run to dispose the returned Disposable
     * @return the Disposable instance wrapping 'run'
     */
    public static Disposable fromRunnable(Runnable run) {
        // A null action is rejected here rather than failing later on dispose.
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }

    /**
     * Returns the singleton disposed Disposable instance.
     * @return a disposed Disposable instance
     */
    public static Disposable disposed() {
        // Always the same shared instance, so no allocation.
        return EmptyDisposable.INSTANCE;
    }

}
