/*
 * Displays one article search result row: cover image, publication date, the article title with
 * the search keyword highlighted, the issue title and a recent-article marker, all read from an
 * ArticleSearchInfo and its optional issue. Views are looked up once in init, filled by
 * setupOriginalView and partly reset by clearOriginalView. A tap on the info container goes to
 * openArticle, which picks one of three routes from the login state: a preview dialog, the issue
 * detail screen, or the reader opened at the article's location. Instances come only from create,
 * because the constructor is private.
 */
package app.api2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ralvavan.dp.reader.model.locations.ReaderLocation
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper
import jp.co.valvilio.magazine.ralvavan.helper.ViewerLoadingCallback
import jp.co.valvilio.magazine.model.ArticleSearchInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.ImageLoader
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.UiUtil
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * View holder for an [ArticleSearchInfo] search result.
 */
class ArticleSearchHolder private constructor(v: View, activity: FragmentActivity) : BaseIssueViewHolder<ArticleSearchInfo>(
        v, activity, R.dimen.issue_large_thumbnail_width,
        R.dimen.issue_large_thumbnail_height
) {
    private val titleView: TextView
    private val publicationView: TextView
    private val coverImageView: ImageView
    private val issueTitleView: TextView
    private val newArticleView: TextView
    private val readerLocationPrefix = "readerLocation://0/"
    /**
     * Only the three text views are cleared here; the cover image and the new-article marker keep
     * their state until setupOriginalView sets them again.
     */
    override fun clearOriginalView() {
        publicationView.text = ""
        titleView.text = ""
        issueTitleView.text = ""
    }

    /**
     * Every issue field is read through safe calls, so a result without an issue still binds, with
     * null passed for the date, the issue title, the recency check and the preview URL.
     */
    override fun setupOriginalView(info: ArticleSearchInfo) {
        publicationView.text = DisplayTextUtil.formatPublishedShortStart(
                info.issue?.publicationDate)
        // The title is set through highlightText, which also gets the search keyword, rather than
        // being assigned directly.
        DisplayTextUtil.highlightText(info.title, titleView, info.searchKeyword)
        issueTitleView.text = info.issue?.title?.getName()
        // GONE rather than INVISIBLE, so a non-recent article leaves no empty space for the
        // marker.
        newArticleView.setVisibility(if (UiUtil.getInstance().isRecent(info.issue?.getPublicationDate())) View.VISIBLE else View.GONE)
        // The issue is passed to its own setAndGetPreviewURL together with previewNum, which
        // selects the preview to show; the URL is null when there is no issue.
        val imgUrl = info.issue?.setAndGetPreviewURL(info.issue,
                info.previewNum)
        // Uses the image view's current size, which is zero if the view has not been laid out yet.
        ImageLoader
                .loadImageWithPlaceholder(imgUrl, coverImageView,
                        coverImageView.width, coverImageView.height)
    }

    /**
     * These hooks do nothing for a search result row.
     */
    override fun setupOriginalEmptyIssueView(ranking: ArticleSearchInfo) {}
    override fun initializeIcon(info: ArticleSearchInfo) {}
    override fun onTapCoverView(info: ArticleSearchInfo) {}
    override fun onTapDescription(info: ArticleSearchInfo) {}
    /**
     * A tap on the info container opens the article through openArticle, passing this holder so
     * the helper can reach its activity and URL prefix.
     */
    override fun getInfoContainerClickListener(): BaseIssueViewHolder.ItemClickListener<ArticleSearchInfo>? {
        return BaseIssueViewHolder.ItemClickListener<ArticleSearchInfo> { info ->
            openArticle(this@ArticleSearchHolder, info)
        }
    }

    /**
     * Same result as info?.issue: null for a null info, otherwise the result's issue, which may
     * itself be null.
     */
    override fun getIssueForIssueDetails(info: ArticleSearchInfo?): Issue? {
        return if (info == null) {
            null
        } else info.issue
    }

    override fun toIssue(info: ArticleSearchInfo): Issue? {
        return info.issue
    }

    companion object {
        /**
         * Construct an ArticleSearchHolder with the inflated view.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): ArticleSearchHolder {
            return ArticleSearchHolder(getItemView(
                    parent, R.layout.list_article_search_item
            ), activity)
        }

        /**
         * Starts the full article view
         */
        private fun openArticle(holder: ArticleSearchHolder, info: ArticleSearchInfo) {
            // Preview users only see the dialog; nothing is opened for them.
            if (LoginManager.getInstance().isPreviewUser()) {
                UiUtil.getInstance().showPreviewDialog(holder.activity
                        .getSupportFragmentManager())
            } else if (LoginManager.getInstance().isMsAvailable()) {
                // When isMsAvailable is true, the issue detail screen opens instead of the reader.
                Navigator.getInstance().openIssueDetail(info.issue, holder.activity)
            } else {
                // The reader path: the article's location is turned into a ReaderLocation using
                // the holder's prefix.
                val location = ReaderLocation.fromUrl(holder.readerLocationPrefix + info.location)
                val issue = info.issue
                val id = issue?.id
                // Without an issue or an issue id the tap does nothing.
                if (id != null) {
                    val activity = holder.activity
                    RalvavanViewerHelper.openReaderDefault(activity, id, location, ViewerLoadingCallback(activity))
                }
            }
        }
    }

    /**
     * Construct an ArticleSearchHolder
     */
    init {
        // Each cast throws if the layout lacks the id or the view has another type.
        titleView = v.findViewById<View>(R.id.list_pr_title) as TextView
        publicationView = v.findViewById<View>(R.id.list_pr_publication) as TextView
        coverImageView = v.findViewById<View>(R.id.cover_image) as ImageView
        issueTitleView = v.findViewById<View>(R.id.list_pr_issue_title) as TextView
        newArticleView = v.findViewById<View>(R.id.list_pr_new_article) as TextView
    }
}
