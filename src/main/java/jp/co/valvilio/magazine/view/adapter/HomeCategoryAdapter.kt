/*
 * An adapter whose position 0 always gets view type -1 and a HomeFirstRowViewHolder. Every other
 * position takes the base adapter's view type and a HomeViewHolder built for that type.
 */
package jp.co.valvilio.magazine.view.adapter

import android.view.ViewGroup
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.HomeFirstRowViewHolder
import jp.co.valvilio.magazine.view.holder.HomeViewHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The new home's category rows: the first row (all categories) on top, then one row of issues per category.
 */
class HomeCategoryAdapter : CornerBackgroundAdapter<CategoryInfo>() {
    public override fun getItemViewType(position: Int): Int {
        return if (position == 0) -1 else super.getItemViewType(position)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        // The first row is told apart only by -1, so a base view type of -1 would also get the
        // first-row holder.
        return if (viewType == -1) HomeFirstRowViewHolder.createViewHolder(parent, activity)
        else HomeViewHolder.createViewHolder(parent, viewType, activity)
    }

    /**
     * Rows count as the same data when their category ids match, whatever else in them changed.
     */
    protected override fun isDataEqual(lhs: CategoryInfo, rhs: CategoryInfo): Boolean {
        return lhs.categoryId == rhs.categoryId
    }
}
