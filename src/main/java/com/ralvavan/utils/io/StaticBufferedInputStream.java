package com.ralvavan.utils.io;

import java.io.InputStream;

/**
 * A buffered stream whose buffer is kept from one stream to the next: each thread has one.
 */
public class StaticBufferedInputStream extends SharedBufferedInputStream {

    private static final int BUFFER_SIZE = 64 * 1024;

    private static final ThreadLocal<byte[]> BUFFERS = new ThreadLocal<byte[]>() {
        @Override
        protected byte[] initialValue() {
            return new byte[BUFFER_SIZE];
        }
    };

    public StaticBufferedInputStream(InputStream in) {
        super(in, BUFFERS.get());
    }
}
