/*
 * Lists page ranking entries through TrendingArticleChildViewHolder, showing at most twenty rows
 * with one view type. Binding with payloads is handed to updateItemDrawableBackground from the
 * base adapter.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter

import android.view.ViewGroup

import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.mvvm.view.viewHolder.TrendingArticleChildViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class TradingArticleChildAdapter : CornerBackgroundAdapter<PageRankingInfo>() {

    /**
     * Relies on PageRankingInfo's own equals.
     */
    override fun isDataEqual(lhs: PageRankingInfo, rhs: PageRankingInfo) = lhs == rhs

    override fun onBindViewHolder(
        holder: BaseIssueViewHolder<*>,
        position: Int,
        payloads: List<Any>
    ) {
        updateItemDrawableBackground(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return TrendingArticleChildViewHolder.create(parent, activity)
    }

    /**
     * Every row shares the single view type 1, so one kind of holder is reused for all of them.
     */
    override fun getItemViewType(position: Int) = 1

    override fun getItemCount(): Int {
        // With 25 entries loaded this shows 20 rows; with 7 loaded it shows 7.
        val maxItem = 20
        val itemsCount = super.getItemCount()
        return if (itemsCount >= maxItem) maxItem else itemsCount
    }
}
