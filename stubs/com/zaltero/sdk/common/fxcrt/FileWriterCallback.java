// Stand-in for the newer PDF SDK's writer callback, through which a document would be saved to the
// app's own stream; see common/Library. With no engine nothing is ever written through it.
package com.zaltero.sdk.common.fxcrt;

public abstract class FileWriterCallback {

    public FileWriterCallback() {
    }

    public abstract long getSize();

    public abstract boolean writeBlock(byte[] data, long offset, long size);

    public abstract boolean flush();

    /** The native peer of a callback: none, since the stand-in has no engine. */
    public static long getCPtr(FileWriterCallback obj) {
        return 0;
    }
}
