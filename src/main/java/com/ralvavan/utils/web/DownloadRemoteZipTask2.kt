/*
 * Downloads one remote file to a local path as a background Task, after checking that a network is
 * up and that it is one of the allowed connection types. The work is handed to an
 * IHttpDownloadUtils, which is OkHttpZipFileDownloader unless another one is passed in. A listener
 * registered at construction turns its start, progress and finish callbacks into SimpleProgress
 * updates, then removes itself on finish, so an instance reports progress for one download only.
 * cancel stops both the task and the downloader. process deletes the destination file if the task
 * was cancelled and otherwise returns the destination path.
 */
package com.ralvavan.utils.web

import android.content.Context
import android.os.SystemClock
import android.util.Log
import format.ByteSizeFormat
import app.res.StringResources
import com.ralvavan.exceptions.NoActiveNetworkException
import com.ralvavan.exceptions.NoNetworkException
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.framework.utils.net.OkHttpZipFileDownloader
import com.ralvavan.framework.utils.net.exceptions.HttpException
import com.ralvavan.tasks.Debug
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.net.ConnectionType
import com.ralvavan.utils.net.NetworkUtils
import java.io.File
import java.net.MalformedURLException
import java.util.EnumSet

class DownloadRemoteZipTask2 @JvmOverloads @Throws(MalformedURLException::class) constructor(
    context: Context,
    val url: String,
    private val _destPath: String,
    downloadImpl: IHttpDownloadUtils? = null
) : Task<String, SimpleProgress, String>() {

    /**
     * The init block registers its listener on the instance chosen here, so progress is reported
     * only for this downloader.
     */
    private var _defaultHttpDownloader: IHttpDownloadUtils = downloadImpl ?: OkHttpZipFileDownloader()

    /**
     * The availableConnections
     */
    private var _type = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX)

    /**
     * Strings and network checks use the application context, so the task does not keep the
     * caller's context.
     */
    private val _context = context.applicationContext

    init {
        _defaultHttpDownloader.addListener(object : IHttpDownloadUtils.DownloadListener {
            // It clears the indeterminate flag, publishes 100% only when neither the downloader
            // nor the task was cancelled, and then unregisters this listener.
            override fun onFinish(bytesDownloaded: Int, totalBytes: Int, complete: Boolean) {
                _isIndeterminateProgress = false
                if (!_defaultHttpDownloader.isCanceled && !isCancelled) {
                    publishProgress(SimpleProgress(_context.getString(StringResources.download_finished), "", 100))
                }
                _defaultHttpDownloader.removeListener(this)
            }

            // The percentage is truncated, so 42.9f is shown as 42; the detail text reads
            // "downloaded / total" in formatted byte sizes.
            override fun onProgress(bytesDownloaded: Int, totalBytes: Int, percentProgress: Float) {
                publishProgress(SimpleProgress(_context.getString(StringResources.downloading), ByteSizeFormat.format(bytesDownloaded)
                        + " / " + ByteSizeFormat.format(totalBytes), percentProgress.toInt()))
            }

            override fun onStart(fileSize: Long) {
                // A size of -1 means the length is unknown, so progress is marked indeterminate;
                // any other size, 0 included, is determinate.
                _isIndeterminateProgress = (fileSize == -1L)
                publishProgress(SimpleProgress(_context.getString(StringResources.downloading), "", 0))
            }
        })
    }

    /**
     * After the task is cancelled, process sees isCancelled in its finally block and deletes the
     * partial file.
     */
    override fun cancel(interrupt: Boolean) {
        super.cancel(interrupt)
        _defaultHttpDownloader.cancel()
    }

    /**
     * Constructor with an holding context and a specified list of availableConnections on which we want to download.
     *
     * @param context   the holding context
     * @param type      The list of connection type
     */
    @Throws(MalformedURLException::class)
    constructor(
        context: Context,
        url: String,
        localDestinationPath: String,
        type: EnumSet<ConnectionType>
    ) : this(context, url, localDestinationPath) {
        // Runs after the primary constructor, so it replaces the default set of allowed connection
        // types.
        this._type = type
    }

    /**
     * Concrete download procedure. will perform the download from the current needed url if any.
     * @return the destination path.
     */
    @Throws(Exception::class)
    override fun process(params: String?): String {
        val time = android.os.SystemClock.uptimeMillis()

        // There are two checks. With no connection at all, NoNetworkException is thrown; with
        // connections but none allowed, NoActiveNetworkException. For example, available {MOBILE}
        // with allowed {WIFI} leaves an empty set after retainAll.
        val activeNetworks = NetworkUtils.getAvailableConnection(_context)
        if (activeNetworks.isEmpty()) {
            throw NoNetworkException(_context)
        }

        activeNetworks.retainAll(_type)
        if (activeNetworks.isEmpty()) {
            throw NoActiveNetworkException(_context)
        }

        try {
            // The downloader is given the parent directory and the file name separately.
            val file = File(_destPath)

            val fromTime = System.currentTimeMillis()
            _defaultHttpDownloader.download(url, file.parent, file.name)
            println(">>> " + (System.currentTimeMillis() - fromTime) + " ms")

        } catch (e: IHttpDownloadUtils.NotEnoughSpaceDiskException) {
            // A NotEnoughSpaceDiskException passes through unchanged, while an HttpException
            // becomes a plain Exception with a localized message.
            throw e
        } catch (e: HttpException) {
            var errorstr = _context.getString(StringResources.download_error)
            val status = e.status
            // The range is inclusive, so status 404 gives "…\nHTTP Response Error : 404", while a
            // status outside 300..600 gives only the generic message.
            if (status in 300..600) {
                errorstr += "\nHTTP Response Error : $status"
            }

            throw Exception(errorstr)
        } finally {
            // This runs after success and after failure; it removes a partial file only when the
            // task was cancelled.
            if (isCancelled) {
                File(_destPath).delete()
            }
            _isIndeterminateProgress = false
        }

        val time2 = android.os.SystemClock.uptimeMillis()
        if (Debug.LOGENABLED) {
            // Uptime is logged in seconds, so 2500 ms is shown as 2.5.
            Log.e("DownloadUrlTask", "Time : " + (time2 - time).toFloat() / 1000)
        }

        return _destPath
    }

    fun setFileSize(fileSize: Long) {
        _defaultHttpDownloader.setFileSize(fileSize)
    }

    override fun toString(): String {
        return "[downloadUrlTask url:$url destPath:$_destPath id:$id + tag:$tag]"
    }
}
