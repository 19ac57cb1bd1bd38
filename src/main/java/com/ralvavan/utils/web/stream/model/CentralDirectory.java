package com.ralvavan.utils.web.stream.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a zip's central directory, in directory order.
 */
public class CentralDirectory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<FileHeader> fileHeaders = new ArrayList<FileHeader>();

    public List<FileHeader> getFileHeaders() {
        return fileHeaders;
    }
}
