/*
 * Shows a list of PageRankingInfo as PageRankingLargeViewHolder rows. The last position gets view
 * type -1, and every other position keeps the base adapter's type. onCreateViewHolder passes that
 * type on to PageRankingLargeViewHolder.create.
 */
package app.home.ui

import android.view.ViewGroup
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder
import app.api2.PageRankingLargeViewHolder

class PageRankingAdapter : CornerBackgroundAdapter<PageRankingInfo>() {
    // The last position gets its own view type.
    public override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) return -1
        return super.getItemViewType(position)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return PageRankingLargeViewHolder.create(parent, viewType, activity)
    }

    protected override fun isDataEqual(lhs: PageRankingInfo, rhs: PageRankingInfo): Boolean {
        return lhs == rhs
    }

    companion object
}
