/*
 * Builds the trailing "show all" cell of a home content row, which carries no issue data of its
 * own. Each bind attaches a click listener to the display-all container. A click first records an
 * analytics event and then navigates. When the content type is exactly "RECENT_READ", it opens the
 * my-page tab on the hosting HomeContentActivity. For any other type, it opens the full magazine
 * list for the stored HomeContentModel. The issue-mapping overrides return their input unchanged,
 * and the icon and clear hooks do nothing.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.activity.HomeContentActivity
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class BaseChildViewHolderLastItem(
        v: View,
        activity: FragmentActivity,
        private val mHomeContentModel: HomeContentModel)
    : BaseIssueViewHolder<Issue>(v, activity,
        R.dimen.issue_detail_thumbnail_width,
        R.dimen.issue_detail_thumbnail_height) {

    private fun newListView() {
        trackRatData()
        // This is an exact, case-sensitive comparison. The cast requires the holder's activity to
        // be a HomeContentActivity, or it throws ClassCastException.
        if (mHomeContentModel.homeContentType == "RECENT_READ") {
            (activity as HomeContentActivity).openMyPageWithTab()
        } else {
            Navigator.getInstance().openAllMagazinesFromHome(activity,
                mHomeContentModel)
        }
    }

    private fun trackRatData() {
        // The ignoreCase flag means any type containing "category" in any letter case takes this
        // branch. Both trackers get position 0 and no issue id, with the trailing flag true,
        // because this cell stands for the whole list rather than one issue.
        if (mHomeContentModel.homeContentType.contains("Category",true)) {
            MagazineAnalytics.trackCategoryClick(mHomeContentModel.homeContentId,
                0,
                "",
                true)
        } else {
            MagazineAnalytics.trackHomeContentClick(0,
                null,
                mHomeContentModel.homeContentType,
                true)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            activity: FragmentActivity,
            homeContentModel: HomeContentModel): BaseChildViewHolderLastItem {
            val itemView = getItemView(parent, R.layout.mvvm_it_base_child_l)
            return BaseChildViewHolderLastItem(itemView, activity, homeContentModel)
        }
    }

    public override fun setupOriginalView(entryArticle: Issue) {
        // Setting the listener on every bind replaces the previous one, so a recycled holder never
        // keeps an older listener.
        mDisplayAllBtn.setOnClickListener {
            newListView()
        }
    }

    override fun clearOriginalView() {
        // no-op
    }

    override fun initializeIcon(entryArticle: Issue) {

    }

    override fun getIssueForIssueDetails(entryArticle: Issue?): Issue? {
        return entryArticle
    }

    override fun toIssue(item: Issue): Issue {
        return item
    }

    /**
     * Returning true tells the base holder that this cell is laid out without a cover image.
     */
    public override fun listWithoutImage(): Boolean {
        return true
    }

    /**
     * The view found by the new_cover_image id is used only as the clickable display-all target.
     */
    val mDisplayAllBtn: LinearLayout = itemView.findViewById(R.id.new_cover_image)

}
