/*
 * Shows a grid of magazine issues for one category or planning slot, and picks where the data
 * comes from by reading the fragment arguments. createBaseViewAdapter copies those arguments into
 * fields that onStart and trackCategoryView read later, so it has to run before them for those
 * fields to be set. onStart chooses one source on an IO coroutine: a planning slot's issue ids, a
 * special category id, a plain category, or paged latest issues. The latest issues live in an
 * activity-scoped LatestIssuesViewModel. Every result reaches replaceData on the main dispatcher,
 * and scrolling loads more latest-issue pages through fetchLatestIssues.
 */
package jp.co.valvilio.magazine.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.home.PlaningSlotRepository2
import app.home.RecommendationProvider

import jp.co.valvilio.magazine.fragment.base.HomeGridFragment
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.PlaningSlotModel
import jp.co.valvilio.magazine.mvvm.viewmodel.LatestIssuesViewModel
import jp.co.valvilio.magazine.mvvm.model.repository.MsTargetMagazineRepository
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.provider.ralvavan.FavoriteTitleProvider
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.LoadMoreChecker
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import issuelist.NotificationCleaner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllMagazineCategoryGridFragment : HomeGridFragment() {
    /**
     * Background scope for choosing the source in onStart; each UI update inside it switches to
     * Dispatchers.Main.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private var categoryInfo: CategoryInfo? = null
    /**
     * Set only in onStart's latest-issues branch and null otherwise, which makes fetchLatestIssues
     * do nothing.
     */
    private var latestIssuesViewModel: LatestIssuesViewModel? = null
    /**
     * Copied from the planning slot model together with slotPosition and underLatest; all three
     * keep their defaults when no model was passed.
     */
    private var slotId: String? = null
    private var slotPosition: Int = 0
    private var planingSlotModel: PlaningSlotModel? = null
    private var underLatest: Boolean = false

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<Issue> {
        val arguments = arguments
        // Without arguments every field keeps its default and the adapter is built with
        // msTargetMagazine set to false.
        val msTargetMagazine = if (arguments != null) {
            categoryInfo = arguments.getParcelable("index")
            val slotModel: PlaningSlotModel? = arguments.getParcelable("planing_slot_model")
            planingSlotModel = slotModel
            if (slotModel != null) {
                underLatest = slotModel.isUnderLatest
                slotId = slotModel.slotId
                slotPosition = slotModel.slotPosition
            }
            arguments.getBoolean("ms_target_magazine")
        } else {
            false
        }
        // categoryInfo and planingSlotModel may still be null here and are passed as they are.
        return NotificationCleaner(msTargetMagazine).withCategory(categoryInfo, planingSlotModel)
    }

    /**
     * Returning null gives the grid no empty-state view.
     */
    override fun setupEmptyStateView(rootView: View?): View? {
        return null
    }

    override fun onListScrolled(linearLayoutManager: LinearLayoutManager) {
        // Paging only applies in the latest-issues mode, the same condition under which onStart
        // creates the view model.
        categoryInfo?.takeIf { it.hasAllCategoryKeys() }?.let {
            LoadMoreChecker.loadMoreIfNeeded(linearLayoutManager, latestIssuesViewModel, loadMoreProgressBar) {
                fetchLatestIssues()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        scope.launch {
            val info = categoryInfo
            // A null category also takes this branch, so a fragment opened with only a planning
            // slot model is served here.
            if (info == null || !info.hasAllCategoryKeys()) {
                // The slot check comes before every category check, so a known slot label wins
                // over any category id.
                val isAlreadyExist = PlaningSlotRepository2.getSlotLabels(underLatest).contains(slotId)
                when {
                    isAlreadyExist ->
                        PlaningSlotRepository2.loadSlotIssueIds(underLatest, slotPosition) { issueIds, loadStatus, remException ->
                            if (issueIds != null) {
                                // Issues fetched by id are put back into the order of issueIds by
                                // sortJsonOrder before they are shown.
                                IssueProvider.getInstance().fetchIssuesByIds(issueIds) { issues, issuesLoadStatus, issuesException ->
                                    scope.launch(Dispatchers.Main) {
                                        replaceData(Issue.sortJsonOrder(issueIds, issues))
                                    }
                                }
                            }
                        }
                    "-111" == info?.categoryId -> {
                        // For the category id "-111", the provider's sorted list is shown as it
                        // arrives.
                        IssueProvider.getInstance()
                            .getSortedIssues { issueList, loadStatus, remException ->
                                scope.launch(Dispatchers.Main) {
                                    replaceData(issueList)
                                }
                            }
                    }
                    "003" == info?.categoryId &&
                            LoginManager.getInstance().isLoggedIn() ->
                        scope.launch(Dispatchers.Main) {
                            // A logged-in user in category "003" gets the repository's stored list
                            // directly. Branch order matters here, because the next branch matches
                            // "003" for every other user.
                            replaceData(MsTargetMagazineRepository.getInstance().msTargetIssuesList)
                        }

                    "003" == info?.categoryId ->
                        RecommendationProvider.getInstance()
                            .loadIssues { issueList, loadStatus, remException ->
                                issueList?.let {
                                    // The list is sorted before the switch to Main, so the UI
                                    // thread only swaps the list in.
                                    Issue.sortByPublicationDate(it)
                                    scope.launch(Dispatchers.Main) {
                                        replaceData(it)
                                    }
                                }
                            }
                    "004" == info?.categoryId ->
                        FavoriteTitleProvider.getInstance()?.loadFavorites { favoriteTitleList, loadStatus, remException ->
                            val issueList = favoriteTitleList?.map { it?.issue }?.toList() ?: emptyList()
                            ReproHelper.ReproProfiles.sendFavoriteTitles(favoriteTitleList)
                            Issue.sortByPublicationDate(issueList)
                            scope.launch(Dispatchers.Main) {
                                replaceData(issueList)
                            }
                        }
                    // Any other category id loads that category's issues; with neither a known
                    // slot nor a category id, nothing is loaded.
                    info?.categoryId != null -> {
                        IssueProvider.getInstance().getIssuesForCategory(info?.categoryId!!) { issueList, loadStatus, remException ->
                            Issue.sortByPublicationDate(issueList)
                            scope.launch(Dispatchers.Main) {
                                replaceData(issueList)
                            }
                        }
                    }
                }
            } else {
                // Because the view model is scoped to the activity, issues that were already
                // loaded are reused instead of fetched again.
                latestIssuesViewModel = ViewModelProvider(requireActivity()).get(LatestIssuesViewModel::class.java)
                if (latestIssuesViewModel?.latestIssues?.isNotEmpty() == true) {
                    scope.launch(Dispatchers.Main) {
                        replaceData(latestIssuesViewModel?.latestIssues)
                    }
                } else {
                    fetchLatestIssues()
                }
            }
        }
    }

    private fun fetchLatestIssues() {
        latestIssuesViewModel?.let { latestIssuesViewModel ->
            latestIssuesViewModel.viewModelScope.launch(Dispatchers.Main) {
                latestIssuesViewModel.run {
                    val issueList = getLatestIssueWithLimit()
                    // The first page replaces the list, later pages are appended
                    if (offSetValue == 0) {
                        replaceData(issueList)
                    } else {
                        appendData(issueList)
                    }
                    // Runs after each page is shown, whether that page replaced the list or was
                    // appended to it.
                    updateDataAndReadyForNextPage(issueList)
                }
            }
        }
    }

    private fun trackCategoryView() {
        // Tracks only when no planning slot model was passed: with a null model the categoryId is
        // sent, and with any model present the first test fails whatever isPlaningSlot holds.
        if (planingSlotModel == null && planingSlotModel?.isPlaningSlot != true) {
            categoryInfo?.categoryId?.let { MagazineAnalytics.trackCategoryPageView(it) }
        }
    }

    override fun isGridLayout(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Depends on fields set in createBaseViewAdapter; if that has not run yet, both fields are
        // null and nothing is sent.
        trackCategoryView()
    }
}
