/*
 * Downloads an online book into a temporary folder named after the destination plus "_tmp", then
 * renames that folder to the destination. process checks the network, opens a session, fetches the
 * book's file list and total size, and on resume counts the bytes of files already on disk. It
 * then downloads each listed file, then a fixed set of locale, font and cover files, and rewrites
 * index.html. Progress lives in shared fields: _totalBytesAllFiles holds the book's total, and
 * _accTotalBytesDownloaded grows as each file finishes. _defaultHttpDownloader holds the
 * downloader most recently created, so cancel() reaches the transfer in progress.
 */
package com.ralvavan.utils.web

import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.ralvavan.exceptions.NoActiveNetworkException
import com.ralvavan.exceptions.NoNetworkException
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.framework.utils.net.OkHttpDownloadUtils
import com.ralvavan.framework.utils.net.exceptions.HttpException
import com.ralvavan.io.FileExt
import com.ralvavan.tasks.Debug
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.Logger
import com.ralvavan.utils.LoggerInterface
import com.ralvavan.utils.net.ConnectionType
import com.ralvavan.utils.net.NetworkUtils
import com.ralvavan.utils.web.openbook.OpenBook
import com.ralvavan.utils.web.openbook.OpenBookDownloader
import com.ralvavan.utils.web.openbook.UrlEntry

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.EnumSet

import kotlin.jvm.JvmOverloads
import kotlin.text.Charsets

import app.res.StringResources

import format.ByteSizeFormat

/**
 * Groups in order: an optional http or https scheme, a host with an optional 2 to 5 digit port,
 * any number of "segment/" path parts, a file name with an extension, and an optional query
 * starting at "?".
 */
const val URL_REGEX = "^(https?:\\/\\/)?([\\w\\-\\.]*(?:\\:\\d{2,5})?)?((?:[\\w-]*\\/)+)?([\\w\\-\\.]+\\.\\w+)?(\\?.*)?$"

/**
 * downloadImpl is not read by this class; downloads always go through OkHttpDownloadUtils. The
 * book's url is the task's parameter, which the head task of a chain is executed with.
 */
class DownloadOpenBookTask @JvmOverloads constructor(context: Context, val url: String, private var _destPath: String, downloadImpl: IHttpDownloadUtils? = null): Task<String, SimpleProgress, String>(url) {

    /**
     * Replaced by a fresh downloader for every book file, so this starts as a plain instance that
     * is only used if no book file is downloaded.
     */
    private var _defaultHttpDownloader: IHttpDownloadUtils = OkHttpDownloadUtils()

    /**
     * Connection types accepted by checkConnection; a device connected only through other types is
     * treated as having no usable network.
     */
    private var _type = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX)

    private val openBookDownloader = OpenBookDownloader(context, url)

    /**
     * Progress percentages divide the accumulated bytes by this total, e.g. 50 of 200 bytes gives
     * 25.
     */
    private var _totalBytesAllFiles: Long = 0
    private var _accTotalBytesDownloaded: Long = 0

    private var _context : Context = context.applicationContext

    /**
     * The four cover images are appended to this list at runtime by downloadMandatoryFiles, after
     * the book id is known.
     */
    private val mandatoryFiles = mutableListOf(
            UrlEntry("_d/assets/locales/read/en/", "default.json"),
            UrlEntry("_d/assets/locales/read/es/", "default.json"),
            UrlEntry("_d/assets/locales/read/ja/", "default.json")
    ).apply {

        add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-bold.ttf"))
        add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-bold.woff"))
        add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-regular.ttf"))
        add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "bitter-regular.woff"))
        add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "open-dyslexic.ttf"))
        add(UrlEntry("_d/assets/bifocal/themes/read/default/resources/fonts/", "open-dyslexic.woff"))
    }

    /**
     * Throws NoNetworkException when no connection is reported at all, and
     * NoActiveNetworkException when connections exist but none is of an accepted type.
     */
    private fun checkConnection() {
        val connections = NetworkUtils.getAvailableConnection(_context)
        if (connections.size == 0) {
            throw NoNetworkException(_context)
        }
        // Narrows the returned collection in place to the accepted types.
        connections.retainAll(_type)
        if (connections.size == 0) {
            throw NoActiveNetworkException(_context)
        }
    }

    /**
     * Sums the sizes of the files already present in the temp folder, for resume progress. Within
     * each data item, the scan stops at the first missing file, then moves on to the next item.
     */
    private fun computeBytesDownloaded(openBook: OpenBook, tmpPath: String): Long {

        var totalBytes = 0L
        for (openBookData in openBook.openBookDataList) {

            for (urlEntry in openBookData.entries) {

                val file = FileExt("$tmpPath/${urlEntry.folder}/${urlEntry.name}")
                if (file.exists())
                    totalBytes += file.length()
                else break

            }
        }

        return totalBytes
    }

    /**
     * Shares the book session's HTTP client and keeps the downloaded files as they are, with no
     * unzipping.
     */
    private fun createDownloader(): OkHttpDownloadUtils {

        val downloader = OkHttpDownloadUtils(openBookDownloader.httpClient)
        downloader.setUnzipEnabled(false)

        downloader.addListener(object : IHttpDownloadUtils.DownloadListener {

            // bytesDownloaded is the finished file's size. It is added to the running total only
            // when neither this task nor the current downloader was cancelled.
            override fun onFinish(bytesDownloaded: Int, totalBytes: Int, complete: Boolean) {

                if (!_defaultHttpDownloader.isCanceled && !isCancelled) {
                    _accTotalBytesDownloaded += bytesDownloaded
                    publishProgress(SimpleProgress("", "", ((_accTotalBytesDownloaded * 100) / _totalBytesAllFiles).toInt()))
                }

                // Removes itself so each listener reports a single finish.
                downloader.removeListener(this)
            }

            override fun onProgress(bytesDownloaded: Int, totalBytes: Int, percentProgress: Float) {

                // The running total only changes on finish, so the in-flight file's bytes are
                // added here just for display: 40 accumulated plus 10 in flight, out of 200, shows
                // 25%.
                val currentBytesDownloaded = _accTotalBytesDownloaded + bytesDownloaded
                publishProgress(SimpleProgress(_context.getString(StringResources.downloading), "${ByteSizeFormat.format(currentBytesDownloaded)} / ${ByteSizeFormat.format(_totalBytesAllFiles)}", ((currentBytesDownloaded * 100) / _totalBytesAllFiles).toInt()))
            }

            override fun onStart(fileSize: Long) {
            }
        })

        return downloader
    }

    @Throws(Exception::class)
    private fun downloadOpenBookFiles(openBook: OpenBook, tmpPath: String) {

        openBook.openBookDataList.forEach { openBookData ->

            for (urlEntry in openBookData.entries) {

                // This only leaves the current data item's loop; the cancel check runs again for
                // the first entry of the next item.
                if (isCancelled)
                    break

                // A new downloader with its own listener is made per file, and it is stored in the
                // field so cancel() stops this transfer.
                _defaultHttpDownloader = createDownloader()

                // Both paths go through resolveInside, so an entry whose folder or name climbs out
                // of the temp folder throws IOException.
                val destFolder = resolveInside(tmpPath, urlEntry.folder)
                val destFile = FileExt(resolveInside(tmpPath, "${urlEntry.folder}/${urlEntry.name}").path)
                destFolder.mkdirs()
                // Files already on disk are skipped, which is what lets an interrupted download
                // resume.
                if (!destFile.exists())
                    try {
                        // An empty entry name is passed as null.
                        _defaultHttpDownloader.download(urlEntry.url, destFolder.path, urlEntry.name.ifEmpty { null })
                    } catch (e: HttpException) {
                        // A 500 response does not fail the task. The entry's expected size is
                        // counted as done so the percentage can still reach 100; any other HTTP
                        // status propagates.
                        if (e.status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                            _accTotalBytesDownloaded += urlEntry.bytes
                        } else throw e
                    }
            }
        }
    }

    private fun downloadMandatoryFiles(tmpPath: String, openBook: OpenBook) {

        // The cover folder uses the last dash-separated part of the first data item's id; with no
        // data items it becomes the text "null".
        val buid = openBook.openBookDataList.getOrNull(0)?.id?.split('-')?.last()
        val pathCover = "_d/cover/buid/$buid/"

        // These entries are added to the instance list on every call.
        mandatoryFiles += UrlEntry(pathCover, "icon-128.jpg")
        mandatoryFiles += UrlEntry(pathCover, "icon-192.jpg")
        mandatoryFiles += UrlEntry(pathCover, "icon-128.png")
        mandatoryFiles += UrlEntry(pathCover, "icon-192.png")

        mandatoryFiles.forEach { mandatoryFile ->

            val destFolder = resolveInside(tmpPath, mandatoryFile.folder)
            resolveInside(tmpPath, "${mandatoryFile.folder}/${mandatoryFile.name}")
            destFolder.mkdirs()
            // The existence check is based on the entry's url resolved under the temp folder,
            // while the download is saved under its folder and name.
            if (!FileExt(resolveInside(tmpPath, mandatoryFile.url).path).exists()) {
                try {
                    _defaultHttpDownloader.download("${url.substringBefore("?")}/${mandatoryFile.url}", destFolder.path, mandatoryFile.name)
                } catch (e: Exception) {
                    // A failed mandatory file is only printed, so missing fonts, locales or covers
                    // never fail the task.
                    e.printStackTrace()
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun resolveInside(basePath: String, relativePath: String): File {
        // Canonical paths resolve ".." and symbolic links before comparing. For base /data/b_tmp,
        // "../x" becomes /data/x and is rejected.
        val base = File(basePath).canonicalFile
        val target = File(base, relativePath).canonicalFile
        // Appending the separator stops a sibling such as /data/b_tmp2 from passing as inside
        // /data/b_tmp.
        if (target != base && !target.path.startsWith(base.path + File.separator)) {
            throw IOException("Invalid path: $relativePath")
        }
        return target
    }

    @Throws(IOException::class)
    private fun fixIndexHtml(tmpPath: String) {

        // Throws if the book has no index.html in the temp folder.
        with(File("$tmpPath/index.html")) {

            var text = readText(Charsets.UTF_8)
            // Removes a fixed absolute address prefix, so links in the page become relative to the
            // local copy.
            text = text.replace("https://reader.example", "")
            writeText(text, Charsets.UTF_8)
        }
    }

    /**
     * Disk-space errors and non-Exception throwables pass through unchanged. HTTP errors become a
     * generic localized message, and any other Exception is logged before being returned.
     */
    private fun translateError(t: Throwable): Throwable {

        return when (t) {
            is IHttpDownloadUtils.NotEnoughSpaceDiskException ->
                t
            is HttpException -> {
                var msgError = _context.getString(StringResources.download_error)
                val status = t.status

                // The status is appended only for codes 300 to 600 inclusive.
                if (status in 300..600) {
                    msgError += "\nHTTP Response Error : $status"
                }
                Exception(msgError)
            }
            is Exception -> {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "DownloadOpenBookTask", "Error", t)
                t
            }
            else -> {
                t
            }
        }
    }

    override fun cancel(mayInterruptIfRunning: Boolean) {
        super.cancel(mayInterruptIfRunning)

        // Also stops the current transfer.
        _defaultHttpDownloader.cancel()
    }

    @Throws(Exception::class)
    override fun process(param: String): String {

        val time = SystemClock.uptimeMillis()

        // Runs outside the try, so network errors are thrown as they are, without translation or
        // cleanup.
        checkConnection()

        val tmpDestPath = "${_destPath}_tmp"
        var isResumedDownload = false

        try {
            openBookDownloader.openSession()

            val openBook = openBookDownloader.fetchOpenBook()
            _totalBytesAllFiles = openBook.totalBytes

            val tmpDestFolder = File(tmpDestPath)
            val tmpDestFolderExists = tmpDestFolder.exists()
            // An existing temp folder means an earlier attempt left files, and progress starts
            // from what is already there.
            if (tmpDestFolderExists) {
                _accTotalBytesDownloaded = computeBytesDownloaded(openBook, tmpDestPath)
                publishProgress(SimpleProgress(_context.getString(StringResources.downloading), "", ((_accTotalBytesDownloaded * 100) / openBook.totalBytes).toInt()))
            } else {
                tmpDestFolder.mkdir()
                publishProgress(SimpleProgress(_context.getString(StringResources.downloading), "", 0))
            }

            // Set only after the book list is fetched, so an error before this point is never
            // treated as a resume.
            isResumedDownload = tmpDestFolderExists
            _isIndeterminateProgress = false

            downloadOpenBookFiles(openBook, tmpDestPath)

            downloadMandatoryFiles(tmpDestPath, openBook)
            fixIndexHtml(tmpDestPath)

            // When cancelled, the files stay in the temp folder.
            if (!isCancelled) {
                // A failed rename fails the task; the files are left in the temp folder.
                if (!tmpDestFolder.renameTo(File(_destPath))) {
                    throw IOException("Could not move downloaded files to $_destPath")
                }
            }

        } catch (t: Throwable) {

            // The translation runs first, so an HTTP error is logged and mapped before any
            // deletion.
            val ex = translateError(t)

            // java.io.File.delete removes a directory only when it is empty, so these calls leave
            // any folder that still holds files.
            if (isCancelled || isResumedDownload) {
                File(_destPath).delete()
                File(tmpDestPath).delete()
            }

            // Reset on failure as well, so the progress display does not stay indeterminate.
            _isIndeterminateProgress = false
            throw ex
        }

        // This cleanup also runs on the success path, after the rename.
        if (isCancelled || isResumedDownload) {
            File(_destPath).delete()
            File(tmpDestPath).delete()
        }

        _isIndeterminateProgress = false

        if (Debug.LOGENABLED) Log.e("DownloadUrlTask", "Time : " + (SystemClock.uptimeMillis() - time).toFloat() / 1000)

        return _destPath
    }

    override fun toString(): String {
        return "[downloadUrlTask baseUrl:$url destPath:$_destPath id:$id + tag:$tag]"
    }

    fun setFileSize(fileSize: Long) {
        return
    }
}
