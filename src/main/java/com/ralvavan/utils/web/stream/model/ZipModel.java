package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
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

    public Map<String, FileHeader> getMappedFileHeaders() {
        return mappedFileHeaders;
    }

    public void setMappedFileHeaders(Map<String, FileHeader> mappedFileHeaders) {
        this.mappedFileHeaders = mappedFileHeaders;
    }
}
