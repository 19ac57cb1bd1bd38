package ioutils;

import java.io.Closeable;

/**
 * Stream helpers of the serializers; the work is fileutils.ByteSizeFormat's.
 */
public final class ByteSizeFormat {

    private ByteSizeFormat() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        fileutils.ByteSizeFormat.closeQuietly(closeable);
    }

    /** Deletes the file or folder at path, with everything a folder holds. */
    public static void deletePath(String path) {
        fileutils.ByteSizeFormat.delete(path);
    }
}
