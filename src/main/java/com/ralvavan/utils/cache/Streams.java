package com.ralvavan.utils.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class Streams {

    private Streams() {
    }

    /**
     * Skips by reading and dropping up to byteCount bytes, for streams that can't seek; returns
     * how many were skipped, fewer at the end of the stream.
     */
    public static long skipByReading(InputStream in, long byteCount) throws IOException {
        if (byteCount <= 0) {
            return 0;
        }
        byte[] buffer = new byte[(int) Math.min(byteCount, 4096)];
        long skipped = 0;
        while (skipped < byteCount) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, byteCount - skipped));
            if (read < 0) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }
}
