package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What is known of a remote zip: its length, its central directory and the entries by name.
 */
public class ZipModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long contentLength;
    private CentralDirectory centralDirectory;
    private Map<String, FileHeader> mappedFileHeaders;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public CentralDirectory getCentralDirectory() {
        return centralDirectory;
    }

    public void setCentralDirectory(CentralDirectory centralDirectory) {
        this.centralDirectory = centralDirectory;
    }

    /** The entries in the order of the archive, as its central directory lists them. */
    public List<FileHeader> getLocalFileHeaderList() {
        return centralDirectory == null ? null : centralDirectory.getFileHeaders();
    }

    /** Bytes of all entries as stored in the archive. */
    public long getCompressedSizeTotal() {
        long total = 0;
        List<FileHeader> headers = getLocalFileHeaderList();
        if (headers != null) {
            for (FileHeader header : headers) {
                total += header.getCompressedSize();
            }
        }
        return total;
    }

    public Map<String, FileHeader> getMappedFileHeaders() {
        return mappedFileHeaders;
    }

    public void setMappedFileHeaders(Map<String, FileHeader> mappedFileHeaders) {
        this.mappedFileHeaders = mappedFileHeaders;
    }
}
