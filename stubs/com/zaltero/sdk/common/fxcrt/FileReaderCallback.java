// Stand-in for the newer PDF SDK's reader callback, through which a document is read from the
// app's own stream (e.g. an encrypted file); see common/Library.
package com.zaltero.sdk.common.fxcrt;

public abstract class FileReaderCallback {

    public FileReaderCallback() {
    }

    public abstract int getSize();

    public abstract boolean readBlock(byte[] buffer, int offset, long size);

    public abstract void release();

    /** The native peer of a callback: none, since the stand-in has no engine. */
    public static long getCPtr(FileReaderCallback obj) {
        return 0;
    }
}
