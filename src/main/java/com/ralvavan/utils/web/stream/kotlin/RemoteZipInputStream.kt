package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.model.FileHeader
import java.io.BufferedInputStream
import java.io.IOException

/**
 * To use RemoteZipInputStream, pass an instance of [RemoteZip] to the constructor
 * then call [next] with a [FileHeader], read from [RemoteZip.filesHeaderList] for example
 * this will open a new stream (http connection) on the Local Header starting at [FileHeader.offsetLocalHeader]
 * up to the given end offset, or up to eof when there is none
 *
 * You might need to provide the end contiguous local header if you're going to read sequentially zip entries to optimise
 * stream loading: when the next entry starts where the previous one ended, the opened stream is reused
 *
 * Since it's using a ZipInputStream instead of a classic stream we need to call nextEntry when reading the zip file,
 * to avoid this, we manage to handle it internally in RemoteFileZipInputStream
 */
class RemoteZipInputStream(private val remoteZip: RemoteZip) :
    BufferedInputStream(null) {

    private var previousFileHeader: FileHeader? = null
    private var remoteFileZipInputStream: RemoteFileZipInputStream? = null
    private var openedEndOffset: Long? = null

    @Throws(IOException::class)
    override fun close() {
        if (`in` != null) {
            super.close()
        }
    }

    /**
     * get or create a stream to read the content of the file attached to the FileHeader
     *
     * @param fileHeader The fileHeader of the content to return
     * @param endContiguous The end offset of the stream, for optimisation only, the end of the fileHeader if the content is processed contiguous
     *
     */
    fun next(fileHeader: FileHeader, endContiguous: Long = fileHeader.endOffsetLocalHeader) {
        // Asking for the entry already open keeps the current stream and its read position.
        if (fileHeader == previousFileHeader) return
        // When this entry starts where the previous one ended and the open range goes on past it,
        // the open response already holds it, so the stream moves on to the next entry instead of
        // opening a new connection.
        if (fileHeader.offsetLocalHeader == previousFileHeader?.endOffsetLocalHeader &&
            openedEndOffset != fileHeader.offsetLocalHeader
        ) {
            remoteFileZipInputStream?.nextEntry()
        } else {
            `in`?.close()
            openedEndOffset = endContiguous
            `in` = BufferedInputStream(
                RemoteFileZipInputStream(remoteZip, FileHeader().apply {
                    offsetLocalHeader = fileHeader.offsetLocalHeader
                    endOffsetLocalHeader = endContiguous
                }).apply {
                    // Kept so later contiguous calls can advance the same zip stream.
                    remoteFileZipInputStream = this
                })
        }
        previousFileHeader = fileHeader
    }
}
