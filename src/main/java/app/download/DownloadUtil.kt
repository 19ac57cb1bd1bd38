/*
 * Runs the per-issue download button: it opens a finished issue, cancels a queued one or starts a
 * download, and sets the icon, progress bar and mDownloadRac views to match. Starting is a chain
 * of asynchronous steps: the queue-size limit, then for paid users a subscription check and
 * storage cleanup, then resolving the kiosk source and free space, and finally
 * DownloadManager.addDownload. The icon is disabled when the chain starts, and each failure path
 * shown re-enables it and sets the initial look. DownloadCallback re-enters the chain through
 * startDownload.
 */
package app.download

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.kiosk3.IssueKioskUtils
import session.UserSessionHolder
import com.ralvavan.dp.connection.model.SourceInfo
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.User
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.CircularProgressBar
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.StorageCleanupChecker
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.util.ZaveStorageManager
import jp.co.valvilio.magazine.util.download.DownloadManager

/**
 * Views are passed into each call rather than stored, so the one shared instance from getInstance
 * can serve any button.
 */
class DownloadUtil {
    /**
     * The order of checks matters. A fully downloaded issue opens even if DownloadManager still
     * lists it as queued, and a queued issue is cancelled rather than started again.
     */
    fun onDownloadClicked(
            issue: Issue, magazineFragmentActivity: FragmentActivity,
            mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        if (issue.isFullyDownloaded) {
            openIssue(magazineFragmentActivity, issue)
        } else if (DownloadManager.getInstance().isIssueQueued(issue.id)!!) {
            // queueDownload cancels the issue in DownloadManager, so the button goes straight back
            // to its initial look.
            queueDownload(issue)
            showInitState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        } else {
            checkSubscriptionAndDownload(magazineFragmentActivity, issue, mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        }
    }

    fun showOpenState(mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        with(mDownloadIcon) {
            visibility = View.VISIBLE
            mDownloadProgressBar.visibility = View.GONE
            mDownloadRac.visibility = View.GONE
            alpha = 1f
            setImageDrawable(ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.ic_icon_dl_read))
        }
    }

    /**
     * Same layout as showOpenState but with the init drawable; used after a cancel, a refusal or a
     * failed step.
     */
    fun showInitState(mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        with(mDownloadIcon) {
            visibility = View.VISIBLE
            mDownloadProgressBar.visibility = View.GONE
            mDownloadRac.visibility = View.GONE
            alpha = 1f
            setImageDrawable(ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.ic_icon_dl_init))
        }
    }

    /**
     * All three views are visible so progress can show. The icon stays VISIBLE but has alpha 0, so
     * it keeps its place in the layout while unseen.
     */
    fun showDownloadingState(mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        mDownloadIcon.visibility = View.VISIBLE
        mDownloadProgressBar.visibility = View.VISIBLE
        mDownloadRac.visibility = View.VISIBLE
        mDownloadIcon.alpha = 0f
        mDownloadIcon.setImageDrawable(ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.ic_icon_dl_stop))
    }

    /**
     * Uses the same priority as onDownloadClicked: fully downloaded first, then queued, then
     * initial.
     */
    fun updateButtonState(issue: Issue, mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        if (issue.isFullyDownloaded) {
            showOpenState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        } else if (DownloadManager.getInstance().isIssueQueued(issue.id)!!) {
            showDownloadingState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        } else {
            showInitState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        }
    }

    /**
     * The integer is converted to Float as it is, with no scaling.
     */
    fun setDownloadProgress(mDownloadProgressBar: CircularProgressBar, downloadProgress: Int) {
        mDownloadProgressBar.progress = downloadProgress.toFloat()
    }

    private fun openIssue(magazineFragmentActivity: FragmentActivity, issue: Issue) {
        issue.open(magazineFragmentActivity)
    }

    private fun checkSubscriptionAndDownload(
            activity: FragmentActivity, issue: Issue,
            mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        // This runs before anything else. With 19 items queued the check passes and a download may
        // start; at 20 or more the limit dialog shows and nothing else changes.
        if (DownloadManager.getInstance().queueSize > MAX_CONCURRENT_DOWNLOADS) {
            UiUtil.getInstance().showDownloadLimitDialog(activity)
            return
        }

        // With no session user the tap is silently ignored. This return comes before the icon is
        // disabled, so the button stays usable.
        val user = UserSessionHolder.instance.user ?: return

        // The icon stays disabled through the asynchronous steps below until an outcome re-enables
        // it.
        mDownloadIcon.isEnabled = false
        showDownloadingState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        // Paid users go through the subscription and storage cleanup checks; all other users go
        // straight to resolveSourceAndDownload.
        if (LoginManager.getInstance().isPaidUser) {
            user.isSubscribed(activity, object : User.SubscriptionListener {
                override fun planUpdate(fragmentActivity: FragmentActivity?) {
                    MsDialogFragment.show(
                            activity.supportFragmentManager, MsDialogFragment.DialogType.PLAN_UPDATE)
                    mDownloadIcon.isEnabled = true
                    showInitState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
                }

                // The icon stays disabled here. StorageCleanupChecker later calls
                // DownloadCallback.onDone, which continues with resolveSourceAndDownload.
                override fun valid() {
                    StorageCleanupChecker.checkStorage(
                            DownloadCallback(
                                    this@DownloadUtil, activity, issue,
                                    mDownloadProgressBar, mDownloadRac, mDownloadIcon))
                }

                override fun notValid(error: RemException) {
                    UiUtil.getInstance().showRemExceptionOnly(activity, error)
                    mDownloadIcon.isEnabled = true
                    showInitState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
                }
            })
            return
        }
        resolveSourceAndDownload(activity, issue, mDownloadProgressBar, mDownloadRac, mDownloadIcon)
    }

    private fun resolveSourceAndDownload(magazineFragmentActivity: FragmentActivity, issue: Issue,
                                         mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView, mDownloadIcon: ImageView) {
        // The kiosk lookup is asynchronous; its result goes to onSourceResolved, the last step of
        // the chain.
        IssueProvider.getInstance().getIssueKiosk(issue.id) { issueKiosk, loadStatus, rEx ->
            onSourceResolved(mDownloadIcon, this@DownloadUtil, mDownloadProgressBar, mDownloadRac, issue, magazineFragmentActivity, issueKiosk, loadStatus, rEx)
        }
    }

    companion object {
        private const val MAX_CONCURRENT_DOWNLOADS = 19
        fun getInstance(): DownloadUtil {
            if (instance == null) instance = DownloadUtil()
            return instance!!
        }
        /**
         * Gives DownloadCallback a way to reach the private resolveSourceAndDownload, since
         * companion members may call private members on an instance.
         */
        fun startDownload(
                downloadUtil: DownloadUtil, magazineFragmentActivity: FragmentActivity,
                issue: Issue, mDownloadProgressBar: CircularProgressBar,
                mDownloadRac: ImageView, mDownloadIcon: ImageView) {
            downloadUtil.resolveSourceAndDownload(magazineFragmentActivity, issue, mDownloadProgressBar, mDownloadRac, mDownloadIcon)
        }
        private var instance: DownloadUtil? = null
        private fun onSourceResolved(mDownloadIcon: ImageView, downloadUtil: DownloadUtil,
                                     mDownloadProgressBar: CircularProgressBar, mDownloadRac: ImageView,
                                     issue: Issue, magazineFragmentActivity: FragmentActivity, issueKiosk: IssueKiosk?,
                                     loadStatus: LoadListener.LoadStatus, rEx: RemException?) {
            // Without a kiosk there is nothing to download, so the button is re-enabled and reset.
            if (issueKiosk == null) {
                mDownloadIcon.isEnabled = true
                downloadUtil.showInitState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
                return
            }
            // An issue locked for a ticket downloads its PREVIEW source instead of CONTENT.
            val sourceType = if (LoginManager.getInstance().isLockedForTicket(issue.id)) SourceInfo.SourceType.PREVIEW else SourceInfo.SourceType.CONTENT
            val sourceInfo = IssueKioskUtils.findSource(MagazineApplication.getAppContext(), issueKiosk, sourceType)
            // The free-space check applies only when findSource returned a source.
            if (sourceInfo != null && !ZaveStorageManager.INSTANCE.hasSpaceToDownload(sourceInfo.fileSize)) {
                UiUtil.getInstance().showRemExceptionOnly(magazineFragmentActivity, RemException(RemException.Type.STORAGE_FULL))
                mDownloadIcon.isEnabled = true
                downloadUtil.showInitState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
                return
            }
            mDownloadIcon.isEnabled = true
            downloadUtil.showDownloadingState(mDownloadProgressBar, mDownloadRac, mDownloadIcon)
            DownloadManager.getInstance().addDownload(DownloadManager.DownloadType.READ_LATER, issueKiosk, issue.title, null)
        }

        private fun onQueueComplete() {

        }
    }

    /**
     * Removes the issue from DownloadManager through cancelIssue, passing
     * Companion.onQueueComplete as the cancel listener.
     */
    private fun queueDownload(issue: Issue) {
        DownloadManager.getInstance().cancelIssue(issue.id, DownloadManager.CancelListener(Companion::onQueueComplete))
    }
}
