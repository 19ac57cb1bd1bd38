/*
 * Wraps a resumed download as a StorageCleanupChecker callback: when the storage cleanup check
 * calls onDone, it restarts the download flow for the captured issue and button views through
 * DownloadUtil.startDownload.
 */
package app.download

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.CircularProgressBar
import jp.co.valvilio.magazine.util.StorageCleanupChecker

class DownloadCallback(
        private val downloadUtil: DownloadUtil,
        private val magazineFragmentActivity: FragmentActivity,
        private val issue: Issue,
        private val mDownloadProgressBar: CircularProgressBar,
        private val mDownloadRac: ImageView,
        private val mDownloadIcon: ImageView
) : StorageCleanupChecker.Callback2 {
    /**
     * This object is only built on the valid-subscription path, so this step always follows a
     * successful subscription check.
     */
    override fun onDone() {
        DownloadUtil.startDownload(
                downloadUtil, magazineFragmentActivity, issue, mDownloadProgressBar, mDownloadRac, mDownloadIcon)
    }
}
