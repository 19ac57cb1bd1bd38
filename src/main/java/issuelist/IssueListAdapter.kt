/*
 * Lists issues as HomeCategoryItemHolder rows, handing each view type to the holder factory.
 */
package issuelist

import android.view.ViewGroup
import app.holder.issue.HomeCategoryItemHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class IssueListAdapter : IssueAdapter2() {
    /**
     * With three items, position 2 gets -1; positions 0–1 use the superclass type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemCount - 1 == position) {
            -0x1
        } else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return HomeCategoryItemHolder.create(viewType, parent, activity)
    }

    companion object
}
