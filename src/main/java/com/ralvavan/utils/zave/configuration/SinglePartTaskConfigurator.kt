/*
 * Builds the task chain for a single-part zave download. A fresh download becomes a
 * DownloadUrlTask with a small end task linked after it, which marks the saved file as downloaded.
 * That end task in turn links to the request's own end task when there is one. When the
 * destination already exists, no task is built: the completed callback runs and the file is marked
 * downloaded straight away. The three callbacks do nothing until a caller assigns them.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadUrlTask
import com.ralvavan.utils.zave.DownloadRequest
import com.ralvavan.utils.zave.ZaveFile
import java.net.MalformedURLException

class SinglePartTaskConfigurator : TaskConfigurator {

    override fun createDownloadTaskFromZavePartiallyDownloaded(
        context: Context,
        finalDestPath: String,
        downloadRequest: DownloadRequest
    ): Task<*, *, *>? {
        // Completion is reported before the file is marked, and null is returned, so the caller
        // gets nothing to run for an existing file.
        completed(downloadRequest.zaveId, downloadRequest.tags)
        val file = ZaveFile(finalDestPath)
        if (file.exists()) file.markAsDownloaded()
        return null
    }

    @Throws(MalformedURLException::class)
    override fun createNewDownloadTask(
        context: Context,
        finalDestPath: String,
        downloadRequest: DownloadRequest
    ): Task<*, *, *>? {
        val downloadTask = DownloadUrlTask(context, downloadRequest.url, finalDestPath).apply {
            tag = downloadRequest.taskTags.map
            // The download is weighted 100 against the end task's 0.1.
            progressWeight = 100.0
        }

        // Marks the downloaded zave file as complete once the download task has finished
        val endDownloadTask = object : Task<String, SimpleProgress, Array<String>>() {
            @Throws(Exception::class)
            override fun process(params: String): Array<String>? {
                val file = ZaveFile(finalDestPath)
                if (file.exists()) file.markAsDownloaded()
                return null
            }
        }.apply {
            // The safe cast skips a request end task that is not a Task, so the chain then stops
            // at the marking task.
            progressWeight = 0.1
            (downloadRequest.endTask as? Task<Array<String>, *, *>)?.let { linkedTo(it, true) }
        }

        downloadTask.apply {
            // The returned download task is the head of the chain: download, then marking, then
            // the request's end task.
            linkedTo(endDownloadTask, true)
            globalProgress.setSize(100)
        }
        return downloadTask
    }

    /**
     * The event and both callbacks start as no-ops, so calling them before assignment is harmless.
     */
    override var firstPartCompleteEvent: GenericEvent<String> = object : GenericEvent<String> {
        override fun performed(sender: Any?, args: EventArgs<String>?) {}
    }
    override var firstPartCompleted: (String, HashMap<String, Any>, Boolean) -> Unit = { _, _, _ -> }
    override var completed: (String, HashMap<String, Any>) -> Unit = { _, _ -> }
}
