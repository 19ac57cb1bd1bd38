/*
 * Shows page-ranking entries as TrendingArticleChildViewHolder cells, with one view type and no
 * item cap. isDataEqual delegates to PageRankingInfo.equals, so the comparison follows whatever
 * that class's equals defines.
 */
package jp.co.valvilio.magazine.fragment.home

import android.view.ViewGroup
import jp.co.valvilio.magazine.mvvm.view.viewHolder.TrendingArticleChildViewHolder
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class HomePageRankingCategoryAdapter : CornerBackgroundAdapter<PageRankingInfo>() {

  interface Listener {

  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
    return TrendingArticleChildViewHolder.create(parent, activity)
  }

  override fun isDataEqual(lhs: PageRankingInfo, rhs: PageRankingInfo): Boolean {
    return lhs.equals(rhs)
  }

}
