/*
 * Binds one ranked issue into a card on a ranking page. It loads the cover with Picasso and falls
 * back to a placeholder image. It draws the rank number as a white span, shows the short
 * publication date and toggles a favourite icon. Favourite state comes from the CmsDataViewModel
 * scoped to the activity. It is read directly once that model's favourite data is updated;
 * otherwise a callback is registered that later calls setFavoriteData. Tap and long-press both
 * lead to the issue, and tracking and error reporting happen only on the tap path when
 * isMsAvailable is false.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.activity.IssueDetailActivity
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.model.ListMagazineInfo
import jp.co.valvilio.magazine.mvvm.viewmodel.CmsDataViewModel
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.RankTextSpan
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.UiUtil

class PopularRankingChildViewHolder(val v: View, private val tabPosition: Int) : RecyclerView.ViewHolder(v) {

    private val topView: FrameLayout = v.findViewById(R.id.top_layout)
    private val coverImageBackground: View = v.findViewById(R.id.cover_image_background)
    private val coverImage: ImageView = v.findViewById(R.id.cover_image)
    private val rank: TextView = v.findViewById(R.id.ranking_item_order)
    private val date: TextView = v.findViewById(R.id.ranking_item_date)
    private val mFavoriteIcon: ImageView = v.findViewById(R.id.favorite_icon)

    /**
     * The cast requires the item view's context to be a HomeContentActivity, or construction
     * throws ClassCastException. Because the model is keyed to that activity, every holder created
     * on it shares one CmsDataViewModel and its favourite state.
     */
    private val cmsDataViewModel: CmsDataViewModel = ViewModelProvider(v.context as HomeContentActivity)[CmsDataViewModel::class.java]

    /**
     * When favourite data is already loaded the answer is applied at once. Otherwise an anonymous
     * CallBacks carrying this issueId is handed to the view model, which decides when
     * setFavoriteIssueStatus runs and so when the icon changes.
     */
    private fun updateFavoriteData(id: String) {
        if (cmsDataViewModel.isFavoriteDataUpdated) {
            setFavoriteData(cmsDataViewModel.isFavoriteIssue(id))
        } else {
            cmsDataViewModel.setCallBackList(object : CmsDataViewModel.CallBacks {
                override var issueId: String = id
                override fun setFavoriteIssueStatus(fav: Boolean) {
                    setFavoriteData(fav)
                }
            })
        }
    }

    fun bind(listMagazineIssue: ListMagazineInfo?, isCurrentPage: Boolean) {
        // With a cover URL, Picasso fits the image into coverImage and tags the request with the
        // context. The grey background is hidden only in onSuccess, so on a load error it keeps
        // whatever visibility it already had. With no URL, the placeholder is set directly and the
        // background is made visible.
        listMagazineIssue?.issue?.coverImageUrl?.let { coverImgUrl ->
            Picasso.get().setIndicatorsEnabled(false)

            Picasso.get().load(coverImgUrl)
                .error(R.drawable.icon_missing_image_ratio)
                .fit()
                .tag(v.context)
                .into(coverImage, object : Callback {
                    override fun onSuccess() {
                        coverImageBackground.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                    }
                })
        } ?: run {
            coverImage.setImageResource(R.drawable.icon_missing_image_ratio)
            coverImageBackground.visibility = View.VISIBLE
        }
        // The rank gets a trailing space, so rank 3 becomes "3 ", and RankTextSpan covers both
        // characters. Its size argument is 4f when displayMode is below 140 and 6f otherwise, so
        // displayMode 120 gives 4f.
        listMagazineIssue?.rankingIssue?.rank?.also { rankValue ->
            val size = if (MagazineApplication.displayMode < 140) 4f
            else 6f
            val fontColor = RankTextSpan(Color.WHITE, size)
            val target = "$rankValue "

            rank.text = SpannableString(target).apply {
                setSpan(fontColor, 0, target.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // The rank label is drawn only on cards of the page currently selected in the parent
        // pager.
        rank.visibility = when (isCurrentPage) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        listMagazineIssue?.rankingIssue?.publicationDate?.let {
            date.text = DisplayTextUtil.formatPublishedShortStart(it)
        }
        listMagazineIssue?.rankingIssue?.issueId?.let {
            updateFavoriteData(it)
        }

        // With isMsAvailable the detail screen opens without tracking. Otherwise the tap is
        // reported to Repro and MagazineAnalytics before opening, and a missing issue shows an
        // ISSUE_NULL RemException instead.
        topView.setOnClickListener { _ ->
            if (LoginManager.getInstance().isMsAvailable) {
                listMagazineIssue?.issue?.let {
                    val intent = IssueDetailActivity.createIntent(topView.context, it)
                    topView.context?.startActivity(intent)
                }
            } else {
                listMagazineIssue?.issue?.let { issue ->
                    ReproHelper.trackTapIssue(ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_MAGAZINE_LIST, issue.title)
                    // adapterPosition is read when the click happens, so it reports the holder's
                    // position at tap time rather than at bind time.
                    MagazineAnalytics.trackRankingClick(tabPosition, adapterPosition, issue.id)

                    // This branch casts the context to FragmentActivity, unlike the isMsAvailable
                    // branch, which uses the plain context.
                    val intent = IssueDetailActivity.createIntent(topView.context as FragmentActivity, issue)
                    (topView.context as FragmentActivity).startActivity(intent)
                } ?: run {
                    UiUtil.getInstance().showRemExceptionOnly(topView.context as FragmentActivity,
                            RemException(RemException.Type.ISSUE_NULL))
                }
            }
        }
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire.
        topView.setOnLongClickListener {
            if (LoginManager.getInstance().isMsAvailable) {
                val intent = listMagazineIssue?.issue?.let {
                    IssueDetailActivity.createIntent(topView.context, it)
                }
                intent?.let {
                    topView.context?.startActivity(intent)
                }
            } else {
                listMagazineIssue?.issue?.open(topView.context as FragmentActivity)
            }
            true
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon takes no layout space.
     */
    fun setFavoriteData(favorite: Boolean) {
        if (favorite) {
            mFavoriteIcon.visibility = View.VISIBLE
        } else {
            mFavoriteIcon.visibility = View.GONE

        }
    }
}
