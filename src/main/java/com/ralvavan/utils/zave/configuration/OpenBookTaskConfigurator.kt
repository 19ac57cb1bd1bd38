/*
 * Builds the task chain that downloads an OpenBook archive to finalDestPath. A
 * DownloadOpenBookTask is linked to an inline step that marks the saved file as downloaded, and
 * that step is linked to the request's end task when there is one. For a partial download, no task
 * is built: the completed callback fires and the file is marked in place. The callbacks and event
 * default to handlers that do nothing, and callers can reassign them.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadOpenBookTask
import com.ralvavan.utils.zave.DownloadRequest
import com.ralvavan.utils.zave.ZaveFile
import java.net.MalformedURLException

/**
 * Implementation of [TaskConfigurator] for OpenBook archives.
 */
class OpenBookTaskConfigurator : TaskConfigurator {
    /**
     * This is a do-nothing default. createDownloadTaskFromZavePartiallyDownloaded calls it with
     * the request's zaveId and tags.
     */
    override var completed: (String, HashMap<String, Any>) -> Unit =
        { _: String, _: HashMap<String, Any> -> }
    override var firstPartCompleted: (String, HashMap<String, Any>,
                                      Boolean) -> Unit =
        { _: String, _: HashMap<String, Any>, _: Boolean -> }
    override var firstPartCompleteEvent: GenericEvent<String> =
        object : com.ralvavan.events.GenericEvent<String> {
            override fun performed(sender: Any?,
                                   args: com.ralvavan.events.EventArgs<String>?) {

            }
        }

    @Throws(MalformedURLException::class)
    override fun createNewDownloadTask(context: Context,
                                       finalDestPath: String,
                                       downloadRequest: DownloadRequest): Task<*, *, *> {
        val task = DownloadOpenBookTask(context, downloadRequest.url, finalDestPath)
        task.tag = downloadRequest.taskTags.map
        task.setProgressWeight(100.0)

        // This step marks the file only if it exists, so a missing file is skipped silently. It
        // returns null.
        val finalDecompressTask = object : Task<String, SimpleProgress, Array<String>>() {
            override fun process(arg: String): Array<String>? {
                val downloadedFile = ZaveFile(finalDestPath)
                if (downloadedFile.exists()) {
                    downloadedFile.markAsDownloaded()
                }
                return null
            }
        }
        finalDecompressTask.setProgressWeight(0.0)

        // Type arguments are erased at runtime, so as? checks only that endTask is a Task. If
        // endTask is null or another type, the result is null and nothing is linked after
        // finalDecompressTask.
        val requestEndTask = downloadRequest.endTask as? Task<Array<String>, *, MutableList<Task<*, *, *>>>
        requestEndTask?.let {
            finalDecompressTask.linkedTo(it, true)
        }
        // The chain is task, then finalDecompressTask, then endTask, and only its head is
        // returned.
        task.linkedTo(finalDecompressTask, true)

        task.globalProgress.setSize(100)
        return task
    }

    override fun createDownloadTaskFromZavePartiallyDownloaded(context: Context,
                                                               finalDestPath: String,
                                                               downloadRequest: DownloadRequest): Task<*, *, *>? {
        // The callback fires before the file check, so it runs even when nothing exists at
        // finalDestPath.
        completed(downloadRequest.zaveId, downloadRequest.tags)
        val downloadedFile = ZaveFile(finalDestPath)
        if (downloadedFile.exists()) {
            downloadedFile.markAsDownloaded()
        }
        return null
    }
}
