/*
 * Lists articles with B2bHomeItemHolder rows, giving the last position its own view type.
 */
package issuelist

import android.view.ViewGroup
import app.holder.issue.B2bHomeItemHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Adapter implementation for listing articles.
 */
class ArticleListAdapter : IssueAdapter2() {
    /**
     * With five items, position 4 gets -1 and positions 0–3 keep the superclass type; that value
     * reaches create as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemCount - 1 == position) {
            -0x1
        } else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return B2bHomeItemHolder.create(parent, activity, viewType)
    }

    companion object
}
