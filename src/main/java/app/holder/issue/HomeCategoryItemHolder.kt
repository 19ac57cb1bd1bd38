/*
 * Binds one issue cover in a home category grid, using the same grid-item layout as
 * B2bHomeItemHolder. Factory.create takes the view type first, and the property initializers
 * reduce it to a padding flag. setupOriginalView pads the bottom after the parent's binding when
 * that flag is set. The issue for details is the bound issue unchanged, and cover taps and long
 * taps go to ReproHelper as via-home-category events.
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

class HomeCategoryItemHolder private constructor(viewType: Int, itemView: View, activity: FragmentActivity) : HomeGridHolder(itemView, activity) {
    // A view type of -1 marks the item that gets extra bottom padding
    private val paddingEnabled: Boolean = viewType == -1
    private val itemLinearLayout: LinearLayout = itemView.findViewById<View>(R.id.b2b_home_item_linear_layout) as LinearLayout

    override fun getIssueForIssueDetails(issue: Issue?): Issue? {
        return issue
    }

    override fun setupOriginalView(issue: Issue) {
        super.setupOriginalView(issue)
        if (paddingEnabled) {
            // setPadding sets the left, top and right sides to 0 and sets only the bottom.
            itemLinearLayout.setPadding(0, 0, 0, bottomPadding)
        }
    }

    /**
     * Recomputed on every access rather than stored.
     */
    private val bottomPadding: Int get() {
        return activity.resources.getDimensionPixelSize(R.dimen.b2b_home_screen_bottom_padding)
    }

    override fun getCategoryInfo(): CategoryInfo? {
        return null
    }

    override fun getHolderClass(): Class<*> {
        return HomeCategoryItemHolder::class.java
    }

    override fun onLongTapCoverView(issue: Issue) {
        ReproHelper.trackLongTapIssue(
                ReproHelper.LongTapIssueEvent.LONG_TAP_ISSUE_VIA_HOME_CATEGORY,
                issue.title)
    }

    override fun onTapCoverView(issue: Issue) {
        ReproHelper.trackTapIssue(
                ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_HOME_CATEGORY,
                issue.title)
    }

    companion object Factory {
        fun create(viewType: Int, parent: ViewGroup, activity: FragmentActivity): HomeCategoryItemHolder {
            val v = getItemView(parent, R.layout.list_b2b_home_grid_item)
            return HomeCategoryItemHolder(viewType, v, activity)
        }
    }
}
