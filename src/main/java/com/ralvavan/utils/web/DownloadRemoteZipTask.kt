/*
 * Downloads a remote zip into destinationPath through a RemoteZipDownloader and relays its start,
 * progress and finish events as SimpleProgress updates. process registers the listeners, stores
 * the downloader in a field, checks the network, then blocks in download(). Both cancel and pause
 * stop that stored downloader, and the task reports that it can be paused. HTTP failures become a
 * localized message with the status code.
 */
package com.ralvavan.utils.web

import android.content.Context

import com.ralvavan.exceptions.NoActiveNetworkException
import com.ralvavan.exceptions.NoNetworkException
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.framework.utils.net.download.RemoteZipDownloader
import com.ralvavan.framework.utils.net.exceptions.HttpException
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.net.ConnectionType
import com.ralvavan.utils.net.NetworkUtils

import java.util.EnumSet

import app.res.StringResources

import format.ByteSizeFormat

class DownloadRemoteZipTask(private val context: Context,
                            val url: String,
                            val destinationPath: String):
        Task<String, SimpleProgress, String>() {

    companion object {
        /**
         * Held in the companion, so the accepted connection types are shared by every instance.
         */
        private var type: EnumSet<ConnectionType> = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX)
    }

    /**
     * Null until process runs, so cancelling or pausing before that only reaches the base class.
     */
    var remoteZipDownloader : RemoteZipDownloader? = null

    private fun checkNetworkConnection() {
        val connections = NetworkUtils.getAvailableConnection(context)
        if (connections.size == 0) {
            throw NoNetworkException(context)
        }
        connections.retainAll(type)
        if (connections.size == 0) {
            throw NoActiveNetworkException(context)
        }
    }

    override fun cancel(mayInterruptIfRunning: Boolean) {
        super.cancel(mayInterruptIfRunning)
        remoteZipDownloader?.cancel()
    }

    override fun pauseProcessing() {
        super.pauseProcessing()
        // Pausing stops the transfer in the same way as cancelling.
        remoteZipDownloader?.cancel()
    }

    override fun process(params: String?): String {

        // The listeners are added before the downloader is exposed through the field or started,
        // so no event goes unreported.
        val remoteZipDownloader = RemoteZipDownloader(this.url, this.destinationPath)
        remoteZipDownloader.startEvent.add {

            // The start update uses fixed English text instead of the localized string used by the
            // other updates.
            publishProgress(SimpleProgress("Downloading...", "", it.percentProgress.toInt()))
        }
        remoteZipDownloader.progressEvent.add {

            publishProgress(SimpleProgress(context.getString(StringResources.downloading), "${ByteSizeFormat.format(it.bytesDownloaded)} / ${ByteSizeFormat.format(it.totalBytes)}", it.percentProgress.toInt()))
        }
        remoteZipDownloader.finishEvent.add {

            // The finish update always reports 100 percent.
            publishProgress(SimpleProgress(context.getString(StringResources.downloading), "${ByteSizeFormat.format(it.bytesDownloaded)} / ${ByteSizeFormat.format(it.totalBytes)}", 100))
        }
        // Stored before the network check, so cancel() can stop the downloader even while the
        // check is running.
        this.remoteZipDownloader = remoteZipDownloader

        checkNetworkConnection()

        try {

            val millis = System.currentTimeMillis()

            this.remoteZipDownloader?.download()

            println(">>> ${System.currentTimeMillis().minus(millis)} ms")

        } catch (e: IHttpDownloadUtils.NotEnoughSpaceDiskException) {
            // Rethrown unchanged so callers can tell a full disk apart from other failures;
            // exceptions of any other type also propagate as they are.
            throw e
        } catch (e: HttpException) {
            var msgError = context.getString(StringResources.download_error)
            val status = e.status
            // The status is appended only for codes 300 to 600 inclusive.
            if (status in 300..600) {
                msgError += "\nHTTP Response Error : $status"
            }
            throw Exception(msgError)
        }

        return destinationPath
    }

    /**
     * Pausing is supported because pauseProcessing stops the running downloader.
     */
    override fun canBePaused(): Boolean {
        return true
    }
}
