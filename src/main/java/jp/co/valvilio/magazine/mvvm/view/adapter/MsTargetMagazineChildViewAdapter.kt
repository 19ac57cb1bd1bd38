/*
 * Shows a list of magazine issues capped at sixteen rows, each built by
 * MsTargetMagazineChildViewHolderItem with the shared HomeContentModel. Binding with payloads goes
 * through updateItemDrawableBackground, which skips partial updates and otherwise falls back to
 * the base adapter's full bind.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter

import android.view.ViewGroup

import jp.co.valvilio.magazine.model.HomeContentModel
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.mvvm.view.viewHolder.MsTargetMagazineChildViewHolderItem
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

open class MsTargetMagazineChildViewAdapter(
    private val homeContentModel: HomeContentModel
) : CornerBackgroundAdapter<Issue>() {

    /**
     * This calls super.onBindViewHolder, the base class version, so it never loops back into this
     * class's override. A non-empty payload list means a partial change, so it returns without
     * rebinding.
     */
    override fun updateItemDrawableBackground(
        holder: BaseIssueViewHolder<*>,
        position: Int,
        payloads: List<Any>
    ) {
        if (payloads.isNotEmpty()) return
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Only id, publication date and cover URL are compared, so issues that differ in any other
     * field count as equal.
     */
    override fun isDataEqual(lhs: Issue, rhs: Issue) =
        lhs.id == rhs.id &&
                lhs.publicationDate == rhs.publicationDate &&
                lhs.coverImageUrl == rhs.coverImageUrl

    override fun onBindViewHolder(holder: BaseIssueViewHolder<*>, position: Int, payloads: List<Any>) {
        updateItemDrawableBackground(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
        return MsTargetMagazineChildViewHolderItem.create(parent, this.activity, homeContentModel)
    }

    /**
     * With 20 issues loaded this returns 16; with 5 loaded it returns 5.
     */
    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        if (itemCount >= TOTAL_ITEMS) return TOTAL_ITEMS
        return itemCount
    }

    override fun getItemViewType(position: Int) = OTHER_ITEMS

    companion object {
        const val OTHER_ITEMS = 1
        const val TOTAL_ITEMS = 16
    }
}
