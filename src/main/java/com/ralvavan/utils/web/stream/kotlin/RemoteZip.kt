/*
 * Fetches the central directory of a remote zip with HTTP range requests instead of downloading
 * the whole file. A HEAD request gives the length, then ranges are fetched backwards from the end
 * until the End of Central Directory record parses. The central directory is then taken from the
 * bytes already fetched, or fetched and joined to them, and parsed into a ZipModel. The lazy
 * properties expose that model, and a cancel flag is checked between the steps.
 */
package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.exception.ZipException
import com.ralvavan.utils.web.stream.model.EndCentralDirRecord
import com.ralvavan.utils.web.stream.model.FileHeader
import com.ralvavan.utils.web.stream.model.HeaderByteReader
import com.ralvavan.utils.web.stream.model.ZipModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request

class RemoteZip : Serializable {

    constructor()

    /**
     * Parsing runs during construction, so network I/O and its IOException happen here.
     */
    constructor(url: String) : this() {
        this.url = url
        // With the no-argument constructor zipModel stays uninitialised, and reading any of the
        // lazy properties below then throws.
        zipModel = parseCentralDirectory()
    }

    private lateinit var zipModel: ZipModel

    val contentLength: Long by lazy {
        zipModel.contentLength
    }

    val filesHeaderList by lazy {
        zipModel.centralDirectory?.fileHeaders ?: mutableListOf<FileHeader>()
    }

    val filesHeaderMap: MutableMap<String, FileHeader> by lazy {
        zipModel.mappedFileHeaders ?: HashMap<String, FileHeader>()
    }

    /**
     * Sizes of the successive ranges fetched backwards from the end of the file while looking for
     * the End of Central Directory record: 256 bytes first, then 1024, then 65536 for every further attempt
     */
    private var fetchBytesSize = intArrayOf(256, 1024, 65536)

    lateinit var url: String

    private val _canceled = AtomicBoolean(false)

    @Throws(IOException::class)
    private fun parseCentralDirectory(): ZipModel {
        val contentLength = requestContentLength()
        // 22 is the minimal size of the End of Central Directory record; a smaller archive is read whole
        var nextGuess = maxOf(0L, contentLength - fetchBytesSize[0] - 22)
        var celocator = EndCentralDirRecord()
        var rangeEnd = contentLength
        var locatorFound = false
        // Position in fetchBytesSize of the size used for the next backward fetch.
        var index = 0
        // Every byte fetched so far, contiguous from nextGuess to the end of the file.
        var lastArray: ByteArray? = null

        // First, locate the Zip Locator Central Directory
        while (!locatorFound && !isCanceled()) {
            try {
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=$nextGuess-$rangeEnd")
                    .build()
                okHttpClient.newCall(request).execute().use { response ->
                    val readBytes = response.body?.bytes()
                    ByteArrayOutputStream().use { bos ->
                        bos.write(readBytes)
                        if (lastArray != null) {
                            bos.write(lastArray)
                        }
                        // Each new chunk is written before the earlier bytes, so the buffer stays
                        // in file order.
                        lastArray = bos.toByteArray()
                        ByteArrayInputStream(lastArray).use { bis ->
                            celocator = HeaderByteReader(bis, lastArray!!.size, contentLength)
                                .readEndOfCentralDirectoryRecord()
                            locatorFound = true
                        }
                    }
                }
            } catch (e: ZipException) {
                // A missing end record is retried with the preceding, larger range while the file
                // start is not reached; any other code is fatal
                if (e.code == HeaderByteReader.END_RECORD_NOT_FOUND && nextGuess > 0) {
                    // The index stops at the last size, so 65536 is reused for all later attempts.
                    if (index < fetchBytesSize.size - 1) index++
                    rangeEnd = nextGuess - 1
                    // Continuing the example, after a miss at 9722 the next range is 8697-9721.
                    nextGuess = maxOf(0L, rangeEnd - fetchBytesSize[index])
                    continue
                }

                e.printStackTrace()
                throw e
            }
        }

        val offset = celocator.offsetOfStartOfCentralDir
        interruptIfCanceled()
        // Now that we have the offset to Central Directory, fecth the Central Directory itself
        return ByteArrayOutputStream().use { bs ->
            if (offset >= nextGuess) {
                val lastIndex = (offset - nextGuess).toInt()
                bs.write(lastArray!!, lastIndex, lastArray!!.size - lastIndex)
            } else {
                // Otherwise this fetches only the gap between the directory start and the fetched
                // bytes, then appends them so the buffer begins at the offset.
                val statement = Request.Builder().url(url).addHeader("Range", "bytes=$offset-${nextGuess - 1}").build()
                okHttpClient.newCall(statement).execute().use {
                    bs.write(it.body?.bytes())
                    if (lastArray != null) {
                        bs.write(lastArray)
                    }
                }
            }

            val result = bs.toByteArray()
            interruptIfCanceled()
            ByteArrayInputStream(result).use {
                return HeaderByteReader(it, result.size, contentLength)
                    .readAllHeaders()
                    .apply {
                        // The HEAD length is stored on the model so contentLength can read it
                        // later.
                        this.contentLength = contentLength
                    }
            }
        }
    }

    @Throws(IOException::class)
    private fun requestContentLength(): Long {
        val statement = Request.Builder().url(url).head().build()
        okHttpClient.newCall(statement).execute().use {
            if (!it.isSuccessful) throw IOException("Unexpected code ${it.code}")
            // A missing or unparsable Content-Length becomes 0 and is rejected as an invalid file.
            val contentLength = it.headers["Content-Length"]?.toLongOrNull() ?: 0
            if (contentLength <= 0) throw ZipException("Invalid File")
            return contentLength
        }
    }

    private fun interruptIfCanceled() {
        if (isCanceled()) throw CancellationException("Central Directory parsing has been canceled")
    }

    private fun isCanceled() = _canceled.get()

    /**
     * Setting the flag stops the backward search, and interruptIfCanceled then throws
     * CancellationException.
     */
    fun cancel() = _canceled.set(true)

    companion object {
        const val serialVersionUID = 1L

        /**
         * HTTP client shared by all instances
         */
        val okHttpClient = OkHttpClient()
    }
}
