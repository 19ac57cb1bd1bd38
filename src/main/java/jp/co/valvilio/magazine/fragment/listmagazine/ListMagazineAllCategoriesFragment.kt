/*
 * Shows a paged list of magazine issues from the local database, sorted by publication date or by
 * title, plus an article ranking mode that gets its data from RankingProvider. loadData scrolls to
 * the top and picks the source for the current sort key. loadIssuesByCategory resets the view
 * model's paging state, fetches the first page and replaces the list. As the user scrolls,
 * onListScrolled asks for further pages, which are appended. The view model's offSetValue,
 * isDataLoadCompleted and isDataFetching fields decide which of these happens, so the view model
 * must be set in onAttach before any loading runs.
 */
package jp.co.valvilio.magazine.fragment.listmagazine

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager

import app.home.RankingProvider

import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.ListMagazineInfo
import jp.co.valvilio.magazine.mvvm.viewmodel.AllLatestIssuesViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListMagazineAllCategoriesFragment : ListMagazineCategoryFragment() {
    private lateinit var mAllLatestIssuesViewModel: AllLatestIssuesViewModel

    /**
     * Fetches the next title-sorted page on the main dispatcher and wraps each issue with null and
     * false. It then passes the raw issues to updateDataAndReadyForNextPage so the view model can
     * update its paging state.
     */
    private fun getAllIssuesInDBSortByTitleName() {
        mAllLatestIssuesViewModel.let {
            it.viewModelScope.launch(Dispatchers.Main) {
                it.getAllIssuesInDBSortByTitleName().let { issues ->
                    var list: MutableList<ListMagazineInfo> = ArrayList()
                    for (issue in issues) {
                        list.add(ListMagazineInfo(issue, null, false))
                    }
                    // An offset of zero means this is the first page, so it replaces the list
                    // instead of adding to rows from an earlier load.
                    if (it.offSetValue == 0) {
                        replaceData(list)
                    } else {
                        appendData(list)
                    }
                    it.updateDataAndReadyForNextPage(issues)
                }
            }
        }
    }

    /**
     * Same flow as the title-sorted loader, but it uses the publication-date query from
     * getLatestIssueWithLimitInDB.
     */
    private fun getIssuesByPublicationDate() {
        mAllLatestIssuesViewModel.let { allLatestIssuesViewModel ->
            allLatestIssuesViewModel.viewModelScope.launch(Dispatchers.Main) {
                allLatestIssuesViewModel.getLatestIssueWithLimitInDB()
                    .let { issues ->
                        var list: MutableList<ListMagazineInfo> = ArrayList()
                        for (issue in issues) {
                            list.add(ListMagazineInfo(issue, null, false))
                        }
                        if (allLatestIssuesViewModel.offSetValue == 0) {
                            replaceData(list)
                        } else {
                            appendData(list)
                        }
                        allLatestIssuesViewModel.updateDataAndReadyForNextPage(issues)
                    }
            }
        }
    }

    private fun hideLayoutIfAllCategory() {
        // The load-more spinner is hidden only when categoryId is the literal "-1".
        if ("-1" == categoryId) {
            loadMoreProgressBar.setVisibility(View.GONE)
        }
    }

    override fun loadData(sortKey: SortKey) {
        scrollToTop()
        // Both database sort keys share loadIssuesByCategory. Ranking results reach the fragment
        // through rankingListener. Any other key loads nothing, though the list has already been
        // scrolled to the top.
        when (sortKey) {
            SortKey.PUBLICATION_DATE, SortKey.TITLE_NAME -> {
                loadIssuesByCategory(categoryId)
            }
            SortKey.ARTICLE_RANKING -> {
                hideLayoutIfAllCategory()
                RankingProvider.getInstance().fetchRanking(categoryId, rankingListener)
            }
            else -> {}
        }
    }

    /**
     * The categoryId argument is not read here. The query depends only on the fragment's sortKey.
     */
    override fun loadIssuesByCategory(categoryId: String) {
        // Clearing these lets onListScrolled page again from the start after the sort changes.
        mAllLatestIssuesViewModel.offSetValue = 0
        mAllLatestIssuesViewModel.isDataLoadCompleted = false
        when (sortKey) {
            SortKey.PUBLICATION_DATE -> {
                mAllLatestIssuesViewModel.viewModelScope.launch(Dispatchers.Main) {
                    mAllLatestIssuesViewModel.getLatestIssueWithLimitInDB().let { issues ->
                        applyLoadedIssues(issues)
                    }
                }
            }
            SortKey.TITLE_NAME -> {
                mAllLatestIssuesViewModel.viewModelScope.launch(Dispatchers.Main) {
                    mAllLatestIssuesViewModel.getAllIssuesInDBSortByTitleName().let { issues ->
                        applyLoadedIssues(issues)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Always replaces the list, whatever the offset, because it is only reached after
     * loadIssuesByCategory has reset the offset to zero.
     */
    private fun applyLoadedIssues(issues: List<Issue>) {
        var list: MutableList<ListMagazineInfo> = ArrayList()
        for (issue in issues) {
            list.add(ListMagazineInfo(issue, null, false))
        }
        replaceData(list)
        mAllLatestIssuesViewModel.updateDataAndReadyForNextPage(issues)
    }

    override fun onListScrolled(layoutManager: LinearLayoutManager?) {
        // Ranking mode does not page, so scrolling triggers nothing there.
        if (!sortKey.equals(SortKey.ARTICLE_RANKING)) {
            val visibleItemCount: Int? = layoutManager?.childCount
            val totalItemCount: Int? = layoutManager?.itemCount
            val pastVisiblesItems: Int? = layoutManager?.findFirstVisibleItemPosition()

            mAllLatestIssuesViewModel.let { allLatestIssuesViewModel ->
                if (!allLatestIssuesViewModel.isDataLoadCompleted) {
                    if (!allLatestIssuesViewModel.isDataFetching) {
                        if (visibleItemCount != null) {
                            if (pastVisiblesItems != null) {
                                if (totalItemCount != null) {
                                    // 末尾の30件手前まで来たら次のページを読み込む
                                    val calculatedTotalItemCount: Int =
                                        if (totalItemCount > 30) totalItemCount - 30 else totalItemCount
                                    // Example: with 100 items the threshold is 70, so 10 visible
                                    // rows starting at position 60 trigger a load. With 20 items
                                    // the threshold stays 20, so a load starts only once the last
                                    // row is on screen.
                                    if (visibleItemCount + pastVisiblesItems >= calculatedTotalItemCount) {
                                        // findFirstVisibleItemPosition returns -1
                                        // (RecyclerView.NO_POSITION) when no row is visible. This
                                        // check skips that case.
                                        if (pastVisiblesItems >= 0) {
                                            if (sortKey.equals(SortKey.PUBLICATION_DATE)) {
                                                getIssuesByPublicationDate()
                                            } else {
                                                getAllIssuesInDBSortByTitleName()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // While a fetch is running, reaching the very last row only makes the
                        // load-more spinner visible, without starting a second request.
                        if (visibleItemCount != null) {
                            if (pastVisiblesItems != null) {
                                if (totalItemCount != null) {
                                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                                        if (pastVisiblesItems >= 0) {
                                            if (loadMoreProgressBar != null && (loadMoreProgressBar!!.getVisibility() == View.GONE)) {
                                                loadMoreProgressBar?.setVisibility(View.VISIBLE)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The JVM name newInstance2 keeps this factory's name apart for Java callers. It stores
         * the category and sort key under the "CategoryId" and "SortKey" argument keys, and either
         * value may be null.
         */
        @JvmStatic
        @JvmName("newInstance2")
        fun newInstance(
            categoryId: String?,
            sort: SortKey?
        ): ListMagazineCategoryFragment {
            val args = Bundle()
            args.putString("CategoryId", categoryId)
            args.putSerializable("SortKey", sort)

            val fragment = ListMagazineAllCategoriesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is scoped to the activity, so its paging state outlives this fragment's
        // view. Any fragment of the same activity that asks for it gets the same instance.
        mAllLatestIssuesViewModel = ViewModelProvider(requireActivity()).get(AllLatestIssuesViewModel::class.java)
    }
}
