/*
 * Downloads a zip archive from a stream that a subclass's openStream supplies and extracts it on
 * the fly into directoryPath/fileName, reporting to listeners. download opens the stream and calls
 * notifyStart. unzip then checks free space and walks the entries, and writeEntry copies each one
 * while estimating the bytes received and throttling progress calls. notifyFinish runs last in
 * every case. A shared atomic cancel flag is polled between reads and between entries.
 */
package com.ralvavan.framework.utils.net

import android.os.SystemClock
import android.text.TextUtils
import com.ralvavan.io.FileExt
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import fileutils.ByteSizeFormat

abstract class ZipFileDownloader : IHttpDownloadUtils {
    /**
     * Uptime in milliseconds of the last progress notification, used to keep notifications at
     * least 500 ms apart.
     */
    private var lastProgressTime = SystemClock.uptimeMillis().toFloat()
    /** Canceled flag  */
    protected val mCancelFlag = AtomicBoolean(false)

    /**
     * Estimate of the compressed bytes consumed so far, increased by writeEntry for each chunk it
     * writes.
     */
    protected var bytesDownloaded: Long = 0

    protected var totalSize = -1L

    protected var listeners = CopyOnWriteArrayList<IHttpDownloadUtils.DownloadListener>()

    override fun isCanceled(): Boolean {
        return mCancelFlag.get()
    }

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class)
    private fun checkFreeSpace(path: String, sizeMB: Int) {
        // Receives a byte count despite its name and converts it to whole megabytes; for example
        // 52428800 bytes gives 50, and an unknown size of -1 gives 0.
        if ((sizeMB / (1024 * 1024)) > ByteSizeFormat.getAvailableSpaceMb(path)) {
            throw IHttpDownloadUtils.NotEnoughSpaceDiskException()
        }
    }

    private fun notifyFinish(bytesLoaded: Int, totalBytes: Int, completed: Boolean) {
        for (item in listeners) {
            item.onFinish(bytesLoaded, totalBytes, completed)
        }
    }

    private fun notifyProgress(bytesLoaded: Int, totalBytes: Int, progressPercent: Float) {
        for (item in listeners) {
            item.onProgress(bytesLoaded, totalBytes, progressPercent)
        }
    }

    private fun notifyStart(fileSize: Long) {
        for (item in listeners) {
            item.onStart(fileSize)
        }
    }

    /**
     * Writes one zip entry below [path].
     *
     * @param size (bytes)
     * @param compressedSize (bytes)
     */
    @Throws(IOException::class)
    private fun writeEntry(
        input: InputStream,
        path: String,
        name: String,
        isDirectory: Boolean,
        size: Long,
        compressedSize: Long
    ) {
        val fileName = path + File.separator + name
        // skip entries that would be written outside of the target directory
        val rootPath = File(path).canonicalPath
        val targetPath = File(fileName).canonicalPath
        // Skips any entry whose canonical path leaves the root; for example a name of ../x
        // resolves beside the root and is not written.
        if (targetPath != rootPath && !targetPath.startsWith(rootPath + File.separator)) {
            return
        }
        if (isDirectory) {
            FileExt(fileName).mkdirsIfNotExists()
        } else {
            var readCount: Int

            val buffer = ByteArray(BUFFER_SIZE)

            FileExt(fileName).useTmp {tmpFile ->
                BufferedOutputStream(FileOutputStream(tmpFile)).use {stream ->
                    readCount = input.read(buffer)
                    while (readCount > -1 && !isCanceled()) {
                        stream.write(buffer, 0, readCount)
                        // Scales the uncompressed bytes read by the entry's compression ratio to
                        // approximate the bytes received; for example 262144 bytes read with
                        // compressedSize 100 and size 400 adds 65536.
                        bytesDownloaded += readCount * compressedSize / size
                        val currentTime = SystemClock.uptimeMillis()
                        // check that we should notify the progress (not more than 2 times by seconds)
                        if (lastProgressTime + 500 < currentTime) {
                            // The percentage uses integer division before conversion to Float;
                            // 5242880 of 20971520 bytes gives 25.
                            notifyProgress(bytesDownloaded.toInt(), totalSize.toInt(), (bytesDownloaded * 100 / totalSize).toFloat())
                            lastProgressTime = SystemClock.uptimeMillis().toFloat()
                        }

                        // Reading stops once the download is canceled, so the loop ends after the
                        // last chunk has been written.
                        if (!isCanceled()) {
                            readCount = input.read(buffer)
                        }
                    }
                }
            }
            // After cancellation the file at the entry's name is deleted.
            if (isCanceled()) {
                File(fileName).delete()
            }
        }
    }

    @Throws(Exception::class)
    override fun download(fileUrl: String, directoryPath: String, fileName: String?) {
        var fileName = fileName
        var completed = false
        if (TextUtils.isEmpty(fileName)) {
            // Falls back to the last URL segment, so .../a/b.zip gives b.zip; a URL that ends in a
            // slash yields an empty name and then a timestamped one.
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1)
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "downloaded_file_" + System.currentTimeMillis()
        }

        // The file name becomes the directory that the archive is extracted into.
        val extractionPath = directoryPath + File.separator + fileName
        try {
            if (!isCanceled()) {
                try {
                    val inStream = openStream(fileUrl)

                    inStream.use {
                        if (!isCanceled()) {
                            notifyStart(totalSize)
                            completed = extract(it, extractionPath)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Errors that occur after cancellation are only printed, so a canceled
                    // download returns normally.
                    if (!isCanceled()) {
                        throw e
                    }
                }

            }
        } finally {
            // Runs on success, failure and cancellation; completed stays false unless the
            // extraction finished without being canceled.
            notifyFinish(bytesDownloaded.toInt(), totalSize.toInt(), completed)
        }
    }

    /**
     * Extract ZipFile to specified directory
     *
     * @param input        zipInputStream
     * @param directoryPath path to store extracted file
     * @param zipFileName   zip filename
     * @return return true if extraction is completed
     */
    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class, IOException::class)
    open fun unzip(input: InputStream, directoryPath: String, zipFileName: String?): Boolean {
        // make sure root directory for unzipping content is well created
        FileExt(directoryPath).mkdirsIfNotExists()
        // make sure there is enough free space for unzipping operation
        checkFreeSpace(directoryPath, totalSize.toInt())

        ZipInputStream(BufferedInputStream(input)).use {zipInputStream ->
            var entry: ZipEntry? = null
            entry = zipInputStream.nextEntry
            while (entry != null) {
                // writeEntry reads the current entry's data from zipInputStream, and nextEntry
                // then advances to the following entry.
                writeEntry(zipInputStream, directoryPath, entry.name, entry.isDirectory, entry.size, entry.compressedSize)
                entry = zipInputStream.nextEntry
                if (isCanceled()) {
                    break
                }
            }
        }

        return !isCanceled()
    }

    @Throws(IOException::class)
    private fun extract(input: InputStream, path: String): Boolean {
        // No zip file name is passed; unzip does not read that parameter.
        return unzip(input, path, null)
    }

    /**
     * Lets a caller supply the size; openStream replaces it only when the server reports a
     * positive content length.
     */
    override fun setFileSize(fileSize: Long) {
        totalSize = fileSize
    }

    override fun removeListener(listener: IHttpDownloadUtils.DownloadListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: IHttpDownloadUtils.DownloadListener) {
        listeners.add(listener)
    }

    companion object {

        private val BUFFER_SIZE = 256 * 1024
    }
}
