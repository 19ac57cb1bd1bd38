/*
 * Builds the task chain that downloads a remote zip archive to finalDestPath. A
 * DownloadRemoteZipTask is linked to an inline step that creates a ".downloaded" marker file
 * inside finalDestPath, and that step is linked to the request's end task when there is one. A
 * partial download gets a fresh chain from createNewDownloadTask. The callbacks and event default
 * to handlers that do nothing, and callers can reassign them.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.GenericEvent
import com.ralvavan.io.FileExt
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadRemoteZipTask
import com.ralvavan.utils.zave.DownloadRequest

/**
 * Implementation of [TaskConfigurator] for remote zip archives.
 */
class RemoteZipTaskConfigurator : TaskConfigurator {

    /**
     * This class never calls it. Completion is recorded only through the marker file.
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

    override fun createNewDownloadTask(context: Context,
                                       finalDestPath: String,
                                       downloadRequest: DownloadRequest): Task<*, *, *> {
        val task = DownloadRemoteZipTask(context, downloadRequest.url, finalDestPath)
        task.tag = downloadRequest.taskTags.map
        task.setProgressWeight(100.0)

        val finalDecompressTask = object : Task<String, SimpleProgress, Array<String>>() {
            override fun process(arg: String): Array<String>? {
                // The marker path treats finalDestPath as a directory and puts the file inside it.
                FileExt("$finalDestPath/.downloaded").createNewFileIfNotExists()
                return null
            }
        }
        finalDecompressTask.setProgressWeight(0.1)

        // Type arguments are erased, so as? checks only that endTask is a Task. If endTask is null
        // or another type, no link is made and the chain ends after the marker step.
        val requestEndTask = downloadRequest.endTask as? Task<Array<String>, *, MutableList<Task<*, *, *>>>
        requestEndTask?.let {
            finalDecompressTask.linkedTo(it, true)
        }
        task.linkedTo(finalDecompressTask, true)

        task.globalProgress.setSize(100)
        return task
    }

    // A partially downloaded remote zip archive is downloaded again.
    // The file status (downloaded or not) is not checked.
    override fun createDownloadTaskFromZavePartiallyDownloaded(context: Context,
                                                               finalDestPath: String,
                                                               downloadRequest: DownloadRequest): Task<*, *, *>? {
        // This never returns null, unlike the OpenBook configurator, which returns null for
        // partial downloads.
        return createNewDownloadTask(context, finalDestPath, downloadRequest)
    }
}
