/*
 * Holds the values read from a zip's end of central directory record, which HeaderByteReader fills
 * in; the offset and size tell which bytes of the archive hold the central directory.
 */
package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * The end of central directory record of a zip: where the directory starts, its size and entry
 * count.
 */
public class EndCentralDirRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A long because the reader masks the unsigned 32-bit field with 0xFFFFFFFF, so offsets above
     * 2^31 stay positive.
     */
    private long offsetOfStartOfCentralDir;
    private long sizeOfCentralDir;
    private int totalEntries;

    public long getOffsetOfStartOfCentralDir() {
        return offsetOfStartOfCentralDir;
    }

    public void setOffsetOfStartOfCentralDir(long offsetOfStartOfCentralDir) {
        this.offsetOfStartOfCentralDir = offsetOfStartOfCentralDir;
    }

    public long getSizeOfCentralDir() {
        return sizeOfCentralDir;
    }

    public void setSizeOfCentralDir(long sizeOfCentralDir) {
        this.sizeOfCentralDir = sizeOfCentralDir;
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    public void setTotalEntries(int totalEntries) {
        this.totalEntries = totalEntries;
    }
}
