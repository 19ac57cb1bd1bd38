package app.cache2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Data that can write itself to the cache through an output stream.
 */
public interface CacheWritable {
    /**
     * Writes the data to the given stream, and I/O failures propagate to the caller.
     */
    void writeTo(OutputStream outputStream) throws IOException;
}
