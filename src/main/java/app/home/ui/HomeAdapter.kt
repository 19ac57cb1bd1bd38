/*
 * Picks a row layout for each CategoryInfo on the home list. Position 0 gets type -1, and
 * positions 1 to 3 get -2 to -4 when they hold "-155", "-154" or "-153". The row after those
 * leading rows gets the ranking type -5, and the last three rows get -8 to -6 when their ids are
 * "-158", "-159" or "-160". onCreateViewHolder turns each negative type into its holder, and every
 * other row uses the base adapter's type and HomeViewHolder.
 */
package app.home.ui

import android.view.ViewGroup
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.HomeFirstRowViewHolder
import jp.co.valvilio.magazine.view.holder.HomeViewHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder
import app.api2.HomePageRankingHolder
import app.api2.PlanningSlotViewHolder

class HomeAdapter : CornerBackgroundAdapter<CategoryInfo>() {
    public override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> -1
            data.size > 1 && position == 1 && data[1].categoryId == "-155" -> -2
            data.size > 2 && position == 2 && data[2].categoryId == "-154" -> -3
            data.size > 3 && position == 3 && data[3].categoryId == "-153" -> -4
            // Example: "-155" at 1, "-154" at 2 and another id at 3 give a count of 1 + 1 + 1 = 3,
            // so position 3 fails the -4 test and becomes -5.
            position == countLeadingRows() -> -5
            // Any of "-158", "-159" or "-160" qualifies, because trailingCategoryId then returns
            // the item's own id; the type depends only on the distance from the end.
            isTrailingRow(position, 1) -> -8
            isTrailingRow(position, 2) -> -7
            isTrailingRow(position, 3) -> -6
            else -> super.getItemViewType(position)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return when (viewType) {
            -1 -> HomeFirstRowViewHolder.createViewHolder(parent, activity)
            -2, -3, -4 -> PlanningSlotViewHolder.create(parent, viewType, true, activity, null)
            -5 -> HomePageRankingHolder.create(parent, activity)
            -6, -7, -8 -> PlanningSlotViewHolder.create(parent, viewType, false, activity, null)
            else -> HomeViewHolder.createViewHolder(parent, viewType, activity)
        }
    }

    protected override fun isDataEqual(lhs: CategoryInfo, rhs: CategoryInfo): Boolean {
        return lhs.categoryId == rhs.categoryId
    }

    /**
     * Position of the ranking row: right after the first row and the special rows that follow it.
     */
    private fun countLeadingRows(): Int {
        var count = 1
        // This test sets the count to 2 instead of adding one, so it has to run first; with all
        // three ids present the result is 2 + 1 + 1 = 4.
        if (data.size > 3 && data[3].categoryId == "-153") count = 2
        if (data.size > 2 && data[2].categoryId == "-154") count++
        if (data.size > 1 && data[1].categoryId == "-155") count++
        return count
    }

    /**
     * True when [position] is the item [offset] places from the end and its category is a trailing special one.
     */
    private fun isTrailingRow(position: Int, offset: Int): Boolean {
        // With itemCount 1 and offset 2 the index is -1; no position equals it, so the && stops
        // before data is read.
        return data.size > itemCount - offset && position == itemCount - offset &&
            data[itemCount - offset].categoryId == trailingCategoryId(offset)
    }

    /**
     * Category id of the item [pos] places from the end if it is "-158", "-159" or "-160", else "-1111".
     */
    private fun trailingCategoryId(pos: Int): String {
        val fallback = if (data.size <= itemCount - pos || data[itemCount - pos].categoryId != "-160") "-1111" else "-160"
        val withSecond = if (data.size > itemCount - pos && data[itemCount - pos].categoryId == "-159") "-159" else fallback
        return if (data.size > itemCount - pos && data[itemCount - pos].categoryId == "-158") "-158" else withSecond
    }

    companion object
}
