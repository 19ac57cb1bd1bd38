/*
 * Provides static helpers to delete a file or directory, measure its size on disk and format a
 * byte count as text. It also has a description object that reads a file's name, size and
 * modification date from the file the first time each is asked for, then caches them. The
 * description's delete and size methods go through the static helpers.
 */
package com.ralvavan.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Service which recovers information for local file.
 *
 */
public class AQFileMemoryService
{
    private static final String LOG_TAG = "AQFileMemoryService";

    /**
     * Regular files go through forceDelete and anything else through deleteDirectory. An
     * IOException or IllegalArgumentException is logged and returned as false instead of being
     * thrown.
     */
    public static boolean deleteFile(File file)
    {

        try
        {
            if (file.isFile())
                FileUtils.forceDelete(file);
            else
                FileUtils.deleteDirectory(file);
            return true;

        }
        catch (IOException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error ;)", e);

        }
        catch (IllegalArgumentException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error ;)", e);
        }
        return false;
    }

    /**
     * A null or missing file gives 0 rather than an exception.
     */
    public static long getFileSize(File file)
    {
        if (file != null && file.exists())
            return FileUtils.sizeOf(file);

        return 0;
    }

    public static class AQFileDescription implements AQFileDescriptionInterface
    {
        public File _file;
        public long _fileSize;
        public String _fileName;
        public Date _modificationDate;

        public AQFileDescription(File file)
        {
            _file = file;
        }

        /**
         * Copies the file, name and date from the other description. The size stays at 0 here and
         * is measured on the first getFileSize call.
         */
        public AQFileDescription(AQFileDescription description)
        {
            _file = description.getFile();
            _fileName = description.getFileName();
            _modificationDate = description.getModificationDate();
        }

        @Override
        public boolean deleteFile()
        {
            return AQFileMemoryService.deleteFile(_file);
        }

        @Override
        public File getFile()
        {
            return _file;
        }

        @Override
        public void setFile(File file)
        {
            _file = file;
        }

        @Override
        public String getFileName()
        {
            if (TextUtils.isEmpty(_fileName))
                _fileName = _file.getName();

            return _fileName;
        }

        @Override
        public void setFileName(String fileName)
        {
            _fileName = fileName;
        }

        @Override
        public long getFileSize()
        {
            // Zero means the size has not been read yet, so an empty file is measured again on
            // every call.
            if (_fileSize == 0)
                _fileSize = AQFileMemoryService.getFileSize(_file);

            return _fileSize;
        }

        @Override
        public void setFileSize(long fileSize)
        {
            _fileSize = fileSize;
        }

        @Override
        public Date getModificationDate()
        {
            if (_modificationDate == null)
                _modificationDate = new Date(_file.lastModified());

            return _modificationDate;
        }

        @Override
        public void setModificationDate(Date modificationDate)
        {
            _modificationDate = modificationDate;
        }
    }

    public static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // The exponent picks the largest unit not above the value. With base 1024, 1536 bytes
        // gives a log ratio of about 1.06, so exponent 1, prefix "Ki" and "1.5 KiB". With si, 1500
        // bytes gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
