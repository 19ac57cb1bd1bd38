/*
 * Shows one category's issues as a list of at most fifteen issue cells followed by a "more" cell,
 * and turns download payloads into progress, cancel and completion states on those cells.
 * getItemCount and getItemViewType together decide whether position 15 becomes the "more" cell,
 * and onCreateViewHolder builds the holder that matches each type. Partial rebinds go from the
 * payload-aware onBindViewHolder to bindPayloads in the companion, which is public and needs no
 * adapter instance.
 */
package jp.co.valvilio.magazine.fragment.home

import android.view.ViewGroup
import app.api2.CategoryHolder
import app.api2.PlaningSlotIssueHolder
import jp.co.valvilio.magazine.fragment.base.DownloadBannerFragment
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.holder.HomeViewHolder
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class HomeCategoryAdapter : CornerBackgroundAdapter<Issue> {

  /**
   * Category used to build both the "more" cell and each issue holder; it is fixed at
   * construction.
   */
  private val categoryInfo: CategoryInfo

  constructor(mCategoryInfo: CategoryInfo) : super() {
    this.categoryInfo = mCategoryInfo
  }

  /**
   * Two issues count as equal only when id, publication date and cover URL all match, so a new
   * cover or date under the same id makes them unequal.
   */
  override fun isDataEqual(lhs: Issue, rhs: Issue): Boolean {
    return lhs.id == rhs.id && lhs.publicationDate == rhs.publicationDate && lhs.coverImageUrl == rhs.coverImageUrl
  }

  /**
   * The "more" cell gets a CategoryHolder that is not flagged as the first row's last item; every
   * other position gets a PlaningSlotIssueHolder built with a new PlaningSlotModel that carries
   * this category and fixed default values.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseIssueViewHolder<*> {
    if (viewType == VIEW_TYPE_MORE) {
      return CategoryHolder.createHolder(parent, activity, categoryInfo, isFirstRowLastItem = false)
    }
    return PlaningSlotIssueHolder.create(parent,
        PlaningSlotModel(categoryInfo, false, false, 0, ""),
        activity)
  }

  override fun onBindViewHolder(
      holder: BaseIssueViewHolder<*>,
      position: Int,
      payloads: List<Any>
  ) {

    // An empty payload list, or the "more" cell, means a full rebind; otherwise each payload is a
    // partial update that touches only the progress display.
    if (payloads.isEmpty() || holder !is PlaningSlotIssueHolder) {
      onBindViewHolder(holder, position)
    } else {
      bindPayloads(holder, payloads)
    }
  }

  /**
   * Example: with 20 issues, position 15 is VIEW_TYPE_MORE and positions 0-14 are items; with
   * exactly 15 issues no position is "more", because the check is strictly greater.
   */
  override fun getItemViewType(position: Int): Int {
    if (super.getItemCount() > MAX_CATEGORY_COUNT && position == MAX_CATEGORY_COUNT) {
      return VIEW_TYPE_MORE
    }
    return VIEW_TYPE_ITEM
  }

  /**
   * super.getItemCount() is the full data size, so 20 issues show 16 cells (15 issues plus
   * "more"), while 15 or fewer show exactly as many cells as there are issues.
   */
  override fun getItemCount(): Int {
    return if (super.getItemCount() > MAX_CATEGORY_COUNT) MAX_CATEGORY_COUNT + 1 else super.getItemCount()
  }

  companion object {
    private const val VIEW_TYPE_ITEM = 1
    private const val VIEW_TYPE_MORE = 2
    private const val MAX_CATEGORY_COUNT = 15

    /**
     * Shows download payloads on an issue cell: the home rows' events and those that
     * DownloadBannerFragment sends to its grids' cells (issuelist.IssueAdapter2).
     */
    fun bindPayloads(holder: BaseIssueViewHolder<*>, payloads: List<Any>) {
      // Each payload is logged and then applied in list order, so a later payload for the same
      // cell overrides an earlier one.
      payloads.forEach {
        AppLogger.instance.log(it.toString())

        // OnProgressChangedPayload is turned into a ProgressEvent2 and passed back through this
        // method, so both event families share one progress path; payload types that are not
        // listed are ignored.
        when (it)
        {
          is DownloadBannerFragment.OnProgressChangedPayload -> bindPayloads(holder, listOf(HomeViewHolder.ProgressEvent2(it.progress)))
          is HomeViewHolder.ProgressEvent2 -> {
            // Callers pass issue cells only; the "more" cell is bound again whole.
            val planingSlotViewHolder = holder as PlaningSlotIssueHolder
            // The progress view is shown on every progress payload, not only on the first one, so
            // a cell hidden by an earlier cancel or error shows progress again.
            planingSlotViewHolder.showProgress()
            planingSlotViewHolder.updateProgress(it.progress)
          }
          is HomeViewHolder.CancelEvent, is HomeViewHolder.ExceptionEvent,
          is DownloadBannerFragment.OnCanceledPayload, is DownloadBannerFragment.OnExceptionOccurredPayload -> {

            (holder as PlaningSlotIssueHolder).hideProgress()
          }
          is HomeViewHolder.CompletedEvent, is DownloadBannerFragment.OnCompletedPayload -> {
            (holder as PlaningSlotIssueHolder).showCompleted()
          }
        }

      }
    }
  }
}
