/*
 * Drains a wrapped stream into a file from FileExt's useTmp on construction, then serves reads
 * from a FileInputStream on path. During the copy, the shared companion map holds the bytes copied
 * so far, and its entry is removed once copying ends or fails; length keeps the final count.
 */
package com.ralvavan.utils.web.stream

import com.ralvavan.io.FileExt
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap

class ReadAndWriteInputStream(`in`: InputStream, val path: String) : FilterInputStream(`in`) {

    /** Bytes copied so far, keyed by the path of the file being written. */
    companion object InputStreamProcessingMap : ConcurrentHashMap<String, Long>()

    /**
     * Guards the copy so it runs at most once per instance.
     */
    private var firstInit = false

    var length: Long = 0
        private set

    init {
        copyInternalInputStream()
    }

    // Copies the wrapped stream into the file at path, then reads from that file instead.
    private fun copyInternalInputStream() {
        if (!firstInit) {
            firstInit = true
            FileExt(path).lock { file ->
                file.useTmp { tmpFile ->
                    `in`.use {
                        FileOutputStream(tmpFile).use { out ->
                            InputStreamProcessingMap.put(file.path, 0L)
                            try {
                                length = this@ReadAndWriteInputStream.copyTo(out)
                            } finally {
                                InputStreamProcessingMap.remove(file.path)
                            }
                        }
                    }
                }
            }
            // Later reads come from the file at path, not the drained source.
            `in` = FileInputStream(path)
        }
    }

    fun copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
        var bytesCopied: Long = 0
        val buffer = ByteArray(bufferSize)
        // Reads until -1; a 20000-byte source with the 8192 default buffer records 8192, 16384,
        // then 20000.
        var bytes = read(buffer)
        while (bytes >= 0) {
            out.write(buffer, 0, bytes)
            bytesCopied += bytes
            InputStreamProcessingMap.put(path, bytesCopied)
            bytes = read(buffer)
        }
        return bytesCopied
    }

    override fun close() {
        super.close()
    }
}
