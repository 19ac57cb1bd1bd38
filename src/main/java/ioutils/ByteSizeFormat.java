package ioutils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Stream helpers of the serializers.
 */
public final class ByteSizeFormat {

    private ByteSizeFormat() {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the data was already read or written
        }
    }

    /** Deletes the file or folder at path, with everything a folder holds. */
    public static void deletePath(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
