/*
 * Fills the first home row with issues, using NewHomeGridFirstViewHolder cells, up to fifteen of
 * them followed by a "more" cell created as the first row's last item. The counting and view-type
 * rules match the other category adapters. Payloads carrying HomeFirstRowViewHolder events update
 * download progress directly in onBindViewHolder rather than through a shared helper.
 */
package jp.co.valvilio.magazine.fragment.home

import android.view.ViewGroup
import app.api2.CategoryHolder
import app.api2.NewHomeGridFirstViewHolder
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.HomeFirstRowViewHolder
import jp.co.valvilio.magazine.view.holder.HomeViewHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * Adapter for the Category List
 *
 */
class HomeFirstRowCategoryAdapter : CornerBackgroundAdapter<Issue> {

  /**
   * Passed only to the "more" cell; the issue holders are created without it.
   */
  private val categoryInfo: CategoryInfo

  constructor(categoryInfo: CategoryInfo) : super() {
    this.categoryInfo = categoryInfo
  }

  override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
    return lhs.id == rhs.id && lhs.publicationDate == rhs.publicationDate && lhs.coverImageUrl == rhs.coverImageUrl
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<Issue> {
    var viewHolder: BaseIssueViewHolder<Issue>
    if (viewType == VIEW_TYPE_MORE) {
      // Display more button
      viewHolder = CategoryHolder.createHolder(parent, activity, categoryInfo, isFirstRowLastItem = true)
    }
    else {
      // Display issue
      viewHolder = NewHomeGridFirstViewHolder.create(parent, activity)
    }

    return viewHolder
  }

  override fun onBindViewHolder(
      holder: BaseIssueViewHolder<*>,
      position: Int,
      payloads: List<Any>
  ) {
    // With no payloads, or on the "more" cell, the row is bound in full; payloads only refresh the
    // download progress on an existing issue cell.
    if (payloads.isEmpty() || holder !is NewHomeGridFirstViewHolder) {
      onBindViewHolder(holder, position)
    } else {
      // Payloads are logged and applied in order. HomeViewHolder.ExceptionEvent is accepted
      // alongside this row's own cancel event, and any other payload falls into the empty else
      // branch and changes nothing.
      payloads.forEach {
        AppLogger.instance.log(it.toString())

        when (it)
        {
          is HomeFirstRowViewHolder.ProgressChanged -> {
            holder.showProgress()
            holder.updateProgress(it.progress)
          }
          is HomeFirstRowViewHolder.CanceledEvent, is HomeViewHolder.ExceptionEvent -> {
            holder.hideProgress()
          }
          is HomeFirstRowViewHolder.CompletedEvent -> {
            holder.showCompleted()
          }
          else -> {

          }
        }

      }
    }
  }

  /**
   * Example: 16 issues give issue cells at positions 0-14 and "more" at 15, so the issue at index
   * 15 is not shown; 15 issues give no "more" cell.
   */
  override fun getItemViewType(position: Int): Int {
    if (super.getItemCount() > MAX_CATEGORY_COUNT && position == MAX_CATEGORY_COUNT) {
      return VIEW_TYPE_MORE
    }
    return VIEW_TYPE_ITEM
  }

  /**
   * Caps the cell count at 16 only when there are more than 15 issues; otherwise every issue gets
   * a cell.
   */
  override fun getItemCount(): Int {
    return if (super.getItemCount() > MAX_CATEGORY_COUNT) MAX_CATEGORY_COUNT + 1 else super.getItemCount()
  }

  companion object {
    private const val VIEW_TYPE_ITEM = 1
    private const val VIEW_TYPE_MORE = 2
    private const val MAX_CATEGORY_COUNT = 15
  }
}
