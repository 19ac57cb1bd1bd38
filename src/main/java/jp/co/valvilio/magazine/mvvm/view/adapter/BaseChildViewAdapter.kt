/*
 * Adapter for one home content section that shows at most twenty issues plus one extra slot for a
 * show-all view. getItemCount caps the count at twenty-one. getItemViewType marks only the
 * twenty-first position as LAST_ITEM_WITH_SHOW_ALL, and onCreateViewHolder turns that into the
 * last-item holder; every other position gets the other-item holder. Binding only calls the
 * inherited updateItemDrawableBackground.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter

import android.view.ViewGroup
import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.view.viewHolder.BaseChildViewHolderLastItem
import jp.co.valvilio.magazine.mvvm.view.viewHolder.BaseChildViewHolderOtherItem
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class BaseChildViewAdapter(val homeContentModel: HomeContentModel) :
    CornerBackgroundAdapter<Issue>() {
    companion object {
        const val LAST_ITEM_WITH_SHOW_ALL = 2
        const val OTHER_ITEMS = 1

        const val TOTAL_ITEMS = 20
        const val TOTAL_ITEMS_WITH_DISPLAY_ALL = 21
    }

    override fun getItemViewType(position: Int): Int {
        // Display last view for showAll function
        val isAddItemForLastItem = position + 1 == TOTAL_ITEMS_WITH_DISPLAY_ALL
        return if (isAddItemForLastItem) LAST_ITEM_WITH_SHOW_ALL else OTHER_ITEMS
    }

    override fun getItemCount(): Int {
        var childItemCount = super.getItemCount()
        if (childItemCount >= TOTAL_ITEMS) {
            // With exactly twenty issues, the first issue is appended to data as filler so that
            // position 20 has an element. Above twenty nothing is added, and the count is simply
            // capped at 21.
            if (childItemCount == TOTAL_ITEMS) {
                data.add(data[0])
            }
            childItemCount = TOTAL_ITEMS_WITH_DISPLAY_ALL
        }
        return childItemCount
    }

    /**
     * Two issues count as the same item only when their id, publication date and cover image URL
     * all match.
     */
    override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
        return lhs.id == rhs.id &&
                lhs.publicationDate == rhs.publicationDate &&
                lhs.coverImageUrl == rhs.coverImageUrl
    }

    override fun onBindViewHolder(
        holder: BaseIssueViewHolder<*>,
        position: Int,
        payloads: List<Any>
    ) {
        updateItemDrawableBackground(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return when (viewType) {
            OTHER_ITEMS -> BaseChildViewHolderOtherItem.create(parent, activity, homeContentModel)
            else -> BaseChildViewHolderLastItem.create(parent, activity, homeContentModel)
        }
    }
}
