/*
 * Recycler adapter over Issue items that shows at most sixteen rows. It shows up to fifteen issue
 * rows. When there are more than fifteen issues, a category cell at position 15 stands in for the
 * rest. Issue rows use IssueViewHolder, and the category cell uses CategoryViewHolder with the
 * adapter's CategoryInfo. Download progress reaches issue rows as bind payloads, so a row can
 * update without a full rebind.
 */
package jp.co.valvilio.magazine.fragment.newhome

import android.view.ViewGroup

import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.view.adapter.base.BaseRecyclerAdapter
import jp.co.valvilio.magazine.view.holder.CategoryViewHolder
import jp.co.valvilio.magazine.view.holder.IssueViewHolder
import jp.co.valvilio.magazine.view.holder.NewHomeViewHolder
import jp.co.valvilio.magazine.view.holder.base.BaseViewHolder

class NewHomeCategoryAdapter(private val mCategoryInfo: CategoryInfo) : BaseRecyclerAdapter<Issue>() {

    private var listener: Listener? = null

    /**
     * The listener to interact with category adapter.
     */
    interface Listener

    /**
     * With 20 issues, positions 0 to 14 are issues and position 15 is the category cell. With 15
     * or fewer issues, every position is an issue.
     */
    override fun getItemViewType(position: Int): Int =
            if (super.getItemCount() > NewHomeCategoryAdapter.MAX_CATEGORY_POSITION && position == NewHomeCategoryAdapter.MAX_CATEGORY_POSITION)
                NewHomeCategoryAdapter.VIEW_TYPE_CATEGORY
            else
                NewHomeCategoryAdapter.VIEW_TYPE_ISSUE

    /**
     * Create view holder given parent [ViewGroup] and [viewType].
     *
     * @param parent the parent layout, not null
     * @param viewType the view type
     * @return the view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): BaseViewHolder<*> {
        // The casts are unchecked; both holders are treated as BaseViewHolder<Issue> so that one
        // type is returned.
        val viewHolder: BaseViewHolder<Issue> = if (viewType == NewHomeCategoryAdapter.VIEW_TYPE_CATEGORY) {
            CategoryViewHolder.create(parent, activity, listener, mCategoryInfo) as BaseViewHolder<Issue>
        }
        else {
            IssueViewHolder.create(parent, activity, listener) as BaseViewHolder<Issue>
        }

        return viewHolder
    }

    /**
     * Two issues count as the same row only when id, publication date and cover URL all match, so
     * a changed cover is seen as a different item.
     */
    override fun areItemsTheSame(lhs: Issue,
                                 rhs: Issue): Boolean = lhs.id == rhs.id && lhs.publicationDate == rhs.publicationDate && lhs.coverImageUrl == rhs.coverImageUrl

    override fun onBindViewHolder(holder: BaseViewHolder<*>,
                                  position: Int,
                                  payloads: MutableList<Any>) {
        // With no payload, or with a category holder, the position gets a full bind.
        if (payloads.isEmpty() || holder !is IssueViewHolder) {
            onBindViewHolder(holder, position)
        }
        else {
            // Payloads are applied in order, and any type not handled below is only logged.
            for (payload in payloads) {
                AppLogger.debug(payload.toString())
                // Payloads apply only to an issue holder; the category cell gets a full rebind
                // instead.
                if (payload is NewHomeViewHolder.ProgressEvent) {
                    (holder as IssueViewHolder).let {
                        it.showProgress()
                        it.setProgress((payload as NewHomeViewHolder.ProgressEvent).progress)
                    }
                }
                else if (payload is NewHomeViewHolder.CanceledEvent || payload is NewHomeViewHolder.ExceptionEvent) {
                    (holder as IssueViewHolder).let {
                        it.resetProgress()
                    }
                }
                else if (payload is NewHomeViewHolder.CompletedEvent) {
                    (holder as IssueViewHolder).let {
                        it.onDownloadCompleted()
                    }
                }
            }
        }
    }

    /**
     * Example: 40 issues give 16 rows. 16 issues also give 16 rows, with the sixteenth issue
     * replaced by the category cell.
     */
    override fun getItemCount(): Int  = if(super.getItemCount() > NewHomeCategoryAdapter.MAX_CATEGORY_POSITION)
                                            NewHomeCategoryAdapter.MAX_CATEGORY_POSITION + 1
                                        else
                                            super.getItemCount()

    companion object {

        // Index of the category cell, and so also the number of issue rows shown before it.
        private var MAX_CATEGORY_POSITION = 15
        private var VIEW_TYPE_ISSUE = 1
        private var VIEW_TYPE_CATEGORY = 2
    }
}
