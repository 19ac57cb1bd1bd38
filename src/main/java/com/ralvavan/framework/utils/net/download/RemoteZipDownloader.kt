/*
 * Downloads a remote zip archive into a destination directory entry by entry, skipping entries
 * whose target file already exists so that a rerun resumes. download() reads the entry headers
 * from the lazily built remoteZip, checks disk space, reports the compressed bytes already
 * present, then groups the missing entries into runs whose local headers lie back to back. A run
 * of several entries is read through one shared RemoteZipInputStream, and a lone entry through its
 * own RemoteFileZipInputStream, with each entry wrapped in retry. Progress is counted in
 * compressed bytes against contentLength and published through the three events, while cancel()
 * sets a flag that is checked between entries and after every copied chunk.
 */
package com.ralvavan.framework.utils.net.download

import com.ralvavan.events.kotlin.Event
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.io.FileExt
import com.ralvavan.utils.web.stream.kotlin.RemoteFileZipInputStream
import com.ralvavan.utils.web.stream.kotlin.RemoteZip
import com.ralvavan.utils.web.stream.kotlin.RemoteZipInputStream
import com.ralvavan.utils.web.stream.model.FileHeader
import fileutils.ByteSizeFormat
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.io.BufferedOutputStream
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.UnknownHostException

class RemoteZipDownloader(
    private val fileURL: String,
    private val destinationPath: String
): Downloader {

    /**
     * Built through FileExt.persistResult on a .remoteZip file under the destination directory,
     * falling back to a fresh RemoteZip for the same URL when that call returns null.
     */
    private val remoteZip: RemoteZip by lazy {
        FileExt("$destinationPath/.remoteZip")
            .persistResult { RemoteZip(fileURL) }
            ?: RemoteZip(fileURL)
    }

    override val startEvent: Event<ProgressEvent> by lazy {
        Event<ProgressEvent>()
    }

    override val progressEvent: Event<ProgressEvent> by lazy {
        Event<ProgressEvent>()
    }

    override val finishEvent: Event<ProgressEvent> by lazy {
        Event<ProgressEvent>()
    }

    /**
     * Written by cancel() and read by interruptIfCanceled(), so another thread can stop a running
     * download().
     */
    private var _canceled = AtomicBoolean(false)

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class)
    private fun checkAvailableSpace(path: String, sizeMB: Double) {
        val spaceAvailable = ByteSizeFormat.getAvailableSpaceMb(path)
        // The caller passes a byte count, which is turned into megabytes here: for example, 100
        // MiB times 1.3 is 136314880 bytes, which is 130 MB needed.
        if (sizeMB/(1024 * 1024) > spaceAvailable) {
            throw IHttpDownloadUtils.NotEnoughSpaceDiskException()
        }
    }

    /**
     * @param headers headers of files
     * @return pairs of runs of contiguous headers (each local header starting where the previous one ends) and the end offset of the last local header of each run
     */
    private fun computeContiguousHeaders(headers: List<FileHeader>): List<Pair<List<FileHeader>, Long>> {
        // Example: A spanning 0 to 100, B spanning 100 to 250 and C spanning 300 to 400 give ([A,
        // B], 250) and ([C], 400). Input order is kept, so only neighbours in the list can join a
        // run.
        val result : MutableList<Pair<List<FileHeader>, Long>> = mutableListOf()
        if (headers.isNotEmpty()) {
            var currentEndOffset = 0L
            var i = 0
            while (i < headers.size) {
                currentEndOffset = headers[i].endOffsetLocalHeader
                val list = mutableListOf(headers[i])
                // The inner loop advances i past every header that starts exactly where the
                // previous one ended, and the outer i++ then moves to the first header that breaks
                // the run.
                while (i < headers.size - 1 && headers[i+1].offsetLocalHeader == currentEndOffset) {
                    currentEndOffset = headers[++i].endOffsetLocalHeader
                    list.add(headers[i])
                }
                result.add(Pair(list, currentEndOffset))
                i++
            }
        }
        return result
    }

    internal fun createDestFile(header: FileHeader) : FileExt {
        // A null fileName resolves to the destination directory itself.
        val entryPath = "$destinationPath/${header.fileName ?: ""}"
        val baseDir = File("$destinationPath/").canonicalFile
        val target = File(entryPath).canonicalFile
        // Path.startsWith compares whole name components, so an entry such as ../x, whose
        // canonical path leaves the destination, is rejected before anything is written.
        if (!target.toPath().startsWith(baseDir.toPath())) {
            throw IOException("Zip entry is outside of the destination directory: ${header.fileName}")
        }
        return FileExt(entryPath)
    }

    internal fun createDirectory(desFile: FileExt, progress: (bytes:Long) -> Unit) {
        desFile.mkdirsIfNotExists()
        // Directories carry no data, so they report zero bytes, which still fires a progress event
        // and a cancel check.
        progress(0)
    }

    @Throws(InterruptedException::class)
    override fun download() {
        // 1. Fetch or create Central Directory
        // 2. Check available space
        // 3. Copy files or folders from the zipped file
        // 4. Create files or folder and copy data if necessary (folder size == 0)

        var bytesDownloaded: Long = 0
        // The 1.3 factor asks for room beyond the archive's own size before anything is
        // downloaded.
        checkAvailableSpace(destinationPath, remoteZip.contentLength * 1.3)

        // The headers are split by whether their destination already exists. Existing ones count
        // as finished and contribute their full compressed size to the starting progress.
        val persistedHeadersFound = remoteZip.filesHeaderList
        val persistedExistingHeaders = ArrayList<FileHeader>()
        val nonPersistedHeaders = ArrayList<FileHeader>()
        persistedHeadersFound.forEach { fileHeader->
            if(createDestFile(fileHeader).exists()) {
                persistedExistingHeaders.add(fileHeader)
            } else {
                nonPersistedHeaders.add(fileHeader)
            }
        }

        val existingDownloadedFiles = Pair(persistedExistingHeaders, nonPersistedHeaders)
        existingDownloadedFiles.first.forEach { persistedHeader ->
            bytesDownloaded += persistedHeader.compressedSize
        }
        startEvent.handle(ProgressEvent(bytesDownloaded, remoteZip.contentLength,  bytesDownloaded * 100 / (1.0f * remoteZip.contentLength)), )
        // A progress event is sent only when resuming, so that listeners see the restored position
        // at once.
        if (bytesDownloaded > 0) {
            progressEvent.handle(ProgressEvent(bytesDownloaded,remoteZip.contentLength,  bytesDownloaded * 100 / (1.0f * remoteZip.contentLength)))
        }

        // When nothing exists yet, all headers form one group with end offset 0 rather than going
        // through computeContiguousHeaders.
        val headers: List<Pair<List<FileHeader>, Long>> = if (existingDownloadedFiles.second.size != remoteZip.filesHeaderList.size) {
            computeContiguousHeaders(existingDownloadedFiles.second)
        } else {
            listOf(Pair(remoteZip.filesHeaderList, 0L))
        }

        // One stream is shared across every group, and use closes it even when an entry fails or
        // the download is canceled.
        RemoteZipInputStream(remoteZip).use { zis ->
            headers.forEach { filesHeader ->
                val shouldUseRangeOnInputStream = filesHeader.first.count() > 1

                filesHeader.first.forEach { header ->
                    retry(sleep = 1000L) {
                        interruptIfCanceled()
                        val desFile = createDestFile(header)
                        val updateProgress = { bytes: Long ->
                            // empty entries (such as directories) add nothing and must not divide by zero
                            if (header.uncompressedSize != 0L) {
                                // Uncompressed bytes written are scaled to compressed bytes: with
                                // compressed size 50 and uncompressed size 200, a 100-byte chunk
                                // adds 25.
                                bytesDownloaded += (header.compressedSize * bytes / header.uncompressedSize)
                            }
                            progressEvent.handle(ProgressEvent(bytesDownloaded, remoteZip.contentLength,  bytesDownloaded * 100 / (1.0f * remoteZip.contentLength)))
                            interruptIfCanceled()
                        }
                        // An entry whose file already exists advances progress by its whole
                        // uncompressed size, which scales to its full compressed size.
                        if (desFile.exists()) {
                            updateProgress(header.uncompressedSize)
                        } else {
                            if (header.isDirectory) {
                                createDirectory(desFile, updateProgress)
                            } else {
                                // Multi-entry runs are read sequentially from the shared stream
                                // using the run's end offset, while a lone entry gets its own
                                // buffered stream.
                                if (shouldUseRangeOnInputStream) {
                                    zis.next(header, filesHeader.second)
                                    zis.copyToFile(desFile, updateProgress)
                                } else {
                                    RemoteFileZipInputStream(remoteZip, header).buffered().use {
                                        it.copyToFile(desFile, updateProgress)
                                    }
                                }
                            }
                        }
                    }
                    interruptIfCanceled()
                }
            }
        }
        // The finish event always reports 100 percent, whatever bytesDownloaded reached.
        finishEvent.handle(ProgressEvent(bytesDownloaded, remoteZip.contentLength,  100.0f))
    }

    internal fun interruptIfCanceled() {
        if (isCanceled()) {
            // CancellationException is excluded in retry, so a cancel is never retried and
            // propagates out of download().
            throw CancellationException("Central Directory parsing has been canceled")
        }
    }

    fun cancel() {
        _canceled.set(true)
    }

    fun isCanceled(): Boolean {
        return _canceled.get()
    }

    /**
     * Progress gets the size of each chunk once it is written.
     */
    internal fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE, progress: (Long) -> Unit): Long {
        // A read that returns 0 keeps the loop going, and only -1 ends it. The total returned
        // counts every byte written.
        var bytesCopied: Long = 0
        val buffer = ByteArray(bufferSize)
        var bytes = read(buffer)
        while (bytes >= 0) {
            out.write(buffer, 0, bytes)
            bytesCopied += bytes
            progress(bytes.toLong())
            bytes = read(buffer)
        }
        return bytesCopied
    }

    @Throws(InterruptedException::class)
    internal fun retry(attempt: Int = 3, sleep: Long = 0, isExcludedException: (Any) -> Boolean = { it is CancellationException || it is InterruptedIOException || it is UnknownHostException }, isIncludedException: (Any) -> Boolean = { it is Exception }, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            when {
                // With the default attempt of 3, the block runs up to four times: attempts 3, 2, 1
                // and 0, and the failure at 0 is rethrown.
                attempt <= 0 -> {
                    throw e
                }
                // Cancellation, interrupted I/O and unknown-host failures are rethrown at once
                // without sleeping or retrying.
                isExcludedException(e) -> {
                    throw e
                }
                isIncludedException(e) -> {
                    if (sleep > 0) Thread.sleep(sleep)
                    // Retrying passes the same predicates and sleep again, so each failed attempt
                    // waits the same delay before the next one.
                    retry(attempt - 1, sleep, isExcludedException, isIncludedException, block)
                }
            }
        }
    }

    private fun InputStream.copyToFile(desFile: FileExt, progress: (Long) -> Unit) {
        // The data is copied through desFile.useTmp, and every chunk's length is forwarded to
        // progress as it is written.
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
}
