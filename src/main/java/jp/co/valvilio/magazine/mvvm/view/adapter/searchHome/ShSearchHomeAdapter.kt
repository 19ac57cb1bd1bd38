/*
 * Builds the search home screen from a list of section codes. Each Int in the data is itself the
 * view type, and onCreateViewHolder maps 1, 2 and 3 to the my-search, trend-word and category
 * section holders.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

import android.view.ViewGroup

import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShCategoryParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShMySearchParentViewHolder
import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShTrendWordParentViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class ShSearchHomeAdapter : CornerBackgroundAdapter<Int>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseIssueViewHolder<*> {
        // Any other code, and any exception while a holder is created, falls back to the my-search
        // holder, so a bad code still yields a section.
        return try {
            when (viewType) {
                1 -> ShMySearchParentViewHolder.create(parent, activity)
                2 -> ShTrendWordParentViewHolder.create(parent, activity)
                3 -> ShCategoryParentViewHolder.create(parent, activity)
                else -> ShMySearchParentViewHolder.create(parent, activity)
            }
        } catch (ignore: Exception) {
            ShMySearchParentViewHolder.create(parent, activity)
        }
    }

    /**
     * With data [1, 3], row 0 uses the my-search holder and row 1 uses the category holder.
     */
    override fun getItemViewType(position: Int): Int = data[position]

    override fun isDataEqual(lhs: Int, rhs: Int) = lhs == rhs
}
