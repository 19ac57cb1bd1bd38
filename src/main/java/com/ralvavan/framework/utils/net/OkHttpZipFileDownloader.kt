/*
 * Supplies the HTTP stream for ZipFileDownloader through one OkHttp client shared by all
 * instances, with a 10 s connect timeout and a 15 s read timeout. openStream resets the byte
 * counter, runs the request synchronously, keeps the response body and takes totalSize from the
 * content length. download runs the base download and then closes that body.
 */
package com.ralvavan.framework.utils.net

import com.ralvavan.framework.utils.net.exceptions.HttpException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import httpclient.ClientBuilderConfigurator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class OkHttpZipFileDownloader : ZipFileDownloader() {

    companion object {
        private val client = ClientBuilderConfigurator.configure(OkHttpClient.Builder())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    private var responseBody: ResponseBody? = null

    init {
        // synchronized notification
        listeners = CopyOnWriteArrayList()
    }

    @Throws(HttpException::class, IOException::class)
    override fun openStream(url: String): InputStream {
        // reset to 0 the bytesDownloaded
        bytesDownloaded = 0
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute()
        val body = response.body
        // Stored before the status check, so the finally block in download closes the body even
        // when HttpException is thrown.
        responseBody = body
        if (body == null || response.code != HttpURLConnection.HTTP_OK) {
            throw HttpException(response.code)
        }

        // FIXME: Content length might overflow with file over 2Gb
        val contentLength = body.contentLength()
        // OkHttp reports -1 when the length is unknown; totalSize then keeps its earlier value,
        // which is -1 unless setFileSize was called.
        if (contentLength > 0) {
            totalSize = contentLength
        }

        return body.byteStream()
    }

    @Throws(Exception::class)
    override fun download(fileUrl: String, directoryPath: String, fileName: String?) {
        try {
            super.download(fileUrl, directoryPath, fileName)
        } finally {
            responseBody?.close()
            responseBody = null
        }
    }

    /**
     * Cancel the download
     */
    override fun cancel() {
        mCancelFlag.compareAndSet(false, true)
    }
}
