/*
 * Binds one PageRankingInfo entry to a large list row showing the cover, ranking title,
 * publication date, issue title and a "new" marker. create inflates the row layout, and init looks
 * up each child view once. The base holder drives setupOriginalView and clearOriginalView as rows
 * are bound and reused. A cover tap opens the reader at the entry's location, and the description,
 * cover-view and icon hooks do nothing. Rows built with viewType -1 get extra bottom padding.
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
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * ページランキングの大きいViewで利用するViewHolder.
 *
 * @param view     view
 * @param viewType -1 のとき最終行
 * @param activity アクティビティ
 */
class PageRankingLargeViewHolder private constructor(view: View, viewType: Int, activity: FragmentActivity) : BaseIssueViewHolder<PageRankingInfo>(view, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {

    companion object {
        /**
         * A viewType of -1 marks the last row, and any other value gives an ordinary row.
         */
        fun create(parent: ViewGroup, viewType: Int, activity: FragmentActivity): PageRankingLargeViewHolder {
            val view = getItemView(parent, R.layout.list_b2b_page_ranking_largeview_item)
            return PageRankingLargeViewHolder(view, viewType, activity)
        }
    }

    private val mFrameLayout: FrameLayout
    private val mTitle: TextView
    private val mPublication: TextView
    private val mCoverimage: ImageView
    private val mIssueTitle: TextView
    private val mIsNewArticle: TextView

    private val mLocationSchemePrefix: String = "readerLocation://0/"
    private val isLastRow: Boolean

    /**
     * Captures this holder so that onCoverClick can use its activity and location prefix.
     */
    override fun getCoverImageShortClickListener(): BaseIssueViewHolder.ItemClickListener<PageRankingInfo> {
        val holder = this
        return BaseIssueViewHolder.ItemClickListener { data -> onCoverClick(holder, data) }
    }

    init {
        isLastRow = viewType == -1
        mFrameLayout = view.findViewById(R.id.list_pr_frame_layout)
        mTitle = view.findViewById(R.id.list_pr_title)
        mPublication = view.findViewById(R.id.list_pr_publication)
        mCoverimage = view.findViewById(R.id.cover_image)
        mIssueTitle = view.findViewById(R.id.list_pr_issue_title)
        mIsNewArticle = view.findViewById(R.id.list_pr_new_article)
    }

    private fun onCoverClick(holder: PageRankingLargeViewHolder, data: PageRankingInfo) {
        // Preview users get no response to a cover tap. For everyone else, data.issue must be
        // non-null, or the !! throws.
        if (!LoginManager.getInstance().isPreviewUser()) {
            val location = ReaderLocation.fromUrl(holder.mLocationSchemePrefix + data.location)
            RalvavanViewerHelper.openReaderDefault(
                    holder.activity, data.issue!!.id,
                    location, ViewerLoadingCallback(holder.activity))
        }
    }

    private fun applyLastRowPadding() {
        // Starting at 0 resets a reused row that last showed last-row padding.
        var padding = 0
        if (isLastRow) {
            padding = activity.resources.getDimensionPixelSize(R.dimen.list_page_ranking_large_padding_on_last_row)
        }
        mFrameLayout.setPadding(0, 0, 0, padding)
    }

    /**
     * Replaces the cover's layout params with full width and a height taken from the screen size.
     * On a phone the height is the full value, and on a tablet it is half, so 2000 becomes 1000.
     */
    private fun adjustCoverHeight() {
        val screenSize = DeviceUtil.getScreenSizeWithRatio(activity, false)
        val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                if (DeviceUtil.isTablet(activity)) {
                    screenSize[1] / 2
                } else {
                    screenSize[1]
                })
        mCoverimage.layoutParams = param
    }

    /**
     * The issue title, new marker and cover are not cleared here, because setupOriginalView
     * overwrites them on the next bind.
     */
    override fun clearOriginalView() {
        mPublication.text = ""
        mTitle.text = ""
    }

    override fun setupOriginalView(pageRankingInfo: PageRankingInfo) {
        applyLastRowPadding()
        mPublication.text = DisplayTextUtil.formatPublishedShortStart(pageRankingInfo.issue?.publicationDate)
        mTitle.text = pageRankingInfo.title
        // The issue must be non-null here, or the !! throws.
        mIssueTitle.text = pageRankingInfo.issue!!.title.name
        // The "new" label is shown only when UiUtil reports the publication date as recent.
        // Otherwise it is GONE, which frees its space.
        mIsNewArticle.visibility = if (UiUtil.getInstance().isRecent(pageRankingInfo.issue?.publicationDate)) View.VISIBLE else View.GONE

        adjustCoverHeight()

        val coverImageUrl = pageRankingInfo.issue!!.setAndGetPreviewURL(
                pageRankingInfo.issue, pageRankingInfo.previewNum)
        // The width and height passed here are the view's last measured size, not the height set
        // by adjustCoverHeight, which applies only after the next layout pass.
        ImageLoader.loadImageWithPlaceholder(
                coverImageUrl, mCoverimage,
                mCoverimage.width, mCoverimage.height)
    }

    override fun toIssue(pageRankingInfo: PageRankingInfo): Issue {
        return pageRankingInfo.issue!!
    }

    override fun onTapDescription(pageRankingInfo: PageRankingInfo) {
        //NOP
    }

    override fun onTapCoverView(pageRankingInfo: PageRankingInfo) {
        //NOP
    }

    override fun setupOriginalEmptyIssueView(pageRankingInfo: PageRankingInfo) {
        //NOP
    }

    /**
     * Returns null when either the entry or its issue is null.
     */
    override fun getIssueForIssueDetails(pageRankingInfo: PageRankingInfo?): Issue? {
        return pageRankingInfo?.issue
    }

    override fun initializeIcon(pageRankingInfo: PageRankingInfo) {
        // dont show any icons for Page ranking
    }
}
