package ioutils;

import java.io.Closeable;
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
}
