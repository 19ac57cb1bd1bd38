/*
 * Binds an already-resolved Issue into a cell of the home grid, showing its short publication date
 * and title. Tapping the date opens the issue detail screen. Tapping the cover frame either shows
 * the preview dialog or starts the base holder's read/download action and records a home click,
 * depending on the login state at tap time. Preview users also get the alpha display style on the
 * date and the frame. The base-class hooks map the item to itself, and the download and retry
 * hooks reuse the base layout's progress bar and retry logic.
 */
package app.api2

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.IssueDetailActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.CircularProgressBar
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.DisplayType
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.util.applyDisplayType
import jp.co.valvilio.magazine.view.holder.base.BaseHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * View Holders are used to make our views more efficient
 * and reusable.
 */
class NewHomeGridFirstViewHolder private constructor(
        itemView: View,
        activity: FragmentActivity
) : BaseHolder(itemView, activity) {
    /**
     * Looked up once per holder and reused on every bind, since the holder is recycled for
     * different issues.
     */
    private val publicationView: TextView = itemView.findViewById(R.id.item_publication)
    private val titleView: TextView = itemView.findViewById(R.id.item_title)

    /**
     * Runs on every bind, and setOnClickListener replaces the previous listeners, so each click
     * acts on the issue bound most recently.
     */
    override fun setupOriginalView(issue: Issue) {
        publicationView.text = DisplayTextUtil.formatPublishedShortStart(issue.publicationDate)
        titleView.text = issue.title.name

        publicationView.setOnClickListener { openIssueDetail(issue) }
        coverFrame().setOnClickListener {
            // Checked when the frame is tapped, not when the row is bound, so a login change takes
            // effect without a rebind.
            if (LoginManager.getInstance().isPreviewUser) {
                showDialogBoxIfPreview()
            } else {
                performReadDownloadAction(issue)
                MagazineAnalytics.trackHomeClick(issue)
            }
        }

        applyPreviewAlpha(coverFrame())
    }

    /**
     * The date text gets the plain alpha style, while the frame gets the
     * ENABLE_AND_SHOW_ALPHA_ON_UI style.
     */
    private fun applyPreviewAlpha(frame: FrameLayout) {
        if (LoginManager.getInstance().isPreviewUser) {
            publicationView.applyDisplayType(DisplayType.SHOW_ALPHA_ON_UI)
            frame.applyDisplayType(DisplayType.ENABLE_AND_SHOW_ALPHA_ON_UI)
        }
    }

    /**
     * Left empty because setupOriginalView overwrites both texts and both listeners on each bind.
     */
    override fun clearOriginalView() {

    }

    /**
     * Navigates to the issue first and only then reports the cover tap to onTapCoverView with the
     * same issue.
     */
    override fun getCoverImageShortClickListener() = BaseIssueViewHolder.ItemClickListener<Issue> {
        Navigator.getInstance().showIssue(it, activity)
        onTapCoverView(it)
    }

    private fun openIssueDetail(item: Issue) {
        val intent = IssueDetailActivity.createIntent(activity, item)
        activity.startActivity(intent)
    }

    private fun showDialogBoxIfPreview() {
        UiUtil.getInstance().showPreviewDialog(activity.supportFragmentManager)
    }

    /**
     * The bound item is already an Issue, so the detail lookup returns it unchanged, including
     * null.
     */
    override fun getIssueForIssueDetails(item: Issue?): Issue? {
        return item
    }

    override fun toIssue(issue: Issue) = issue

    /**
     * Gives the base holder's download logic the progress bar from the shared layout.
     */
    override fun getDownloadProgressBar(): CircularProgressBar {
        return progressBar()
    }

    /**
     * Only retry and error do work: retry reruns retryAction for the issue captured here, and
     * errors are shown through UiUtil; every other callback is a no-op.
     */
    override fun getLpCallbackListener(isReadButton: Boolean, issue: Issue) = object : MsDialogFragment.MsDialogHelperListener {
        override fun onLogout() {}

        override fun onRetry() {
            retryAction(issue)
        }

        override fun onUseTicket() {}

        override fun onError(e: RemException) {
            UiUtil.getInstance().showRemExceptionOnly(activity, e)
        }

        override fun onClose() {
        }

        override fun onCancel() {
        }
    }

    companion object {
        fun create(
                parent: ViewGroup,
                activity: FragmentActivity
        ): NewHomeGridFirstViewHolder {
            // The only way to build this holder, because the constructor is private; it inflates
            // the first-grid-item layout into the parent.
            return NewHomeGridFirstViewHolder(getItemView(parent, R.layout.list_new_home_grid_item_first),
                    activity)
        }
    }
}
