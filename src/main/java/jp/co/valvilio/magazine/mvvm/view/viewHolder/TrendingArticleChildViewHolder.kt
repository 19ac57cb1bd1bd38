/*
 * Binds one trending-article ranking entry: truncated article and issue titles, a short
 * publication date and a preview cover image. A tap on the cover routes by login state: preview
 * users get a dialog, users for whom isMsAvailable is true open the issue detail screen, and
 * everyone else opens the reader at the entry's location. The issue returned by toIssue and the
 * two cover dimension resources are supplied to the base class.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralvavan.dp.reader.model.locations.ReaderLocation
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.ImageLoader
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Holder for a trending article item, extended from BaseIssueViewHolder.
 */
class TrendingArticleChildViewHolder private constructor(v: View, activity: FragmentActivity) :
    BaseIssueViewHolder<PageRankingInfo>(
        v,
        activity,
        R.dimen.issue_large_thumbnail_width,
        R.dimen.issue_large_thumbnail_height
    ) {

    private val mLocationURl = "readerLocation://0/"
    private val mTitleDescription: TextView = itemView.findViewById(R.id.item_title_description)
    private val mTitleName: TextView = itemView.findViewById(R.id.item_title)
    private val mPublication: TextView = itemView.findViewById(R.id.item_publication)
    private val mCoverImage: ImageView = itemView.findViewById(R.id.cover_image)

    override fun initializeIcon(pageRankingInfo: PageRankingInfo) {
    }

    private fun switchLayoutIfLargeView(pageRankingInfo: PageRankingInfo) {
        // Despite its name this only loads the preview cover; previewUrl is null when the entry
        // has no issue, and the image view's current width and height are passed as the target
        // size.
        val previewUrl = pageRankingInfo.issue
            ?.setAndGetPreviewURL(pageRankingInfo.issue, pageRankingInfo.previewNum)

        ImageLoader.loadImageWithPlaceholder(
            previewUrl, mCoverImage, mCoverImage.width, mCoverImage.height
        )
    }

    // Clear original view
    override fun clearOriginalView() {
        // The description text and cover image are left as they are until the next
        // setupOriginalView overwrites them.
        mPublication.text = ""
        mTitleName.text = ""
    }

    // Setup original view holder
    public override fun setupOriginalView(pageRankingInfo: PageRankingInfo) {
        // Both titles pass a limit of 28 to truncateTitle; a missing issue or title name is passed
        // on as null.
        mTitleDescription.text = DisplayTextUtil.truncateTitle(pageRankingInfo.title, 28)
        mTitleName.text = DisplayTextUtil.truncateTitle(pageRankingInfo.issue?.title?.name, 28)
        mPublication.text = DisplayTextUtil.formatPublishedShortStart(pageRankingInfo.issue?.publicationDate)
        // switch layout if large view
        switchLayoutIfLargeView(pageRankingInfo)
    }

    override fun toIssue(pageRankingInfo: PageRankingInfo): Issue? {
        return pageRankingInfo.issue
    }

    private fun showDialogBoxIfPreview() {
        UiUtil.getInstance().showPreviewDialog(activity.supportFragmentManager)
    }

    override fun getCoverImageHeight(): Int {
        // Returns a dimension resource id, not a pixel value, as getCoverImageWidth does too.
        return R.dimen.mvvm_it_trending_child_imageview_height
    }

    override fun getCoverImageShortClickListener(): BaseIssueViewHolder.ItemClickListener<PageRankingInfo>? {
        return BaseIssueViewHolder.ItemClickListener<PageRankingInfo> {
            // Checks run in order, so a preview user gets the dialog even when isMsAvailable is
            // true.
            if (LoginManager.getInstance().isPreviewUser) {
                showDialogBoxIfPreview()
            } else {
                if (LoginManager.getInstance().isMsAvailable) {
                    Navigator.getInstance()
                        .openIssueDetail(it.issue, activity)
                } else {
                    // Without an issue there is no id for the reader, so the click ends here.
                    val issue = it.issue ?: return@ItemClickListener
                    val readerLocation = ReaderLocation.fromUrl(mLocationURl + it.location)
                    RalvavanViewerHelper.openReaderDefault(
                        activity as FragmentActivity,
                        issue.id,
                        readerLocation, ViewerLoadingCallback(activity)
                    )
                }
            }
        }
    }

    override fun getCoverImageWidth(): Int {
        return R.dimen.mvvm_it_trending_child_imageview_width
    }

    companion object {
        fun create(parent: ViewGroup, activity: FragmentActivity): TrendingArticleChildViewHolder {
            val itemView =
                getItemView(parent, R.layout.mvvm_it_trending_child)
            return TrendingArticleChildViewHolder(itemView, activity)
        }
    }
}
