package issuelist

import android.view.ViewGroup
import app.holder.issue.MagazineItemHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * The issues found by a keyword search, one issue row each.
 */
class IssueSearchResultAdapter : IssueAdapter2() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return MagazineItemHolder.create(parent, activity)
    }
}
