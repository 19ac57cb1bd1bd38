/*
 * Plugs a stream source into the shared download flow of BaseHttpFileDownloader. openStream only
 * resets the byte counters and returns null, download runs the base flow unchanged, and cancel
 * leaves the canceled flag untouched.
 */
package com.ralvavan.framework.utils.net;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Not finished useless yet
 */
public class ApacheHttpDownloadUtils extends BaseHttpFileDownloader {

    public ApacheHttpDownloadUtils() {
        listeners = new CopyOnWriteArrayList<IHttpDownloadUtils.DownloadListener>();
    }

    @Override
    public InputStream openStream(String url) throws HttpException, IOException {

        // The counters are reset on each call so that progress counted by the base writeEntry
        // starts from zero.
        downloadedBytes = 0;
        fileSize = 0;

        return null;
    }

    @Override
    public void download(String url, String destinationDirectory, String fileName) throws Exception {
        super.download(url, destinationDirectory, fileName);
    }

    @Override
    public void cancel() {
    }

}
