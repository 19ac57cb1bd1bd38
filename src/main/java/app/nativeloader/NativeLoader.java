package app.nativeloader;

/**
 * A helper for loading native libraries. A NativeLoaderDelegate must be installed using
 * NativeLoader#init before any library is loaded.
 */
public class NativeLoader {
    private static NativeLoaderDelegate delegate;

    /**
     * Initializes NativeLoader with a particular delegate. Attempts at re-initializing will
     * throw.
     *
     * @param d the delegate to use.
     */
    public static void init(final NativeLoaderDelegate d) {
        // The lock makes the check and the assignment a single step, so two threads cannot both
        // install a delegate.
        synchronized (NativeLoader.class) {
            if (NativeLoader.delegate != null) {
                throw new IllegalStateException("Cannot re-initialize NativeLoader.");
            }
            NativeLoader.delegate = d;
        }
    }

    /**
     * Initializes NativeLoader with a particular delegate if NativeLoader has not already
     * been initialized.
     *
     * @param d the delegate to use.
     */
    public static void initIfAbsent(final NativeLoaderDelegate d) {
        // The lock makes the check and init a single step, so a concurrent caller cannot make init throw.
        synchronized (NativeLoader.class) {
            if (!isInitialized()) {
                init(d);
            }
        }
    }

    /**
     * Checks if the native loader has been initialized.
     *
     * @return True if init has been called, otherwise false.
     */
    public static boolean isInitialized() {
        synchronized (NativeLoader.class) {
            return (delegate != null);
        }
    }

    /**
     * Loads a library.
     *
     * @param shortName the name without any "lib" prefix or ".so" postfix.
     */
    public static boolean loadLibrary(final String shortName) {
        // Zero means no flags.
        return loadLibraryWithFlags(shortName, 0);
    }

    /**
     * Loads a library with the flags specified.
     *
     * @param shortName the name without any "lib" prefix or ".so" postfix.
     * @param flags     flags passed on to the delegate.
     */
    public static boolean loadLibraryWithFlags(final String shortName, final int flags) {
        // The delegate is copied under the lock and the load happens outside it, so slow loads do
        // not block other callers.
        NativeLoaderDelegate d;
        synchronized (NativeLoader.class) {
            if (delegate == null) {
                throw new IllegalStateException("NativeLoader has not been initialized. " +
                        " To use standard native library loading, call NativeLoader.init(" +
                        "new SystemDelegate()).");
            }
            d = delegate;
        }
        return d.loadLibrary(shortName, flags);
    }

    private NativeLoader() {
        //Locking this constructor so this class can't be instantiated
    }
}
