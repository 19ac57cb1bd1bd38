/*
 * Opens an HTTP range request on the remote archive that starts at an entry's local header and
 * wraps the response body in a ZipInputStream. That stream is already positioned on the first
 * entry, so reads through this filter return that entry's decompressed bytes. The secondary
 * constructor resolves a path through the RemoteZip header map, and nextEntry moves the same
 * response on to a following entry.
 */
package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.model.FileHeader
import java.io.FileNotFoundException
import java.io.FilterInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.zip.ZipInputStream
import okhttp3.Request

class RemoteFileZipInputStream(private val remoteZip: RemoteZip, fileHeader: FileHeader) :
    FilterInputStream(null) {

    /**
     * Throws FileNotFoundException when the path has no entry in filesHeaderMap.
     */
    @Throws(FileNotFoundException::class)
    constructor(remoteZip: RemoteZip, path: String) : this(
        remoteZip,
        remoteZip.filesHeaderMap[path] ?: throw FileNotFoundException(path)
    )

    init {
        // The superclass was built with a null delegate, so the stream must be assigned here
        // before any read.
        `in` = getStream(fileHeader)
    }

    @Throws(IOException::class)
    private fun getStream(header: FileHeader): ZipInputStream {
        return getStream(header.offsetLocalHeader, header.endOffsetLocalHeader)
    }

    @Throws(IOException::class)
    private fun getStream(startOffset: Long, endOffset: Long): ZipInputStream {
        // An end offset of zero or less leaves the range open, so a start of 100 sends
        // "bytes=100-" and reads to the end of the file.
        val end = if (endOffset > 0) endOffset.toString() else ""
        val request = Request.Builder()
                .url(remoteZip.url)
                .addHeader("Range", "bytes=$startOffset-$end")
                .build()
        val response = RemoteZip.okHttpClient.newCall(request).execute()
        // A 200 is accepted only for a start offset of 0, because a full response then begins at
        // the requested byte.
        if (response.code != HttpURLConnection.HTTP_PARTIAL && !(response.code == HttpURLConnection.HTTP_OK && startOffset == 0L)) {
            response.close()
            throw IOException("Range request not honoured: HTTP ${response.code}")
        }
        val body = response.body
        return ZipInputStream(body?.byteStream())
                .apply {
                    // Reading the first local header here means the caller never has to call
                    // nextEntry before reading.
                    nextEntry
                }
    }

    @Throws(IOException::class)
    fun nextEntry() {
        (`in` as ZipInputStream).nextEntry
    }
}
