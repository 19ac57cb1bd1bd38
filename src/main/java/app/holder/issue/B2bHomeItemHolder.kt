/*
 * Binds one issue cover in a home grid. Factory.create inflates the grid-item layout and passes
 * the view type, which the constructor reduces to a padding flag. setupOriginalView runs the
 * parent's binding and then pads the bottom if that flag is set. Cover taps and long taps go to
 * ReproHelper as via-latest events with the issue title.
 */
package app.holder.issue

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.ReproHelper

class B2bHomeItemHolder private constructor(itemView: View, activity: FragmentActivity, viewType: Int) : HomeGridHolder(itemView, activity) {
    private val itemLinearLayout: LinearLayout
    private val paddingEnabled: Boolean

    init {
        // A view type of -1 marks the item that gets extra bottom padding
        paddingEnabled = viewType == -1
        // Throws if the inflated layout has no view with this id, or if that view is not a
        // LinearLayout.
        itemLinearLayout = itemView.findViewById<View>(R.id.b2b_home_item_linear_layout) as LinearLayout
    }

    override fun setupOriginalView(issue: Issue) {
        super.setupOriginalView(issue)

        if (paddingEnabled) {
            // setPadding sets all four sides, so any left, top or right padding from the layout
            // becomes 0.
            itemLinearLayout.setPadding(0, 0, 0, getBottomPadding())
        }
    }

    private fun getBottomPadding(): Int {
        return this.activity.resources.getDimensionPixelSize(R.dimen.b2b_home_screen_bottom_padding)
    }

    /**
     * This holder reports no category info.
     */
    override fun getCategoryInfo(): CategoryInfo? {
        return null
    }

    override fun getHolderClass(): Class<*> {
        return B2bHomeItemHolder::class.java
    }

    override fun initializeIcon(issue: Issue, isClicked: Boolean?) {}

    override fun onLongTapCoverView(issue: Issue) {
        ReproHelper.trackLongTapIssue(
                ReproHelper.LongTapIssueEvent.LONG_TAP_ISSUE_VIA_LATEST,
                issue.title)
    }

    override fun onTapCoverView(issue: Issue) {
        ReproHelper.trackTapIssue(
                ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_LATEST,
                issue.title)
    }

    companion object Factory {
        fun create(parent: ViewGroup, activity: FragmentActivity, viewType: Int): B2bHomeItemHolder {
            val v: View = getItemView(parent, R.layout.list_b2b_home_grid_item)

            return B2bHomeItemHolder(v, activity, viewType)
        }
    }
}
