/*
 * Shows a category's issues with the same cap as HomeCategoryAdapter: fifteen issue cells plus a
 * "more" cell once there are more than fifteen issues. Issue holders receive the PlaningSlotModel
 * given to the constructor rather than a default one. The payload-aware bind is not overridden
 * here, so partial updates behave as CornerBackgroundAdapter defines.
 */
package jp.co.valvilio.magazine.fragment.home

import android.view.ViewGroup
import app.api2.CategoryHolder
import app.api2.PlaningSlotIssueHolder
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class PlaningSlotCategoryAdapter : CornerBackgroundAdapter<Issue> {
  private val categoryInfo: CategoryInfo
  /**
   * This same instance is passed to every issue holder the adapter creates.
   */
  private val planingSlotModel: PlaningSlotModel

  constructor(mCategoryInfo: CategoryInfo, planingSlotModel: PlaningSlotModel) : super() {
    this.categoryInfo = mCategoryInfo
    this.planingSlotModel = planingSlotModel
  }

  /**
   * Issues differ when any of id, publication date or cover URL differs.
   */
  override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
    return lhs.id == rhs.id && lhs.publicationDate == rhs.publicationDate && lhs.coverImageUrl == rhs.coverImageUrl
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
    if (viewType == VIEW_TYPE_MORE) {
      return CategoryHolder.createHolder(parent, activity, categoryInfo, isFirstRowLastItem = false)
    }
    return PlaningSlotIssueHolder.create(parent,
        planingSlotModel,
        activity)
  }

  /**
   * Example: with 18 issues, position 15 is the "more" cell and positions 16-17 do not exist,
   * because getItemCount returns 16.
   */
  override fun getItemViewType(position: Int): Int {
    if (super.getItemCount() > MAX_CATEGORY_COUNT && position == MAX_CATEGORY_COUNT) {
      return VIEW_TYPE_MORE
    }
    return VIEW_TYPE_ITEM
  }

  /**
   * Returns at most 16; e.g. 10 issues give 10 cells, and 40 issues give 15 issue cells plus
   * "more".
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
