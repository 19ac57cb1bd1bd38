/*
 * Manages downloads of zaves and reports their progress. getZave either moves an already running
 * task chain to the front of the task manager or builds a new chain through a configurator chosen
 * by zave type. The first task of each chain is kept in a map keyed by zave id. Listeners are
 * bound to each chain's head, and they remove that entry and forward cancel, exception, progress
 * and completion events to every registered ZaveDownloadManagerListener. Progress queries read
 * values stored in the head's tags while a chain runs, and otherwise look at files under the path
 * given by the destination path builder.
 */
package com.ralvavan.utils.zave

import android.content.Context
import com.ralvavan.events.GenericEvent
import com.ralvavan.events.SimpleEvent
import com.ralvavan.io.FileExt
import com.ralvavan.tasks.GlobalProgress
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.tasks.TaskInfo
import com.ralvavan.tasks.TasksManagerNotifView
import com.ralvavan.tasks.TasksManagerProxy
import com.ralvavan.utils.zave.configuration.TaskConfiguratorFactory
import java.io.File
import java.net.MalformedURLException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances come from getInstance, which always passes a non-null
 * path builder.
 */
class ZaveDownloadManager private constructor(context: Context,
                                              private var _pathBuilder: ZaveDestinationPathBuilder?) {
    /**
     * Each property is delegated to the wrapped map under its own name (for example "KeyId"), and
     * the map is kept by reference, not copied. Assigning a property writes straight into the head
     * task's tag map. Reading a key that is absent throws, unless the map was wrapped with
     * withDefault.
     */
    data class TaskTags(val map: MutableMap<String, Any> = HashMap()) {
        var KeyId: String by map
        var KeyIssueID: String by map
        var KeyMatadatas: HashMap<String, Any> by map
        var KeyGlobalProgressID: Int by map
        var KeyFirstPartProgressID: Int by map
        var KeyIsReadable: Boolean by map
    }

    /**
     * Keeps the application context, so the singleton holds no reference to the context that was
     * passed in.
     */
    private val _context: Context = context.applicationContext

    private val _taskManagerProxy: TasksManagerProxy = TasksManagerProxy.getInstance(context)
    /**
     * Maps a zave id to the first task of its running chain. Entries are added only in
     * createNewTask and removed by the cancel, exception and all-completed listeners, so a present
     * entry means the download is still in progress.
     */
    private val _idToFirstLinkedTasksRunning = hashMapOf<String, Task<*, *, *>>()


    /**
     * A copy-on-write list lets the perform* loops keep iterating while a listener adds or removes
     * listeners during a callback.
     */
    private val _listeners = CopyOnWriteArrayList<ZaveDownloadManagerListener>()

    interface ZaveDestinationPathBuilder {
        fun buildPathFromId(context: Context, id: String): String
    }

    enum class ZaveType {
        SINGLEPART, MULTIPART, STREAMED, OPENBOOK
    }

    interface ZaveDownloadManagerListener {
        fun onFirstPartCompleted(zaveId: String, tags: HashMap<String, Any>, hasMultiplePart: Boolean) {}
        fun onCompleted(zaveId: String, tags: HashMap<String, Any>) {}
        fun onProgressChanged(zaveId: String, tags: HashMap<String, Any>, globalProgress: Int, firstPartProgress: Int) {}
        fun onCanceled(zaveId: String, tags: HashMap<String, Any>) {}
        fun onExceptionOccurred(zaveId: String, tags: HashMap<String, Any>, exception: Exception?) {}
    }

    /**
     * The sender must be a Task whose head tag map holds KeyId and KeyMatadatas; a missing key
     * makes the delegated read throw.
     */
    private val _cancelListener = SimpleEvent {
        val tags = TaskTags((it as Task<*, *, *>).headTags())
        _idToFirstLinkedTasksRunning.remove(tags.KeyId)
        performCanceled(tags.KeyId, tags.KeyMatadatas)
    }

    /**
     * Each listener is removed before it is added, so binding the same chain again does not
     * register it twice. All listeners go on the head, so events from any task in the chain arrive
     * here.
     */
    private fun bindTask(task: Task<*, *, *>) {
        task.head().removeWeakCancelListener(_cancelListener)
        task.head().addWeakCancelListener(_cancelListener)
        task.head().removeWeakExceptionListener(_exceptionListener)
        task.head().addWeakExceptionListener(_exceptionListener)
        task.head().removeWeakGlobalProgressListener(_globalProgressListener)
        task.head().addWeakGlobalProgressListener(_globalProgressListener)
        task.head().removeWeakAllTasksCompleteListener(_allTasksCompletedListener)
        task.head().addWeakAllTasksCompleteListener(_allTasksCompletedListener)
    }

    /**
     * Drops the running entry before notifying, so a later getZave for the same id starts a fresh
     * chain.
     */
    private val _exceptionListener = GenericEvent<Exception> { sender, exception ->
        val task = (sender as Task<*, *, *>)
        val tags = TaskTags(task.headTags())
        _idToFirstLinkedTasksRunning.remove(tags.KeyId)
        performException(tags.KeyId, tags.KeyMatadatas, exception.value)
    }

    /**
     * A value of -1 from the helpers means the task was cancelled or the progress is not a
     * SimpleProgress, and the event is then ignored. Otherwise both values are written into the
     * head tags, which is where getGlobalProgress(id) and getFirstPartProgress(id) read them while
     * the chain runs.
     */
    private val _globalProgressListener = GenericEvent<GlobalProgress> { sender, args ->
        val globalProgress = args.value
        val task = (sender as Task<*, *, *>)
        val globalProgressID = getGlobalProgress(task, globalProgress)
        val firstPartProgressID = getFirstPartProgress(task, globalProgress)

        if (globalProgressID != -1) {
            val tags = TaskTags(task.headTags())

            tags.KeyGlobalProgressID = globalProgressID
            tags.KeyFirstPartProgressID = firstPartProgressID

            performProgress(tags.KeyId, tags.KeyMatadatas, globalProgressID, firstPartProgressID)
        }
    }


    private val _allTasksCompletedListener = SimpleEvent {
        val tags = TaskTags((it as Task<*, *, *>).headTags())
        _idToFirstLinkedTasksRunning.remove(tags.KeyId)
        performCompleted(tags.KeyId, tags.KeyMatadatas)
    }

    /**
     * cacheDir is static, so it is filled only from the first instance's context. externalCacheDir
     * can be null, and the default path builder then returns an empty string.
     */
    init {
        if (cacheDir == null) {
            cacheDir = context.applicationContext.externalCacheDir
        }
    }

    fun addListener(zaveDownloadManagerListener: ZaveDownloadManagerListener) {
        if (!_listeners.contains(zaveDownloadManagerListener)) {
            _listeners.add(zaveDownloadManagerListener)
        }
    }

    /**
     * Returns the entry names in path whose ZaveFile reports itself downloaded. The result is an
     * empty list when path is empty, does not exist, or cannot be listed.
     */
    fun getDownloadedZaves(path: String): List<String> {
        var result : List<String> = emptyList()
        if (path.isNotEmpty()) {
            val dest = FileExt(path)
            if (dest.exists()) {
                val list = dest.list()
                if (list != null) {
                    val downloaded = ArrayList<String>()
                    result = downloaded
                    for (fName in list) {
                        val zFile= ZaveFile(path + File.separator + fName)
                        if (zFile.isDownloaded()) {
                            downloaded.add(fName)
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A running chain for the same id is only moved to the front, so repeated requests never start
     * a duplicate download.
     */
    fun getZave(downloadRequest : DownloadRequest) {
        val task = _idToFirstLinkedTasksRunning[downloadRequest.zaveId]
        if (task == null) {
            createNewTask(downloadRequest)
        } else {
            _taskManagerProxy.putFirst(task)
        }
    }


    @JvmOverloads
    fun isDownloaded(zaveId: String, path: String = getFinalDestPath(zaveId), drm : String?) : Boolean{
        if (path.isEmpty() || zaveId.isEmpty()) {
            return false
        }

        return ZaveFile(path,drm).isDownloaded();
    }

    fun removeListener(zaveDownloadManagerListener: ZaveDownloadManagerListener) {
        if (_listeners.contains(zaveDownloadManagerListener)) {
            _listeners.remove(zaveDownloadManagerListener)
        }
    }

    fun getFirstPartProgress(zaveId: String): Int {
        var firstPartProgress = 0
        // Check if it is in list
        val task = _idToFirstLinkedTasksRunning[zaveId]
        if (task != null) {
            // withDefault makes a missing progress key read as -1 instead of throwing; -1 is then
            // reported as 0.
            val tags = task.headTags().withDefault { -1 }
            val infos = TaskTags(tags)
            firstPartProgress = infos.KeyFirstPartProgressID
            if (firstPartProgress == -1) {
                // not computed yet
                firstPartProgress = 0
            }

        } else {
            // Otherwise check if it is downloaded
            val destPath = getFinalDestPath(zaveId)
            // When nothing is running, the first part counts as fully done (100) just because a
            // file exists at the final destination path, and as 0 otherwise.
            val firstPartFile = File(destPath)
            if (firstPartFile.exists()) {
                firstPartProgress = 100
            }
        }
        return firstPartProgress
    }

    fun getGlobalProgress(id: String): Int {
        var globalProgress = 0
        val task = _idToFirstLinkedTasksRunning[id]
        if (task != null) {
            val tags = task.headTags().withDefault { -1 }
            val infos = TaskTags(tags)
            globalProgress = infos.KeyGlobalProgressID
            if (globalProgress == -1) {
                globalProgress = 0
            }
        } else {
            val zaveFile = getZaveFile(id)
            val list : List<ZavePart>? = zaveFile.listOfParts

            // When the zave file has no part list, the result stays 0.
            if(list != null)
            {
                // These default weights apply when the part list is empty or carries no zave size
                // (parts read from the document info have none); otherwise both are overwritten.
                var postProcessingProgressWeight = 15.0
                var downloadProgressWeight = 85.0

                if (list.isNotEmpty() && list[0].zaveSize > 0)
                {
                    val totalSize = (getTotalSize(list) * 100).toFloat()
                    val firstPart = list[0]
                    // For example, a first-part zaveSize of 1000 and part sizes of 300 and 500
                    // give 80000 / 1000 = 80 for download and 20 for post-processing.
                    downloadProgressWeight = (totalSize / (firstPart.zaveSize * 1f)).toDouble()
                    postProcessingProgressWeight = 100 - downloadProgressWeight
                }

                val task = ZavePartBuilderTask(null, getFinalDestPath(id), "", null)
                task.setTotalProgress(downloadProgressWeight.toInt())
                // The temporary builder task receives the download weight, and its
                // completionPercent is added to the post-processing weight and rounded to the
                // nearest integer by adding 0.5 and truncating.
                globalProgress = (postProcessingProgressWeight + task.completionPercent + 0.5).toInt()
            }


        }
        return globalProgress
    }

    /**
     * Returns -1 under the same conditions as getGlobalProgress below. Position 1 reports its own
     * progress capped at 100.
     */
    private fun getFirstPartProgress(task: Task<*, *, *>, globalProgress: GlobalProgress): Int {
        return if (!task.isCancelled && globalProgress.progress is SimpleProgress) {
            val progress = globalProgress.progress as SimpleProgress
            // Only the first task of the chain tracks the first part; later tasks mean it is done
            Math.min(100, if (task.position - 1 == 0) progress.progress as Int else 100)
        } else {
            -1
        }
    }

    private fun getGlobalProgress(task: Task<*, *, *>, globalProgress: GlobalProgress): Int {
        return if (!task.isCancelled && globalProgress.progress is SimpleProgress) {
            val progress = (globalProgress.progress as SimpleProgress).progress
            // For example, with 4 tasks, 1 already finished (globalProgress 1), a weight of 1 and
            // a current progress of 40, the result is 40*1/4 + 1*25 + 0.5 = 35.5, which becomes
            // 35. The result is capped at 100.
            Math.min(100.0, (progress!! * task.progressWeight / globalProgress.size()
                    + globalProgress.globalProgress * (100 / globalProgress.size()) + 0.5f).toDouble()).toInt()
        } else {
            -1
        }
    }

    private fun getTotalSize(list: List<ZavePart>): Long {
        // An empty list sums to 0.
        return list.sumOf { it.zavePartSize }
    }

    /**
     * Returns -1 when no chain is running for the id.
     */
    fun getDownloadTaskIdForZaveId(zaveId: String): Long {
        val task = _idToFirstLinkedTasksRunning[zaveId]
        return task?.id ?: -1L
    }

    fun getFinalDestPath(zaveId: String): String {
        // With the default builder, this gives cacheDir/zaveId, or an empty string when there is
        // no cache dir.
        return _pathBuilder!!.buildPathFromId(_context, zaveId)
    }

    fun getSize(zaveId: String): Long {
        return getZaveFile(zaveId).getSize()
    }

    fun getTaskFromZaveId(zaveId: String): Task<*, *, *>? {
        return _idToFirstLinkedTasksRunning[zaveId]
    }

    fun getTasks(): Iterator<Task<*, *, *>> {
        return _taskManagerProxy.tasks
    }

    fun getZaveFile(zaveId: String): ZaveFile {
        val destPath = getFinalDestPath(zaveId)
        return ZaveFile(destPath)
    }

    /**
     * The head's tag is cast unchecked and must be a HashMap<String, Any>. Every tag read and
     * write in this class goes through it.
     */
    fun Task<*, *, *>.headTags(): HashMap<String, Any> {
        return head().tag as HashMap<String, Any>
    }

    fun isFirstPartDownloaded(zaveId: String): Boolean {
        return getZaveFile(zaveId).isFirstPartDownloaded()
    }

    fun isValid(zaveId: String): Boolean {
        return getZaveFile(zaveId).isValid()
    }

    fun setTasksManagerNotifView(notifView: TasksManagerNotifView) {
        _taskManagerProxy.setNotifView(notifView)
    }

    fun setZaveDestinationPathBuilder(builder: ZaveDestinationPathBuilder) {
        _pathBuilder = builder
    }

    /**
     * The completion callbacks are set on the configurator before the task is created. When the
     * factory returns no configurator, or the configurator returns no task, nothing is queued and
     * no listener hears about it. The task is recorded in the running map before it is posted
     * serially and moved to the front. Any exception thrown while creating the task is reported
     * with the request's own tags.
     */
    private fun createNewTask(request: DownloadRequest) {
        val destPath   = getFinalDestPath(request.zaveId)
        val type       = transformToStreamableZaveType(request.zaveType, request.streamable)
        try {
            val configurator = TaskConfiguratorFactory.get(type)
            configurator?.apply {
                firstPartCompleted = { id, tags, firstPartDownloader ->
                    performFirstPartCompleted(id, tags, firstPartDownloader)
                }
                completed = { id, tags ->
                    performCompleted(id, tags)
                }

                val task = createDownloadTask(_context, destPath, request)
                task?.let {
                    bindTask(it)
                    _idToFirstLinkedTasksRunning[request.zaveId] = it
                    _taskManagerProxy.postSerial(it)
                    _taskManagerProxy.putFirst(it)
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            performException(request.zaveId, request.tags, e)
        } catch (e: Exception) {
            e.printStackTrace()
            performException(request.zaveId, request.tags, e)
        }
    }

    /**
     * Only SINGLEPART changes type: it becomes STREAMED when the request is streamable. Every
     * other type passes through unchanged.
     */
    private fun transformToStreamableZaveType(zaveType: ZaveType, streamable : Boolean) : ZaveType{
        return when(zaveType){
            ZaveType.SINGLEPART -> {
                if (streamable) {
                    ZaveType.STREAMED
                } else {
                    zaveType
                }
            }
            else -> { return zaveType }
        }
    }

    /**
     * The flag reaches listeners as hasMultiplePart.
     */
    private fun performFirstPartCompleted(id: String, tags: HashMap<String, Any>, firstLinkedTasksRemaining: Boolean) {
        for (listener in _listeners) {
            listener.onFirstPartCompleted(id, tags, firstLinkedTasksRemaining)
        }
    }

    private fun performCompleted(id: String, tags: HashMap<String, Any>) {
        for (listener in _listeners) {
            listener.onCompleted(id, tags)
        }
    }

    private fun performProgress(id: String, tags: HashMap<String, Any>, globalProgress: Int, firstPartProgress: Int) {
        for (listener in _listeners) {
            listener.onProgressChanged(id, tags, globalProgress, firstPartProgress)
        }
    }

    private fun performCanceled(id: String, tags: HashMap<String, Any>) {
        for (listener in _listeners) {
            listener.onCanceled(id, tags);
        }
    }

    /**
     * Listeners are notified before the stack trace is printed. A null exception is forwarded as
     * null.
     */
    private fun performException(id: String, tags: HashMap<String, Any>, exception: Exception?) {
        for (listener in _listeners) {
            listener.onExceptionOccurred(id, tags, exception)
        }
        exception?.printStackTrace()
    }

    companion object {
        /**
         * Holds the fully qualified class name of TaskInfo.
         */
        @JvmField val TAG_KEY_TASK_INFO = TaskInfo::class.java.name
        const val PROGRESS_REFRESH_MIN_DELAY = 500
        private var instance: ZaveDownloadManager? = null
        private var cacheDir: File? = null

        /**
         * The context passed on the first call builds the instance, and later contexts are
         * ignored. The default builder reads cacheDir each time it is called, so it uses the value
         * set by the init block.
         */
        @JvmStatic fun getInstance(context: Context): ZaveDownloadManager {
            if (instance == null) {
                instance = ZaveDownloadManager(context, object : ZaveDestinationPathBuilder {
                    override fun buildPathFromId(context: Context, id: String): String {
                        return if (cacheDir != null) {
                            cacheDir.toString() + File.separator + id
                        } else {
                            ""
                        }
                    }
                })
            }
            return instance as ZaveDownloadManager
        }


        /**
         * An existing lowercase ".zavepart" folder is renamed to ".zavePart", but only when the
         * new folder does not exist yet. The folder is then created if it is still missing, and
         * its absolute path is returned.
         */
        @JvmStatic fun createZavePartFolder(sourceDir: String): String {
            var zavePartFolderPath = "$sourceDir${File.separator}.zavepart${File.separator}"
            val oldFolder          = File(zavePartFolderPath)
            zavePartFolderPath     = "$sourceDir${File.separator}.zavePart${File.separator}"
            val newFolder          = File(zavePartFolderPath)
            if( oldFolder.exists() && !newFolder.exists()){
                oldFolder.renameTo(newFolder)
            }

            if (!newFolder.exists()) {
                newFolder.mkdir()
            }
            return newFolder.absolutePath
        }

    }
}
