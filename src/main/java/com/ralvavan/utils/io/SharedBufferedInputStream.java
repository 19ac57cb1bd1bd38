package com.ralvavan.utils.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream that reads through a buffer given by the caller, so successive decodes reuse
 * one array; only one such stream may use a buffer at a time.
 */
public class SharedBufferedInputStream extends BufferedInputStream {

    public SharedBufferedInputStream(InputStream in, byte[] sharedBuffer) {
        super(in, 1);
        buf = sharedBuffer;
    }
}
