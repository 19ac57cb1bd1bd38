/*
 * Removes downloaded issues when auto-deletion is on and usable space is below the configured
 * size. checkStorage tests that condition and asks ZaveFileProvider for the downloaded list.
 * onIssuesLoaded then removes files, oldest download first, while space stays low. After that it
 * calls the callback's onDone, which runs either directly from checkStorage or from the load
 * callback.
 */
package jp.co.valvilio.magazine.util

import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.ZaveFile
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider

/**
 * The class to perform storage cleanup checking.
 */
object StorageCleanupChecker {
    interface Callback2 {
        /**
         * Called when the check is done
         */
        fun onDone()
    }

    private fun loadDownloadedIssues(callback:Callback2) {
        AppLogger.instance.log("execute start")
        ZaveFileProvider.getInstance().load({ list, flags, exception->
            onIssuesLoaded(callback,list,flags,exception)
        })
    }

    private fun onIssuesLoaded(callback:Callback2,
                       list: List<ZaveFile>?,
                       flags: LoadStatus,
                       exception: RemException?) {
        // An intermediate status returns without calling onDone, so the caller is not notified on that
        // path.
        if (flags.hasMoreCalls()) {
            return
        } else if (list == null || list.size == 0) {
            callback.onDone()
            AppLogger.instance.log("execute end")
            return
        }
        // Sorting by ascending download date makes the oldest downloads the first to be removed.
        val sortedList = ZaveFile.sort(SortKey.DOWNLOADED_DATE_ASCEND, list)
        for (file in sortedList) {
            // Space is measured again for each file, so a file is removed only while space is
            // still below the threshold.
            if (hasLowStorage()) {
                ZaveFileProvider.getInstance().remove(file.issue.id)
            }
        }
        callback.onDone()
        AppLogger.instance.log("execute end")
    }

    private fun hasLowStorage(): Boolean {
        val freeSpace = ZaveStorageManager.INSTANCE.directory.usableSpace
        val required = SettingManager.getAutoDeletionSize()
        AppLogger.instance.log("$freeSpace ${required}")
        // Low means strictly less, so free space equal to the required size counts as enough.
        return freeSpace < required
    }

    /**
     * Perform the clean up checking.
     */
    fun checkStorage(callback:Callback2) {
        AppLogger.instance.log("check start")
        // When auto-deletion is off, hasLowStorage is not evaluated and onDone runs at once.
        if (SettingManager.isAutoDeletion() && hasLowStorage()) {
            loadDownloadedIssues(callback)
        } else {
            callback.onDone()
        }
        AppLogger.instance.log("check end")
    }
}
