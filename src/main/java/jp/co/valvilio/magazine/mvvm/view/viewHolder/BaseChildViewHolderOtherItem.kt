/*
 * Binds one issue cover inside a horizontal home row. On each bind it shows or hides a favorite
 * icon using a CmsDataViewModel scoped to the hosting activity, so all holders in that activity
 * share one instance. If that view model has not finished loading favorites, the holder registers
 * a callback tagged with the issue id and updates the icon once the callback fires. A cover tap
 * records analytics, opens the issue through Navigator and then calls the base onTapCoverView, in
 * that order.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.viewmodel.CmsDataViewModel
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class BaseChildViewHolderOtherItem(
        v: View,
        activity: FragmentActivity,
        private val  homeContentModel: HomeContentModel)
    : BaseIssueViewHolder<Issue>(v, activity,
        R.dimen.issue_thumbnail_width,
        R.dimen.issue_thumbnail_height) {

    /**
     * The checks run in order, so when isMsAvailable is true the lite-target event is sent even
     * for category rows. The category match ignores case, as in the last-item holder.
     * adapterPosition is the holder's position at the moment of the tap.
     */
    private fun trackRatData(entryArticle: Issue) {
        if (LoginManager.getInstance().isMsAvailable) {
            MagazineAnalytics.trackLiteTargetClick(
                adapterPosition,
                entryArticle.id,
                false)
        } else if (homeContentModel.homeContentType.contains("Category",true)) {
            MagazineAnalytics.trackCategoryClick(homeContentModel.homeContentId,
                adapterPosition,
                entryArticle.id,
                false)
        } else {
            MagazineAnalytics.trackHomeContentClick(adapterPosition,
                entryArticle.id,
                homeContentModel.homeContentType)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            activity: FragmentActivity,
            homeContentModel: HomeContentModel): BaseChildViewHolderOtherItem {
            val itemView = getItemView(parent, R.layout.mvvm_it_base_child_f)
            return BaseChildViewHolderOtherItem(itemView, activity, homeContentModel)
        }
    }

    public override fun setupOriginalView(entryArticle: Issue) {
        val issueId = entryArticle.id
        updateFavoriteData(issueId)
    }

    /**
     * Passing the activity as the ViewModelProvider owner returns the same CmsDataViewModel to
     * every holder in that activity. The cast requires a HomeContentActivity.
     */
    private var cmsDataViewModel: CmsDataViewModel = ViewModelProvider(activity as HomeContentActivity)
        .get(CmsDataViewModel::class.java)

    override fun clearOriginalView() {}

    override fun getCoverImageShortClickListener(): ItemClickListener<Issue> {
        // Tracking runs before navigation, so the event uses the tapped item's id and the current
        // adapterPosition.
        return ItemClickListener { item ->
            trackRatData(item)
            Navigator.getInstance().showIssue(item, activity)
            onTapCoverView(item)
        }
    }

    override fun getIssueForIssueDetails(entryArticle: Issue?): Issue? {
        return entryArticle
    }

    override fun initializeIcon(entryArticle: Issue?) {}

    override fun toIssue(item: Issue): Issue {
        return item
    }

    private val mFavoriteIcon: ImageView = v.findViewById(R.id.favorite_icon)

    /**
     * When isFavoriteDataUpdated is already true, the answer is read synchronously. Otherwise the
     * icon state is deferred until the view model invokes the registered callback.
     */
    private fun updateFavoriteData(id: String) {
        if (cmsDataViewModel.isFavoriteDataUpdated) {
            setFavoriteData(cmsDataViewModel.isFavoriteIssue(id))
        } else {
            cmsDataViewModel.setCallBackList(object : CmsDataViewModel.CallBacks {

                // The issue id travels with the callback so the view model can report the favorite
                // status for this particular issue.
                override var issueId: String = id

                override fun setFavoriteIssueStatus(isFavourite: Boolean) {
                    setFavoriteData(isFavourite)
                }
            })
        }
    }

    /**
     * GONE removes the icon from layout as well as hiding it, and each call sets the state
     * explicitly so a recycled holder's old state is overwritten.
     */
    fun setFavoriteData(isFavorite: Boolean) {
        if (isFavorite) {
            mFavoriteIcon.visibility = View.VISIBLE
        } else {
            mFavoriteIcon.visibility = View.GONE
        }
    }
}
