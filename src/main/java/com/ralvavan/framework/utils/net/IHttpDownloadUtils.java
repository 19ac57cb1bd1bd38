package com.ralvavan.framework.utils.net;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to call to download file using http protocole
 *
 */
public interface IHttpDownloadUtils {

    /**
     * Use by http download in case of not enough space on disk
     */
    class NotEnoughSpaceDiskException extends RuntimeException {

    }

    /**
     * Interface to notify the different step of a file download
     *
     */
    public interface DownloadListener {
        /**
         * The counts are ints, so files of 2 GB or more overflow them. The percent ranges from 0
         * to 100.
         */
        void onProgress(int downloadedBytes, int downloadSize, float progressPercent);

        /**
         * totalSize is the expected length in bytes. It is 0 or -1 when the length is unknown.
         */
        void onStart(long totalSize);

        /**
         * Called exactly once per download, including when it fails or is canceled.
         */
        void onFinish(int downloadedBytes, int downloadSize, boolean success);
    }

    /**
     * Start to download a file. Takes as first parameter the url of file to download. You cas specify a destination
     * directory for this file in the second argument. The third argument is filename used to rewrite the entry name.
     *
     * @param url
     * @param destinationDirectory
     * @param fileName
     */
    void download(String url, String destinationDirectory, String fileName) throws Exception;

    /**
     * Start the download of the stream.
     *
     * @param url
     * @throws HttpException
     * @throws IOException
     */
    InputStream openStream(String url) throws HttpException, IOException;

    /**
     * @param fileSize the expected size of the file to download
     */
    void setFileSize(long fileSize);

    /**
     * Add a listener on download progress
     *
     * @param listener
     */
    void addListener(DownloadListener listener);

    /**
     * remove a listener
     *
     * @param listener
     */
    void removeListener(DownloadListener listener);

    /**
     * Sets a flag that the download checks between chunks and entries. It does not close the
     * stream.
     */
    void cancel();

    boolean isCanceled();


}
