package jp.co.valvilio.magazine.ralvavan.memory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ralvavan.dp.kioskwidgets.manager.memory.MemoryFileCache
import com.ralvavan.utils.zave.ZaveDownloadManager
import com.ralvavan.utils.zave.ZaveMemoryService
import com.ralvavan.utils.zave.ZaveMemoryService.ZaveFileDescription
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.util.ZaveStorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import org.apache.commons.io.FileUtils

class IssueMemoryStore(cacheFile: File) : MemoryFileCache(cacheFile) {

    /**
     * Files larger than 980 * 1024 = 1,003,520 bytes are kept even if never downloaded or read.
     */
    private val sizeThreshold = 980 * 1024

    private var fileInfoMap = ConcurrentHashMap<File, MemoryIssueEntry>()
    private val cacheCleared = MutableLiveData<Boolean>() // posted with true after files are deleted

    private val downloadManager =
        ZaveDownloadManager.getInstance(MagazineApplication.getAppContext())

    // scope in which the file info is computed and files are deleted
    private val scope = CoroutineScope(Dispatchers.IO)

    // scope that launches the refresh job
    private val callbackScope = CoroutineScope(Dispatchers.Main)

    /**
     * A file is kept if any one holds: fully downloaded, read at least once, or over the size
     * threshold.
     */
    private fun shouldKeepFile(file: File, size: Long): Boolean {
        return ZaveMemoryService.isZaveCompletelyDownloaded(file) ||
            ZaveMemoryService.getLastReadDate(file).time != 0L ||
            size > sizeThreshold
    }

    fun refresh(callback: () -> Unit) {
        callbackScope.launch {
            withContext(scope.coroutineContext) {
                val fileInfoList = mutableMapOf<File, MemoryIssueEntry>()

                for (currentFile in ZaveStorageManager.INSTANCE.filesInDirectory) {
                    // A cached entry is reused only when both its flags are true; anything else is
                    // measured again.
                    var entry = fileInfoMap[currentFile]

                    // decide whether to keep file or not ? and save the info
                    if (entry == null || !entry.isZaveFileFlag() || !entry.isDownloadedFlag()) {
                        // a file that cannot be measured counts as size 0
                        val size = try {
                            FileUtils.sizeOf(currentFile)
                        } catch (e: IllegalArgumentException) {
                            AppLogger.logException(e)
                            0L
                        }

                        entry = MemoryIssueEntry(
                            size,
                            shouldKeepFile(currentFile, size),
                            downloadManager.isDownloaded(currentFile.name, drm = null),
                            MemoryFileCache.CachedFileDescription(currentFile).key ?: continue, // a name with no issue id (the search index) is no issue
                            MemoryFileCache.CachedFileDescription(currentFile).downloadedDate
                        )
                    }

                    fileInfoList[currentFile] = entry
                }

                // Swapped in only after the whole directory is scanned, so files no longer on disk
                // drop out.
                fileInfoMap.clear()
                fileInfoMap.putAll(fileInfoList)
            }
        }.invokeOnCompletion {
            callback()
        }
    }

    /**
     * Get a list of Issues which are already cached in the app
     *
     * @return List<MemoryIssueEntry> A list of already cached magazine Issues
     */
    fun getZaveFiles(): List<MemoryIssueEntry> {
        val zaveFiles: MutableList<MemoryIssueEntry> = ArrayList()
        // Only entries that passed shouldKeepFile are returned.
        for (entry in fileInfoMap.values) {
            if (entry.isZaveFileFlag()) {
                zaveFiles.add(entry)
            }
        }
        return zaveFiles
    }

    fun clearCache() {
        scope.launch {
            // Removing during iteration is allowed by ConcurrentHashMap; entries whose file no
            // longer exists stay in the map.
            for (file: File in fileInfoMap.keys) {
                if (file.exists()) {
                    val fileDescription = ZaveFileDescription(file)
                    fileDescription.deleteFile()
                    fileInfoMap.remove(file)
                }
            }
            cacheCleared.postValue(true)
        }
    }

    /**
     * Deletes cached Issues, specifically the one with the ID provided
     *
     * @param issueId ID of Issue to be deleted.
     */
    fun deleteIssue(issueId: String) {
        scope.launch {
            // Only the first entry with this issueId is deleted.
            fileInfoMap.entries.firstOrNull { it.value.issueId == issueId }?.apply {
                key.let { file ->
                    val fileDescription = ZaveFileDescription(file)
                    fileDescription.deleteFile()
                    fileInfoMap.remove(file)
                }
            }
            // Posted even when no entry matched.
            cacheCleared.postValue(true)
        }
    }

    val cacheClearedData: LiveData<Boolean>
        get() = cacheCleared
}
