/*
 * Shows the article hits for one search keyword on the my-page screen, twenty at a time. The
 * keyword comes from the fragment arguments. setupDataAsync runs one search and keeps the full hit
 * list in searchResult. loadNextPage then takes one slice of that list by page, fetches the issues
 * for it and adds the rows to the adapter. An endless scroll listener increments page and calls
 * loadNextPage again, and the loading and lastPage flags it shares with the callbacks stop
 * overlapping or extra loads.
 */
package jp.co.valvilio.magazine.fragment.mypage

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.response.PageListResponse
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.ArticleSearchInfo
import jp.co.valvilio.magazine.mvvm.view.fragment.ShKeywordSearchFragment
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel
import jp.co.valvilio.magazine.provider.api.RingApi
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.EndlessScrollListener
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import adapter.MyPageAdapters

class MySearchResultFragment : BaseListFragment() {

    private var keyword: String? = null
    private var searchResult: PageListResponse? = null
    /**
     * The slice last requested, counted from 1: slice n covers hits from 20*(n-1) up to 20*n.
     */
    private var page: Int = 1
    /**
     * True from the start of a slice load until its issues arrive, so the scroll listener does not
     * request another slice meanwhile.
     */
    private var loading = false
    /**
     * Set once a slice reaches the end of searchResult, after which the scroll listener stops
     * loading.
     */
    private var lastPage = false
    private val mShSuggestionViewModel: ShSuggestionViewModel by activityViewModels()

    private fun readKeyword() {
        if (arguments != null) {
            keyword = arguments?.getString("keyword")
        }
    }

    override fun setupEmptyStateView(rootView: View): View {
        // Read here as well as in setupOriginalView so the empty-state text has the keyword
        // whichever of the two runs first.
        readKeyword()
        rootView.findViewById<View>(R.id.empty_image).visibility = View.GONE
        val emptyText = rootView.findViewById<TextView>(R.id.empty_small_text)
        emptyText.text = MagazineApplication.getAppContext()
            .getString(R.string.ms_searched_item_not_found, keyword)
        emptyText.setTextColor(
            MagazineApplication.getAppContext().resources.getColor(R.color.black)
        )

        val emptyStateView = rootView.findViewById<View>(R.id.empty_state_view)
        emptyStateView.visibility = View.GONE
        // The scroll listener shows this bar while a further slice loads, and loadNextPage hides
        // it again when the issues arrive.
        loadMoreBar = rootView.findViewById(R.id.progress_bar_load_more) as LinearLayout
        return emptyStateView
    }

    private var loadMoreBar: LinearLayout? = null

    override fun setupOriginalView(rootView: View) {
        super.setupOriginalView(rootView)
        readKeyword()
        val mHeaderTile = rootView.findViewById<TextView>(R.id.ms_keyword_text)
        val mBackTolist = rootView.findViewById<LinearLayout>(R.id.back_to_list)

        mHeaderTile.text = MagazineApplication.getAppContext()
            .getString(R.string.ms_search_result_title, keyword)
        // Records the searched keyword in the activity-scoped view model; skipped when no keyword
        // was passed.
        keyword?.let {
            mShSuggestionViewModel.saveOrUpdateKeyword(it, true)
        }
        MagazineAnalytics.searchQuery = keyword
        // Switches the parent's my-search tab back to its home page; the cast requires this
        // fragment to be a child of MyPageFragment.
        mBackTolist.setOnClickListener {
            (parentFragment as MyPageFragment).pagerAdapter2.saveKeywordPage = ConstUtil.SaveKeywordPage.MS_HOME_PG
            (parentFragment as MyPageFragment).pagerAdapter2.updateSearchArguments(
                ConstUtil.Page.MYPAGE_MY_SEARCH_TAB,
                ConstUtil.SaveKeywordPage.MS_HOME_PG,
                "keyword"
            )
        }
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        return MyPageAdapters.SearchResultAdapter(parentFragment as MyPageFragment)
    }

    override fun getLayoutId(): Int = R.layout.fragment_ms_result

    override fun setupDataAsync() {
        // Each scroll-triggered load moves page forward before slicing, so the first scroll after
        // the initial load asks for hits 20 to 40.
        recyclerView.addOnScrollListener(object : EndlessScrollListener(recyclerView.layoutManager as LinearLayoutManager) {
            override fun loadMoreItems() {
                loading = true
                page++
                loadMoreBar?.visibility = View.VISIBLE
                loadNextPage()
            }

            override fun isLastPage(): Boolean {
                return lastPage
            }

            override fun isLoading(): Boolean {
                return loading
            }
        })
        RingApi.getInstance().search(
            keyword,
            object : ShKeywordSearchFragment.ArticleSearchListener<PageListResponse> {
                private fun showCount(count: Int) {
                    MagazineAnalytics.totalSearchResults = count
                    MagazineAnalytics.trackSearchResultPageView()
                }

                // The count reported is the total number of hits, not the first slice; loading is
                // set before the first slice is requested so scrolling cannot start a second load
                // at the same time.
                override fun onSuccess(data: PageListResponse?) {
                    val count = data?.pages?.size ?: 0
                    showCount(count)
                    searchResult = data
                    loading = true
                    lastPage = false
                    loadNextPage()
                }

                // Reports zero hits and clears the list.
                override fun onFail(error: String) {
                    showCount(0)
                    replaceData(null)
                }

            })
    }

    private fun loadNextPage() {
        val issueIds = ArrayList<String>()
        // Each load covers up to 20 search hits
        var toIndex = 20 * page
        // Clamps the end of the slice to the hit count: with 45 hits, page 3 gives toIndex 60,
        // which is cut to 45, so the slice runs from 40 to 45.
        if (searchResult?.pages?.size!! < toIndex) {
          searchResult?.pages?.size?.let { toIndex = it }
        }
        val pages = searchResult?.pages?.subList(20 * (page - 1),
            toIndex)
        pages?.let {
            for (pageSummary in it) {
                // Hits without an issue id are left out of the issue fetch but remain in pages.
                pageSummary.issueId?.let { issueId ->
                    issueIds.add(issueId)
                }
            }
        }
        IssueProvider.getInstance().fetchIssuesByTitles(issueIds
        ) { issues, _, _ ->
            pages?.let { pages ->
                val articleInfos: List<ArticleSearchInfo>? =
                    keyword?.let { keyword -> ArticleSearchInfo.toList(pages, issues!!, keyword) }
                loading = false
                // The first slice replaces the list, and later slices are appended.
                if (adapter.data.isEmpty()) {
                    replaceData(articleInfos)
                } else {
                    appendData(articleInfos)
                }
            }
            // A slice that reached past the end is marked as the last one: with 45 hits, page 3
            // gives 45 < 60, while page 2 gives 45 < 40, which is false, so scrolling stays open.
            // With exactly 40 hits, page 3 yields an empty slice and then sets the flag.
            if ((searchResult?.pages?.size!!) < 20 * page) {
                lastPage = true
            }
            loadMoreBar?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(args: Bundle?): MySearchResultFragment {
            val fragment = MySearchResultFragment()
            args?.let {
                fragment.arguments = it
            }
            return fragment
        }
    }
}
