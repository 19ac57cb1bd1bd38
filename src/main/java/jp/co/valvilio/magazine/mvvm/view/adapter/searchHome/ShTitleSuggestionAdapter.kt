/*
 * Lists styled title suggestions through ShTitleSuggestionViewHolder and reports a tapped row as
 * plain text to an optional OnInputItemClickListener.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.searchHome

import android.text.SpannableString
import android.view.ViewGroup

import jp.co.valvilio.magazine.mvvm.view.viewHolder.search.ShTitleSuggestionViewHolder
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class ShTitleSuggestionAdapter : CornerBackgroundAdapter<SpannableString>() {

    private var listener: OnInputItemClickListener? = null

    override fun isDataEqual(lhs: SpannableString, rhs: SpannableString): Boolean {
        return lhs == rhs
    }

    override fun onBindViewHolder(holder: BaseIssueViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        val string = data[position]
        // toString drops the spans, so the listener gets only the characters. The string is
        // captured at bind time and the listener is looked up at click time; with a null listener
        // the tap is ignored.
        holder.itemView.setOnClickListener { listener?.onItemClick(string.toString()) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseIssueViewHolder<*> {
        return ShTitleSuggestionViewHolder.create(parent, activity)
    }

    fun setOnInputItemClickListener(listener: OnInputItemClickListener?) {
        this.listener = listener
    }
}
