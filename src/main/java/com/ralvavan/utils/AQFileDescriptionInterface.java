package com.ralvavan.utils;

import java.io.File;
import java.util.Date;

/**
 * A file on the device with its name, size and modification date.
 */
public interface AQFileDescriptionInterface
{
    boolean deleteFile();

    File getFile();

    void setFile(File file);

    String getFileName();

    void setFileName(String fileName);

    long getFileSize();

    void setFileSize(long fileSize);

    Date getModificationDate();

    void setModificationDate(Date modificationDate);
}
