/*
 * Lists categories through ShCategoryChildViewHolder and leaves binding and counting to the base
 * adapter.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

import android.view.ViewGroup

import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShCategoryChildViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class ShCategoryChildAdapter : CornerBackgroundAdapter<Category>() {

    /**
     * Uses Category's own equals, so how that class defines equality decides which items count as
     * the same.
     */
    override fun isDataEqual(lhs: Category, rhs: Category): Boolean {
        return lhs == rhs
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseIssueViewHolder<*> {
        return ShCategoryChildViewHolder.create(parent, activity)
    }
}
