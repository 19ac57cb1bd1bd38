/*
 * Lists Issue items, building every row as a MagazineItemHolder bound to the adapter's activity.
 */
package issuelist

import android.view.ViewGroup
import app.holder.issue.MagazineItemHolder
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Adapter implementation for listing [Issue]s.
 */
class IssueAdapter : CornerBackgroundAdapter<Issue>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return MagazineItemHolder.create(parent, activity)
    }

    /**
     * Compares only ids, so an issue whose other fields changed but whose id stayed the same still
     * counts as equal data.
     */
    override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
        return lhs.id == rhs.id
    }

}
