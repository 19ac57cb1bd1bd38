/*
 * Tests that StreamUtils.skipFully returns the number of bytes actually passed. It covers a stream
 * whose skip never moves and a stream that ends before the requested count.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

import org.junit.Test;

public class StreamUtilsTest {

    @Test
    public void skipsPastAStreamThatSkipsNothing() throws Exception {
        InputStream stubborn = new FilterInputStream(new ByteArrayInputStream(new byte[10])) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        assertEquals(4, StreamUtils.skipFully(stubborn, 4));
        // available falls from 10 to 6, so four bytes were consumed even though skip returned 0.
        assertEquals(6, stubborn.available());
    }

    @Test
    public void stopsAtTheEndOfTheStream() throws Exception {
        // Asking to skip 8 bytes of a 3-byte stream returns 3 and does not throw.
        assertEquals(3, StreamUtils.skipFully(new ByteArrayInputStream(new byte[3]), 8));
    }
}
