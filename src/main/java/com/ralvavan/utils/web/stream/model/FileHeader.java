package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;

/**
 * One entry of a zip's central directory, with where its record (local header, data and any data
 * descriptor) starts and ends in the archive.
 */
public class FileHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private long compressedSize;
    private long uncompressedSize;
    private long offsetLocalHeader;
    private long endOffsetLocalHeader;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public long getUncompressedSize() {
        return uncompressedSize;
    }

    public void setUncompressedSize(long uncompressedSize) {
        this.uncompressedSize = uncompressedSize;
    }

    /**
     * Offset of the entry's local header in the archive.
     */
    public long getOffsetLocalHeader() {
        return offsetLocalHeader;
    }

    public void setOffsetLocalHeader(long offsetLocalHeader) {
        this.offsetLocalHeader = offsetLocalHeader;
    }

    /**
     * Offset where the entry's record ends: the next record, or the central directory, starts
     * there.
     */
    public long getEndOffsetLocalHeader() {
        return endOffsetLocalHeader;
    }

    public void setEndOffsetLocalHeader(long endOffsetLocalHeader) {
        this.endOffsetLocalHeader = endOffsetLocalHeader;
    }

    public boolean isDirectory() {
        return fileName != null && fileName.endsWith("/");
    }
}
