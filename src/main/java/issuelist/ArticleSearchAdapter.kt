/*
 * Shows article search results, building every row with ArticleSearchHolder and the adapter's
 * activity, whatever the view type.
 */
package issuelist

import android.view.ViewGroup
import app.api2.ArticleSearchHolder
import jp.co.valvilio.magazine.model.ArticleSearchInfo
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Adapter implementation for searching articles
 */
class ArticleSearchAdapter : CornerBackgroundAdapter<ArticleSearchInfo>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return ArticleSearchHolder.create(parent, activity)
    }

    /**
     * Two results count as the same data only when equals on ArticleSearchInfo says so.
     */
    override fun isDataEqual(lhs: ArticleSearchInfo, rhs: ArticleSearchInfo): Boolean {
        return lhs == rhs
    }

}
