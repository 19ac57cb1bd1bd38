/*
 * Binds a PageRankingInfo entry into a large ranking row, showing the ranking title, the issue
 * title, a short publication date, a "new" label for recent issues and a cover image. The viewType
 * passed to create decides the extra top or bottom padding, and that padding is reapplied on each
 * bind. The cover height is recalculated from the screen size before the image loads. A cover tap
 * shows the preview dialog for preview users. Otherwise it opens the issue detail screen when
 * isMsAvailable is true, or opens the reader at the entry's ranked location. Most paths force the
 * entry's issue to be non-null.
 */
package app.api2

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralvavan.dp.reader.model.locations.ReaderLocation
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.util.DeviceUtil
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.ImageLoader
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * View Holders are used to make our views more efficient
 * and reusable.
 */
class PageRankingLargeViewHolder2 private constructor(
    itemView: View,
    viewType: Int,
    activity: FragmentActivity) : BaseIssueViewHolder<PageRankingInfo>(
    itemView, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {

    /**
     * Frame whose padding marks the first and last rows of the ranking list.
     */
    private val frameLayout: FrameLayout = itemView.findViewById(R.id.list_pr_frame_layout)
    private val titleView: TextView = itemView.findViewById(R.id.list_pr_title)
    private val publicationView: TextView = itemView.findViewById(R.id.list_pr_publication)
    private val coverImage: ImageView = itemView.findViewById(R.id.cover_image)
    private val issueTitleView: TextView = itemView.findViewById(R.id.list_pr_issue_title)
    private val newArticleView: TextView = itemView.findViewById(R.id.list_pr_new_article)
    // View type -1 marks the first row, -2 the last row
    private val isFirstRow: Boolean = viewType == -1
    private val isLastRow: Boolean = viewType == -2
    private val locationPrefix = "readerLocation://0/"

    /**
     * Recomputed on every bind because a recycled holder may have been padded for another row;
     * setPadding takes raw pixels, so 20 is not scaled by density.
     */
    private fun applyPadding() {
        // Fixed top offset for the first row
        val top = if (isFirstRow) 20 else 0
        val bottom =
            if (isLastRow) activity.resources.getDimensionPixelSize(R.dimen.list_page_ranking_large_padding_on_last_row) else 0
        frameLayout.setPadding(0, top, 0, bottom)
    }

    /**
     * Only these two texts are cleared; the other views are overwritten by the next
     * setupOriginalView.
     */
    override fun clearOriginalView() {
        publicationView.text = ""
        titleView.text = ""
    }

    /**
     * Throws if the entry has no issue; callers get a non-null Issue or an exception.
     */
    override fun toIssue(pageRankingInfo: PageRankingInfo): Issue {
        return pageRankingInfo.issue!!
    }

    /**
     * Null-safe variant of toIssue: it returns null when either the entry or its issue is missing.
     */
    override fun getIssueForIssueDetails(pageRanking: PageRankingInfo?): Issue? {
        return pageRanking?.issue
    }

    /**
     * Padding and cover size are set before the image load so the loader sees the final layout.
     */
    override fun setupOriginalView(pageRankingInfo: PageRankingInfo) {
        this.applyPadding()
        // Magazine issue and article
        val issue = pageRankingInfo.issue!!
        publicationView.text = DisplayTextUtil.formatPublishedShortStart(issue.publicationDate)
        titleView.text = pageRankingInfo.title
        issueTitleView.text = issue.title.name

        // GONE rather than INVISIBLE, so an older issue's row takes no space for the label.
        newArticleView.visibility =
            if (UiUtil.getInstance().isRecent(issue.publicationDate)) View.VISIBLE else View.GONE

        // Setup cover view size
        this.applyCoverLayout()
        // Cover view image
        val coverUrl = issue.setAndGetPreviewURL(pageRankingInfo.issue, pageRankingInfo.previewNum)
        // Requests the image at the cover view's current width and height, with a placeholder
        // shown until it loads.
        ImageLoader.loadImageWithPlaceholder(coverUrl, coverImage, coverImage.width, coverImage.height)
    }

    /**
     * Uses the second element of the returned size as the height and halves it on tablets, so 1600
     * becomes 800; the width fills the parent.
     */
    private fun applyCoverLayout() {
        val windowSize =
            DeviceUtil.getScreenSizeWithRatio(activity, false)
        // Halved only when DeviceUtil reports a tablet; phones use the full value.
        val height = (if (DeviceUtil.isTablet(activity)) windowSize[1] / 2 else windowSize[1])
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        coverImage.layoutParams = layoutParams
    }

    /**
     * Cover taps are handled entirely by getCoverImageShortClickListener, so the base tap hook
     * does nothing here.
     */
    override fun onTapCoverView(pageRankingInfo: PageRankingInfo) {}

    /**
     * The preview state is read at tap time, so a user who leaves preview mode can open issues
     * without a rebind.
     */
    override fun getCoverImageShortClickListener() = BaseIssueViewHolder.ItemClickListener<PageRankingInfo> {
        if (LoginManager.getInstance().isPreviewUser) {
            showDialogBoxIfPreview()
        } else {
            openIssue(it)
        }
    }

    override fun initializeIcon(pageRankingInfo: PageRankingInfo) {}

    /**
     * Takes a nullable entry; the detail path passes a possibly null issue on, while the reader
     * path forces the issue id to be non-null.
     */
    private fun openIssue(item: PageRankingInfo?) {
        if (LoginManager.getInstance().isMsAvailable) {
            Navigator.getInstance().openIssueDetail(item?.issue, activity)
        } else {
            // Builds the reader location from the fixed prefix plus the entry's location string.
            val readerLocation = ReaderLocation.fromUrl(locationPrefix + item?.location)
            RalvavanViewerHelper.openReaderDefault(
                activity, item?.issue!!.id, readerLocation, ViewerLoadingCallback(
                    activity
                )
            )
        }
    }

    /**
     * Rows of this type have no separate empty-issue layout to prepare.
     */
    override fun setupOriginalEmptyIssueView(pageRankingInfo: PageRankingInfo) {}

    private fun showDialogBoxIfPreview() {
        UiUtil.getInstance().showPreviewDialog(activity.supportFragmentManager)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            viewType: Int,
            activity: FragmentActivity
        ): PageRankingLargeViewHolder2 {
            // The only constructor path; viewType is kept so the first and last rows get their
            // padding.
            return PageRankingLargeViewHolder2(
                getItemView(
                    parent,
                    R.layout.list_page_ranking_largeview_item
                ), viewType, activity
            )
        }
    }

    /**
     * Description taps have no extra action for ranking rows.
     */
    override fun onTapDescription(pageRankingInfo: PageRankingInfo) {}

}
