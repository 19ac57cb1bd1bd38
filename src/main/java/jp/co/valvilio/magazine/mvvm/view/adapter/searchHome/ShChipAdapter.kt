/*
 * Shows chip items of any type through ShChipViewHolder, with binding and counting left to the
 * base adapter. Equality is plain equals, so values of different types can sit in the same data
 * list.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

import android.view.ViewGroup

import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShChipViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class ShChipAdapter : CornerBackgroundAdapter<Any>() {
    override fun isDataEqual(lhs: Any, rhs: Any): Boolean =
        lhs == rhs

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return ShChipViewHolder.create(parent, activity)
    }
}
