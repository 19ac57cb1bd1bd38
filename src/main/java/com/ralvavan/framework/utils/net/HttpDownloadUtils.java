/*
 * Downloads over HttpURLConnection through the download flow of BaseHttpFileDownloader. That flow
 * calls openStream, which opens the connection, stores it in a field, records the content length
 * and returns the body stream for extraction. After the base flow returns, download disconnects
 * the stored connection.
 */
package com.ralvavan.framework.utils.net;

import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtils extends BaseHttpFileDownloader {

    HttpURLConnection connection;

    @Override
    public void download(String url, String destinationDirectory, String fileName) throws Exception {
        super.download(url, destinationDirectory, fileName);

        if(connection != null){
            connection.disconnect();
        }
    }

    @Override
    public InputStream openStream(String url) throws HttpException, IOException {
        try {
            downloadedBytes = 0;
            fileSize = 0;

            URL aURL = new URL(url);
            connection = (HttpURLConnection) aURL.openConnection();

            // getContentLength gives -1 when the length is unknown. Only a positive value replaces
            // the 0 set above, so an unknown size leaves fileSize at 0 and the reported progress
            // percent at 0.
            long contentSize = connection.getContentLength();
            if (contentSize > 0) {
                fileSize = contentSize;
            }

            // Any status other than 200, such as 206 or 404, raises HttpException carrying that
            // code.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }

            throw new HttpException(connection.getResponseCode());

        } catch (MalformedURLException e) {
            // A malformed URL is only logged, and openStream then returns null instead of
            // throwing.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "HttpDownloadUtils", "Error", e);
        }
        return null;
    }
}
