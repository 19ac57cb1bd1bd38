package app.nativeloader;

/**
 * Delegate that loads libraries with System.loadLibrary; the flags are ignored.
 */
public class SystemLoaderDelegate implements NativeLoaderDelegate {
    @Override
    public boolean loadLibrary(String shortName, int flags) {
        // Failure throws UnsatisfiedLinkError rather than returning false, so the result is always
        // true.
        System.loadLibrary(shortName);
        return true;
    }
}
