package com.ralvavan.framework.utils.net.download

import com.ralvavan.io.FileExt

import java.io.BufferedOutputStream
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * Progress gets the size of each read after the first, and a final -1 when the stream ends; the
 * first chunk is never reported.
 */
internal fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE, progress: (Long) -> Unit): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
        // reports the size of the chunk just read (-1 once the stream is exhausted)
        progress(bytes.toLong())
    }
    return bytesCopied
}

@Throws(InterruptedException::class)
internal fun retry(attempt: Int = 3, sleep: Long = 0, isExcludedException: (Any) -> Boolean = { it is CancellationException || it is InterruptedIOException || it is UnknownHostException }, isIncludedException: (Any) -> Boolean = { it is Exception }, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        when {
            // Once attempts are used up, the last exception is rethrown unchanged.
            attempt <= 0 -> {
                throw e
            }
            isExcludedException(e) -> {
                throw e
            }
            isIncludedException(e) -> {
                if (sleep > 0) Thread.sleep(sleep)
                retry(attempt - 1, sleep, isExcludedException, isIncludedException, block)
            }
        }
    }
}

/**
 * Nothing is copied when the destination already exists, because useTmp returns early.
 */
private fun InputStream.copyToFile(desFile: FileExt, progress: (Long) -> Unit) {
    desFile.useTmp { tmp ->
        BufferedOutputStream(tmp.outputStream()).use { out ->
            val startTime = System.currentTimeMillis()
            copyTo(out) { length ->
                progress(length)
            }
            val endTime = System.currentTimeMillis()
        }
    }
}
