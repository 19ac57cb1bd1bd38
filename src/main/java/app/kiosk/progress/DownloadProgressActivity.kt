/*
 * Shows download progress for magazine issues on a screen built by a subclass, by observing the
 * shared DownloadManager while the activity is started. The observer passes each download event to
 * the four abstract hooks. On progress it also rebuilds a row of stacked issue icons in the
 * container view, and the row is emptied once the reported queue size reaches zero. Subclasses
 * must supply their views through the setters before any event arrives or any show or bind method
 * runs, because those paths dereference the fields with !!. The show and bind methods pass the
 * single-issue views on to DownloadUtil.
 */
package app.kiosk.progress

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.BaseToolbarActivity
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.CircularProgressBar
import jp.co.valvilio.magazine.util.ImageLoader
import jp.co.valvilio.magazine.util.download.DownloadManager
import app.download.DownloadUtil

abstract class DownloadProgressActivity : BaseToolbarActivity() {

    /**
     * Each view field stays null until its setter runs, and every method that reads one asserts it
     * is non-null.
     */
    private var downloadIcon: ImageView? = null
    private var progressBar: CircularProgressBar? = null
    private var backgroundImage: ImageView? = null
    private var iconContainer: FrameLayout? = null

    protected abstract fun onDownloadFinished(issueId: String)
    protected abstract fun onDownloadStarted(issueId: String)
    protected abstract fun onDownloadProgress(progress: Int, issueId: String)
    protected abstract fun onDownloadFailed(issueId: String)

    /**
     * It is registered only between onStart and onStop, so the subclass never sees events that
     * arrive while the activity is stopped.
     */
    private var downloadListener: DownloadManager.DownloadObserver = object : DownloadManager.DownloadObserver {
        override fun onFirstPartCompleted2(issueId: String) {
        }

        // A cancel reaches subclasses the same way as a completion does.
        override fun onCanceled2(issueId: String, queueSize: Int) {
            clearIconsWhenEmpty(queueSize)
            onDownloadFinished(issueId)
        }

        override fun onProgressChanged2(
                issueId: String,
                progress: Int,
                queueSize: Int,
                issueKiosk: IssueKiosk,
                issueList: ArrayList<Issue>
        ) {
            // The subclass hook runs before the icon row is rebuilt.
            onDownloadProgress(progress, issueId)
            addProgressIcons(queueSize, progress, issueList)
            Issue(issueKiosk)
        }

        override fun onFailed(issueId: String, e: Exception, queueSize: Int) {
            clearIconsWhenEmpty(queueSize)
            onDownloadFailed(issueId)
        }

        // A completed download is reported to subclasses through onDownloadFinished.
        override fun onCompleted2(issueId: String, queueSize: Int) {
            clearIconsWhenEmpty(queueSize)
            onDownloadFinished(issueId)
        }
    }

    override fun onStart() {
        super.onStart()
        DownloadManager.getInstance().addObserver(downloadListener)
    }

    override fun onStop() {
        super.onStop()
        // Passing zero always empties the icon row on stop, so no stale icons are left behind, and
        // the next progress event rebuilds the row.
        clearIconsWhenEmpty(0)
        DownloadManager.getInstance().removeObserver(downloadListener)
    }

    /**
     * Rebuilds the whole row on every progress event, with one inflated icon per queued download,
     * each in its own FrameLayout shifted right by 85 pixels per position. issueList is read at
     * indices 0 to remain - 1, so it must hold at least remain entries.
     */
    private fun addProgressIcons(remain: Int, progress: Int, issueList: ArrayList<Issue>) {
        iconContainer!!.removeAllViews()
        // The loop counts down so that position 0 is added last and is drawn on top inside the
        // container. With remain = 3 the left margins are 170, 85 and 0.
        for (i in remain - 1 downTo 0) {
            val frameLayout = FrameLayout(this)
            val lpContained = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            )
            lpContained.setMargins(i * 85, 0, 0, 0)
            frameLayout.layoutParams = lpContained
            val issueIcon: View =
                    LayoutInflater.from(frameLayout.context).inflate(R.layout.content_progress_icons_views, null)
            val stackedProgressBar = issueIcon.findViewById<CircularProgressBar>(R.id.progress) as CircularProgressBar
            val stackedBackgroundImage = issueIcon.findViewById<View>(R.id.background_image) as ImageView
            val stackedDownloadIcon = issueIcon.findViewById<View>(R.id.download_icon) as ImageView
            // Only the front icon shows the live progress value, and the icons stacked behind it
            // hide their download symbol.
            if (i == 0)
                stackedProgressBar.progress = progress.toFloat()
            else
                stackedDownloadIcon.visibility = View.INVISIBLE
            ImageLoader.loadImage(
                    issueList[i].getCoverImageUrl(),
                    stackedBackgroundImage,
                    stackedBackgroundImage.getWidth(),
                    stackedBackgroundImage.getHeight()
            )
            // The view id equals the icon's queue position.
            frameLayout.id = i
            frameLayout.addView(issueIcon)
            iconContainer!!.addView(frameLayout)
        }
    }

    /**
     * Only an empty queue clears the row; a nonzero size leaves the icons from the last progress
     * event in place.
     */
    private fun clearIconsWhenEmpty(queueSize: Int) {
        if (queueSize == 0) iconContainer!!.removeAllViews()
    }

    /**
     * The tap is handed to DownloadUtil together with the single-issue views, all of which must
     * already be set.
     */
    fun bindIssue(issue: Issue) {
        DownloadUtil.getInstance()
                .onDownloadClicked(issue, this, progressBar!!, backgroundImage!!, downloadIcon!!)
    }

    override fun getProgressBar(): CircularProgressBar? {
        return progressBar
    }

    fun showQueued() {
        DownloadUtil.getInstance()
                .showOpenState(progressBar!!, backgroundImage!!, downloadIcon!!)
    }

    fun showDownloading() {
        DownloadUtil.getInstance()
                .showInitState(progressBar!!, backgroundImage!!, downloadIcon!!)
    }

    fun showDownloaded() {
        DownloadUtil.getInstance()
                .showDownloadingState(progressBar!!, backgroundImage!!, downloadIcon!!)
    }

    fun setDownloadIcon(downloadIcon: ImageView?) {
        this.downloadIcon = downloadIcon
    }

    fun setProgressBar(progressBar: CircularProgressBar?) {
        this.progressBar = progressBar
    }

    fun setBackgroundImage(backgroundImage: ImageView?) {
        this.backgroundImage = backgroundImage
    }

    fun setIconContainer(iconContainer: FrameLayout?) {
        this.iconContainer = iconContainer
    }
}
