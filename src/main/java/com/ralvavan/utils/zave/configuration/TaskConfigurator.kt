/*
 * Decides between resuming and starting a download. createDownloadTask checks whether anything
 * exists at the destination path and hands off to one of two builders that each implementer
 * supplies. The interface also declares the completion event and callbacks that implementers
 * expose.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.Task
import com.ralvavan.utils.zave.DownloadRequest
import java.io.File
import java.net.MalformedURLException

interface TaskConfigurator {

    @Throws(MalformedURLException::class)
    fun createDownloadTask(
        context: Context,
        finalDestPath: String,
        downloadRequest: DownloadRequest
    ): Task<*, *, *>? {
        // Any existing path counts as partial, whether it is a finished file, an unfinished one,
        // or a directory.
        return if (isZavePartiallyDownloaded(finalDestPath))
            createDownloadTaskFromZavePartiallyDownloaded(context, finalDestPath, downloadRequest)
        else
            createNewDownloadTask(context, finalDestPath, downloadRequest)
    }

    private fun isZavePartiallyDownloaded(destPath: String): Boolean {
        return File(destPath).exists()
    }

    fun createDownloadTaskFromZavePartiallyDownloaded(
        context: Context,
        finalDestPath: String,
        downloadRequest: DownloadRequest
    ): Task<*, *, *>?

    @Throws(MalformedURLException::class)
    fun createNewDownloadTask(
        context: Context, finalDestPath: String,
        downloadRequest: DownloadRequest
    ): Task<*, *, *>?

    var firstPartCompleteEvent: GenericEvent<String>

    var firstPartCompleted: (String, HashMap<String, Any>, Boolean) -> Unit

    /**
     * SinglePartTaskConfigurator calls this with the request's zaveId and tags.
     */
    var completed: (String, HashMap<String, Any>) -> Unit
}
