/*
 * Builds the task chain that downloads and assembles a multi-part zave, and sets how each task's
 * progress adds up to 100. A new download starts with a DownloadUrlTask for the first file, linked
 * to a ZavePartBuilderTask that is given the remaining parts. When the builder completes,
 * firstPartCompleteEvent reads the head task's tags and calls the firstPartCompleted callback. For
 * a partially downloaded zave, only the builder is created, with the first part's share already
 * counted as progress, and the callback fires at once. Callers assign firstPartCompleted and
 * completed, and both default to doing nothing.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import android.text.TextUtils
import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadUrlTask
import com.ralvavan.utils.zave.DownloadRequest
import com.ralvavan.utils.zave.ZaveDownloadManager
import com.ralvavan.utils.zave.ZavePart
import com.ralvavan.utils.zave.ZavePartBuilderTask

class MultiPartTaskConfigurator : TaskConfigurator {
    override var firstPartCompleteEvent: GenericEvent<String> = object : GenericEvent<String> {
        override fun performed(sender: Any?, args: EventArgs<String>?) {
            // The sender must be a Task. Its head task's tags supply the id and metadata, and
            // KeyIsReadable is set on them. The last argument tells the callback whether the
            // sender has a linked task.
            val task: Task<*, *, *> = sender as Task<*, *, *>
            val tags = ZaveDownloadManager.TaskTags(task.headTags())
            tags.KeyIsReadable = true;
            firstPartCompleted(tags.KeyId, tags.KeyMatadatas, task.getLinkedTask() != null)
        }
    }
    override var firstPartCompleted: (String, HashMap<String, Any>, Boolean) -> Unit = { _, _, _ -> }
    override var completed: (String, HashMap<String, Any>) -> Unit = { _, _ -> }

    /**
     * Sums every part's size and stores that total in each part, so each part knows the size of
     * the whole zave.
     */
    private fun computeZaveMultiPartSize(parts: List<ZavePart>): Long {
        // compute the total size
        val totalSize = parts.sumOf { it.zavePartSize}

        parts.forEach {
            it.setZaveSize(totalSize)
        }
        return totalSize
    }

    override fun createDownloadTaskFromZavePartiallyDownloaded(
        context: Context,
        finalDestPath: String,
        downloadRequest: DownloadRequest
    ): ZavePartBuilderTask {

        val zaveTask = ZavePartBuilderTask(
            context,
            finalDestPath,
            downloadRequest.url,
            downloadRequest.drm
        )

        zaveTask.globalProgress.setSize(100)

        downloadRequest.parts?.let {
            val parts = it.toMutableList()
            val firstPart = parts.removeAt(0)

            // Here `it` is the full list, so the total includes the first part, which was removed
            // only from the copy given to the builder. For example, a first part of 20 out of a
            // total of 200 counts as 10.0 percent already done.
            val totalSize = computeZaveMultiPartSize(it)
            val addProgress = (firstPart.zavePartSize * 100 / (1.0F * totalSize)).toDouble()
            zaveTask.setParts(parts)


            zaveTask.globalProgress.addGlobalProgress(addProgress)
        } ?: run {
            // Without a part list, the builder's share is fixed at 85, with 15 counted as already
            // done.
            zaveTask.setTotalProgress(85)
            zaveTask.globalProgress.addGlobalProgress(15.0)
        }
        zaveTask.tag = downloadRequest.taskTags.map.toMap()
        if (!TextUtils.isEmpty(downloadRequest.startPart)) {
            zaveTask.setFirstDownloadedPart(downloadRequest.startPart)
        }

        // This fires immediately with true, because the first part is treated as already
        // downloaded.
        firstPartCompleted(downloadRequest.zaveId, downloadRequest.tags, true)
        return zaveTask

    }

    override fun createNewDownloadTask(
        context: Context,
        finalDestPath: String,
        downloadRequest: DownloadRequest
    ): DownloadUrlTask {

        val fileDownloadTask =
            DownloadUrlTask(context, downloadRequest.url, finalDestPath)

        fileDownloadTask.tag = downloadRequest.taskTags.map
        val zaveTask =
            ZavePartBuilderTask(context, finalDestPath, downloadRequest.url, downloadRequest.drm)
        zaveTask.tag = downloadRequest.taskTags.map.toMap()

        if (!TextUtils.isEmpty(downloadRequest.startPart)) {
            zaveTask.setFirstDownloadedPart(downloadRequest.startPart)
        }

        // The download task is returned as the chain's head. The builder's completion raises
        // firstPartCompleteEvent through the weak listener.
        fileDownloadTask.linkedTo(zaveTask, true)
        zaveTask.addWeakCompleteListener(firstPartCompleteEvent)


        downloadRequest.parts?.let {
            val parts = it.toMutableList()
            val firstPart = parts.removeAt(0)

            val totalSize = computeZaveMultiPartSize(it)


            var addProgress = (firstPart.zavePartSize * 100 / (1.0F * totalSize)).toDouble()
            zaveTask.setParts(parts)
            fileDownloadTask.setFileSize(firstPart.zavePartSize)

            // The first part's share is split 99 to 1 between the download and the builder, and
            // the builder's own total covers the rest. For example, a share of 10.0 gives weights
            // of 9.9 and 0.1 and a builder total of 90.
            fileDownloadTask.progressWeight = 0.99 * addProgress
            zaveTask.progressWeight = 0.01 * addProgress

            zaveTask.setTotalProgress((100 - addProgress).toInt())
        } ?: run {
            // These fallback weights of 14 and 1 add up to the 15 left beside the builder's 85.
            fileDownloadTask.progressWeight = 14.0
            zaveTask.progressWeight = 1.00
            zaveTask.setTotalProgress(85)
        }
        fileDownloadTask.globalProgress.setSize(100)
        return fileDownloadTask
    }

    /**
     * Reads the tag of the chain's head task and casts it to a HashMap.
     */
    fun Task<*, *, *>.headTags(): HashMap<String, Any> {
        return this.head().tag as HashMap<String, Any>
    }
}
