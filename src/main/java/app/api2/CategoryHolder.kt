/*
 * A grid cell bound to an Issue whose own content is not shown; tapping the cell's cover area
 * opens the full magazine list for one category. The factory picks one of two layouts, depending
 * on whether the cell is the last item of the first row. It inflates that layout through
 * BaseIssueViewHolder.getItemView and passes the CategoryInfo to the private constructor, which
 * keeps it for the click. The click handler is attached in setupOriginalView, not in the
 * constructor.
 */
package app.api2

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class CategoryHolder : BaseIssueViewHolder<Issue> {

    private val coverLayout: LinearLayout
    /**
     * Fixed at construction. Every tap on this cell navigates with this category, whatever Issue
     * is bound later.
     */
    private val categoryInfo: CategoryInfo

    private constructor(
        v: View,
        activity: FragmentActivity, mCategoryInfo: CategoryInfo
    ) : super(v, activity, R.dimen.issue_detail_thumbnail_width, R.dimen.issue_detail_thumbnail_height) {
        this.categoryInfo = mCategoryInfo

        coverLayout = itemView.findViewById(R.id.new_cover_image)
    }

    override fun toIssue(item: Issue): Issue? {
        return item
    }

    override fun getIssueForIssueDetails(item: Issue?): Issue? {
        return item
    }

    public override fun setupOriginalView(item: Issue) {
        val holder = this
        // A new listener replaces the old one on each bind, so a recycled cell keeps a single
        // handler, and it reads only categoryInfo, not the bound item.
        coverLayout.setOnClickListener { v -> onMoreClick(holder, v) }
    }

    override fun listWithoutImage(): Boolean {
        return true
    }

    private fun onMoreClick(holder: CategoryHolder, view: View) {
        holder.newListView()
    }

    // Opens the full magazine list for this category
    private fun newListView() {

        // A fresh PlaningSlotModel is built on each tap from the stored category, with the
        // remaining arguments fixed.
        Navigator.getInstance().openAllMagazinesForSlot(activity,
            PlaningSlotModel(this.categoryInfo, false, false, 0, ""))
    }
    override fun initializeIcon(item: Issue) {
    }

    override fun clearOriginalView() {
    }

    companion object Factory {

        fun createHolder(
            parent: ViewGroup,
            activity: FragmentActivity,
            categoryInfo: CategoryInfo, isFirstRowLastItem: Boolean
        ): CategoryHolder {

            // The last item of the first row gets its own layout. Every other cell uses the plain
            // last-item layout.
            val layout = if (isFirstRowLastItem) R.layout.list_new_home_grid_last_item_first_row else R.layout.list_new_home_grid_last_item
            val v = BaseIssueViewHolder.getItemView(parent, layout)
            return CategoryHolder(v, activity, categoryInfo)
        }
    }
}
