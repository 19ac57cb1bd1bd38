package app.nativeloader;

/**
 * An interface for loading native libraries. SystemLoaderDelegate is a simple
 * implementation.
 */
public interface NativeLoaderDelegate {
    /**
     * Loads a native library, by its short name. This is up to the implementer to carry out
     * the load of the full library.
     *
     * @param shortName the short name of the library to load, for example "libfoo" should be
     *                  passed as "foo".
     * @param flags     loading flags.
     */
    boolean loadLibrary(final String shortName, final int flags);
}
