/*
 * Shows a list of magazine issues for one category or planning slot, taken from the fragment's
 * arguments. The adapter factory reads the arguments into fields. onStart then checks a fixed
 * chain of conditions and picks one data source, and every source ends by passing its list to
 * replaceData on the main thread. Only the branch for categories with all category keys pages its
 * data. It reuses or fills the activity-scoped LatestIssuesViewModel, and scrolling loads further
 * pages, which are appended or replace the list depending on the view model's offset.
 */
package jp.co.valvilio.magazine.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.home.PlaningSlotRepository2
import app.home.RecommendationProvider
import issuelist.AllMagazineCategoryAdapter
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.mvvm.model.repository.MsTargetMagazineRepository
import jp.co.valvilio.magazine.mvvm.viewmodel.LatestIssuesViewModel
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.LoadMoreChecker
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllMagazineCategoryListFragment : BaseListFragment() {
    /**
     * Background scope for onStart's loading; each UI update is relaunched from it on
     * Dispatchers.Main.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private var categoryInfo: CategoryInfo? = null
    private var planingSlotModel: PlaningSlotModel? = null
    private var isUnderLatest = false
    private var slotId: String? = null
    private var slotPosition = 0

    private var latestIssuesViewModel: LatestIssuesViewModel? = null

    /**
     * When no slot model is passed, the slot fields keep false, null and 0, so onStart's slot
     * branch then depends on getSlotLabels containing null.
     */
    override fun createBaseViewAdapter(): CornerBackgroundAdapter<Issue> {
        val bundle = arguments
        if (bundle != null) {
            categoryInfo = bundle.getParcelable("index")
            planingSlotModel = bundle.getParcelable("planing_slot_model")
            if (planingSlotModel != null) {
                isUnderLatest = planingSlotModel!!.isUnderLatest
                slotId = planingSlotModel!!.slotId
                slotPosition = planingSlotModel!!.slotPosition
            }
        }

        // The adapter receives the slot model even when it is null.
        return AllMagazineCategoryAdapter().setParams(planingSlotModel)
    }

    /**
     * Returning null means this list has no empty-state view.
     */
    override fun setupEmptyStateView(rootView: View): View? = null

    override fun onListScrolled(linearLayoutManager: LinearLayoutManager) {
        // check whether to load more data
        if (categoryInfo?.hasAllCategoryKeys() == true) {
            // The lambda runs loadLatestIssues, which does nothing until onStart has set
            // latestIssuesViewModel.
            LoadMoreChecker.loadMoreIfNeeded(
                linearLayoutManager,
                latestIssuesViewModel,
                loadMoreProgressBar
            ) {
                loadLatestIssues()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordCategoryId()
    }

    override fun onStart() {
        super.onStart()
        scope.launch {

            // The first matching condition wins, so order matters: for example, category "003"
            // with isMsAvailable true takes MsTargetMagazineRepository's list and never reaches
            // RecommendationProvider.
            if (categoryInfo?.hasAllCategoryKeys() == true) {
                // Scoped to the activity, so issues already loaded are shared with other fragments
                // of the same activity.
                latestIssuesViewModel = ViewModelProvider(requireActivity())[LatestIssuesViewModel::class.java]
                // Issues the view model already holds are shown directly instead of reloading from
                // the first page.
                val isNotEmpty = latestIssuesViewModel?.latestIssues?.isNotEmpty() ?: false
                if (isNotEmpty) {
                    scope.launch(Dispatchers.Main) { applyIssues(latestIssuesViewModel?.latestIssues) }
                } else {
                    loadLatestIssues()
                }
            } else if (PlaningSlotRepository2.getSlotLabels(isUnderLatest)
                .contains(slotId)
            ) {
                // Two steps: load the issue ids for this slot position, then fetch those issues.
                // sortJsonOrder receives the id list together with the fetched issues. Null ids
                // leave the list unfilled.
                PlaningSlotRepository2.loadSlotIssueIds(
                    isUnderLatest,
                    slotPosition
                ) { issueIds, _, _ ->
                    issueIds?.let {
                        IssueProvider.getInstance().fetchIssuesByIds(it) { issues, _, _ ->
                            scope.launch(Dispatchers.Main) { applyIssues(Issue.sortJsonOrder(it, issues)) }
                        }
                    }
                }
            } else if ("-111" == categoryInfo?.categoryId) {
                // The result is shown as returned, with no extra sorting here.
                IssueProvider.getInstance().getSortedIssues { issueList, _, _ ->
                    scope.launch(Dispatchers.Main) { applyIssues(issueList) }
                }
            } else if ("003" == categoryInfo?.categoryId && LoginManager.getInstance().isMsAvailable) {
                scope.launch(Dispatchers.Main) { applyIssues(MsTargetMagazineRepository.getInstance().msTargetIssuesList) }
            } else if ("003" == categoryInfo?.categoryId) {
                RecommendationProvider.getInstance().loadIssues { issueList, _, _ ->
                    if (issueList != null) {
                        Issue.sortByPublicationDate(issueList)
                        scope.launch(Dispatchers.Main) { applyIssues(issueList) }
                    }
                }
            } else if ("004" == categoryInfo?.categoryId) {
                FavoriteTitleProvider.getInstance()
                    ?.loadFavorites { favoriteTitleList, _, _ ->
                        val issueList = favoriteTitleList?.map { it?.issue } ?: emptyList()
                        ReproHelper.ReproProfiles.sendFavoriteTitles(favoriteTitleList)
                        Issue.sortByPublicationDate(issueList)
                        scope.launch(Dispatchers.Main) { applyIssues(issueList) }
                    }
            } else {
                // If categoryId is null, nothing is loaded or shown.
                categoryInfo?.categoryId?.let { categoryId ->
                    IssueProvider.getInstance().getIssuesForCategory(
                        categoryId
                    ) { issueList, _, _ ->
                        Issue.sortByPublicationDate(issueList)
                        scope.launch(Dispatchers.Main) { applyIssues(issueList) }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_all_magazine_page

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun recordCategoryId() {
        // The condition holds only when planingSlotModel is null, because the second check is then
        // always true, so only plain category pages are tracked.
        if (planingSlotModel == null && planingSlotModel?.isPlaningSlot != true) {
            if (categoryInfo != null) {
                categoryInfo?.categoryId?.let { MagazineAnalytics.trackCategoryPageView(it) }
            }
        }
    }

    private fun applyIssues(issueList: List<Issue?>?) {
        // replaceData swaps in the whole list, while applyMoreIssues appends a further page.
        replaceData(issueList)
    }

    private fun applyMoreIssues(issueList: List<Issue?>?) {
        appendData(issueList)
    }

    private fun loadLatestIssues() {
        // Returns early when onStart has not yet set the view model, so early scroll callbacks are
        // ignored.
        val model = latestIssuesViewModel ?: return
        model.viewModelScope.launch(Dispatchers.Main) {

            val latestIssues = model.getLatestIssueWithLimit()

            // An offset of 0 marks the first page, which replaces the list; any later page is
            // appended.
            if (model.offSetValue == 0) {
                applyIssues(latestIssues)
            } else {
                applyMoreIssues(latestIssues)
            }

            // Runs after the page is shown, so the next request reads the updated paging state.
            model.updateDataAndReadyForNextPage(latestIssues)

        }
    }

}
