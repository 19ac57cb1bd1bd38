/*
 * Lists saved search entries through ShSuggestionViewHolder and reports row taps to an optional
 * OnItemClickListener.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

import android.view.ViewGroup

import jp.co.valvilio.magazine.model.MySearchInfo
import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShSuggestionViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class ShSuggestionAdapter : CornerBackgroundAdapter<MySearchInfo>() {

    private var listener: OnItemClickListener? = null

    override fun isDataEqual(lhs: MySearchInfo, rhs: MySearchInfo): Boolean {
        return lhs == rhs
    }

    override fun onBindViewHolder(holder: BaseIssueViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        val mySearchInfo = data[position]
        // The item is captured when the row is bound, but the listener is read when the row is
        // clicked. A listener set later therefore still works for rows already on screen, and with
        // no listener set a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(mySearchInfo) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseIssueViewHolder<*> {
        return ShSuggestionViewHolder.create(parent, activity)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
