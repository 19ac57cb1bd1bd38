/*
 * Binds a CategoryInfo into a planning-slot row: a header with the category name and a "show all"
 * button, above a horizontal list of issues. Each bind builds a PlaningSlotModel and a new
 * PlaningSlotCategoryAdapter. It asks the view model, when it is a PlaningSlotViewModel, to load
 * data, and observes its liveData against the activity's lifecycle. When data arrives, the
 * observer takes the map for isUnderLatest, then the id list at the slot position, and fetches
 * those issues. It then passes them through Issue.sortJsonOrder into the adapter. Each bind swaps
 * the previous observer for a new one, so only the latest bound category feeds the list.
 */
package app.api2

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.home.PlaningSlotCategoryAdapter
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PlaningSlotViewModel
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.Navigator
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

/**
 * viewType is used only to detect the last row, and viewModel is used only when it is a
 * PlaningSlotViewModel.
 */
class PlanningSlotViewHolder private constructor(
    viewType: Int,
    itemView: View,
    private val isUnderLatest: Boolean,
    activity: FragmentActivity,
    private var viewModel: ViewModel?
) : BaseIssueViewHolder<CategoryInfo>(
        itemView, activity, R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {

    /**
     * Rebuilt on every bind, so the horizontal list never keeps issues from the previously bound
     * category.
     */
    private var categoryAdapter: PlaningSlotCategoryAdapter? = null
    /**
     * Holds the observer from the last bind so the next bind can detach it before attaching its
     * own.
     */
    private var issuesObserver: Observer<Map<Boolean, Map<Int, List<String>>>>? = null

    // View type -8 marks the last row
    private val isLastRow: Boolean = (viewType == -8)
    private val scrollView: View
    private val backNumberTitleView: View
    private val backNumberView: View

    /**
     * The three container views come from the inflated parent layout; the header and list views
     * are looked up inside them later.
     */
    init {
        scrollView = itemView.findViewById(R.id.scroll_view)
        backNumberTitleView = itemView.findViewById(R.id.new_back_number_title)
        backNumberView = itemView.findViewById(R.id.new_back_number_view)
    }

    /**
     * Padding is added only when both conditions hold: a viewType of -8 with isUnderLatest false
     * adds it, and any other combination leaves the padding as it is.
     */
    private fun setupBottomPaddingOnLastRecyclerView() {
        if (!this.isUnderLatest && this.isLastRow) {
            val bottomOffSet =
                activity.resources.getDimensionPixelSize(R.dimen.home_page_last_recycler_view_bottom_padding)
            scrollView.setPadding(0, 0, 0, bottomOffSet)
        }
    }

    /**
     * This row type maps no category to a single issue, so every call returns null.
     */
    override fun toIssue(newLayoutHomeModel: CategoryInfo): Issue? {
        return null
    }

    override fun clearOriginalView() {

    }

    override fun onTapCoverView(readingHistory: CategoryInfo) {
        val tapEvent = ReproHelper.TapIssueEvent.TAP_ISSUE_VIA_READING_HISTORY
        val issue = toIssue(readingHistory)
        ReproHelper.trackTapIssue(tapEvent, issue!!.title)
    }

    override fun onTapDescription(readingHistory: CategoryInfo) {
        val tapDescription = ReproHelper.TapDescriptionEvent.TAP_DESCRIPTION_VIA_READING_HISTORY
        val issue = toIssue(readingHistory)
        ReproHelper.trackTapDescription(tapDescription, issue!!.title)
    }

    /**
     * The model gets the fixed flag true plus isUnderLatest, the slot position and the category
     * id; the same instance feeds the adapter and the "show all" navigation.
     */
    override fun setupOriginalView(categoryInfo: CategoryInfo) {
        val planingSlotModel = PlaningSlotModel(
            categoryInfo,
            true,
            isUnderLatest,
            categoryInfo.planningSlotPos,
            categoryInfo.categoryId)

        setupBottomPaddingOnLastRecyclerView()
        categoryAdapter = PlaningSlotCategoryAdapter(categoryInfo, planingSlotModel)

        (backNumberTitleView.findViewById<View>(R.id.new_home_category_name) as TextView).text =
            categoryInfo.categoryName
        (backNumberTitleView.findViewById<View>(R.id.new_home_show_all_text) as Button)
            .setOnClickListener { Navigator.getInstance().openAllMagazinesForSlot(activity, planingSlotModel) }

        (viewModel as? PlaningSlotViewModel)?.getData()
        // Set before observing so the adapter already has its activity when the first data is
        // delivered.
        categoryAdapter?.setActivity(activity)

        // The observer is tied to the activity lifecycle, and each bind replaces the observer added
        // by the previous bind.
        observeIssues(categoryAdapter!!, categoryInfo)

        // A horizontal, non-reversed layout manager and the new adapter are attached on every
        // bind, replacing those of the previous category.
        val recyclerView =
            backNumberView
                .findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager =
                LinearLayoutManager(backNumberView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = categoryAdapter
    }

    /**
     * Uses the adapter and category passed in rather than the fields, so each observer stays bound
     * to the category of its own bind.
     */
    private fun observeIssues(
        newHomeCategoryAdapter: PlaningSlotCategoryAdapter,
        categoryInfo: CategoryInfo
    ) {

        // Detaching the previous observer stops an earlier bind from pushing another category's
        // issues into this recycled row.
        issuesObserver?.let { (viewModel as? PlaningSlotViewModel)?.liveData?.removeObserver(it) }
        // For example, with data {false: {3: [a, b]}}, isUnderLatest false and planningSlotPos 3,
        // ids a and b are fetched; a missing key at either level fetches nothing.
        val observer = Observer<Map<Boolean, Map<Int, List<String>>>> { data ->
            data[isUnderLatest]?.get(categoryInfo.planningSlotPos)?.let { issueIds ->
                IssueProvider.getInstance().fetchIssuesByIds(issueIds) { issues, _, _ ->
                    newHomeCategoryAdapter.setData(Issue.sortJsonOrder(issueIds, issues))
                }
            }
        }
        // Stored before observe, because LiveData may call the observer at once if it already
        // holds a value.
        issuesObserver = observer
        (viewModel as? PlaningSlotViewModel)?.liveData?.observe(activity, observer)
    }

    /**
     * Always returns true for this row type.
     */
    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun initializeIcon(readingHistory: CategoryInfo) {
    }

    companion object {
        fun create(
            parent: ViewGroup,
            viewType: Int,
            isUnderLatest: Boolean,
            activity: FragmentActivity,
            viewModel: ViewModel?
        ): BaseIssueViewHolder<*> {
            // viewType comes first in the constructor; the row inflates the shared base parent
            // layout.
            return PlanningSlotViewHolder(
                viewType,
                getItemView(parent, R.layout.mvvm_it_base_parent), isUnderLatest, activity, viewModel
            )
        }
    }

}
