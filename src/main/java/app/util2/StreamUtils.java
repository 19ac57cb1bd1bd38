/*
 * Skips a requested number of bytes, retrying short skips until done or until end of stream, and
 * returns how many were skipped.
 */
package app.util2;

import java.io.IOException;
import java.io.InputStream;

import com.facebook.common.internal.Preconditions;

public class StreamUtils {

    public static long skipFully(InputStream inputStream, long byteNumbers) throws IOException {
        // A null stream or a negative count throws; a count of 0 returns 0 without touching the
        // stream.
        Preconditions.checkNotNull(inputStream);
        Preconditions.checkArgument(byteNumbers >= 0);

        long remain = byteNumbers;

        while (remain > 0) {
            long n = inputStream.skip(remain);
            if (n <= 0) {
                // Check if skip is stuck returning 0; at end of stream return how much was skipped.
                if (inputStream.read() == -1) {
                    // E.g. asking for 10 with 4 bytes left: if skip gives 4 and then 0, read hits
                    // -1 and 4 is returned.
                    return byteNumbers - remain;
                } else {
                    // The byte just read counts as skipped.
                    n = 1;
                }
            }
            remain -= n;
        }
        return byteNumbers;
    }
}
