/*
 * Shows the page ranking for one category, using the same load-then-fetch flow as the overall
 * ranking. newInstance stores the category id in the fragment arguments, and onCreate reads it
 * back with "-1" as the fallback. setupDataAsync turns "-1" into "all", loads the ranking, fetches
 * the distinct issues and passes the joined list to replaceData. onCreate must set categoryId
 * before setupDataAsync runs, because the load dereferences it with !!.
 */
package jp.co.valvilio.magazine.fragment.pageranking

import app.home.ui.PageRankingAdapter
import android.os.Bundle
import android.view.View
import app.home.PageRankingCache
import com.sqisland.android.recyclerview.AutofitRecyclerView
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.model.db.PageRanking
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.DeviceUtil
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class PageRankingCategoryFragment : BaseListFragment() {

    companion object {
        /**
         * This key must be the same for the write in newInstance and the read in onCreate, or
         * every fragment falls back to "-1".
         */
        private val categoryIdKey = "CategoryId"

        @JvmStatic
        fun newInstance(categoryId: String): PageRankingCategoryFragment {
            val parameter = Bundle()
            parameter.putString(categoryIdKey, categoryId)
            val fragment = PageRankingCategoryFragment()
            fragment.arguments = parameter
            return fragment
        }
    }

    private var categoryId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "-1" is used both when the bundle lacks the key or maps it to null and, through the
        // elvis operator, when there are no arguments at all.
        categoryId = arguments?.getString(categoryIdKey, "-1") ?: "-1"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (DeviceUtil.isTablet(activity)) {
            val recyclerView = view.findViewById<AutofitRecyclerView>(R.id.recycler_view)
            // The subtracted 40 matches the padding used for the overall ranking grid, so a first
            // size element of 1200 gives a column width of 560.
            val columnWidth = DeviceUtil.getScreenSizeWithRatio(activity, false)[0] / 2 - 40
            recyclerView.L0 = columnWidth
        }
    }

    override fun setupDataAsync() {
        // "-1" means no category was passed, so the overall ranking is shown
        if (categoryId == "-1") {
            // This overwrites the field, so later calls load "all" directly.
            categoryId = "all"
        }

        // The !! throws a NullPointerException if onCreate has not yet assigned categoryId.
        PageRankingCache.loadRanking(categoryId!!, object : LoadListener<PageRanking> {
            override fun onLoaded(data: PageRanking?, flags: LoadListener.LoadStatus, error: RemException?) {
                // An intermediate status, a null result or an empty ranking clears the list with null
                // instead of fetching issues.
                if (flags.hasMoreCalls() || data == null || data.items.isEmpty()) {
                    replaceData(null)
                } else {
                    // The set removes repeated issue ids before the fetch, while toList still
                    // receives every ranking item.
                    val ids = data.items.map { it.issueId }.toSet()
                    IssueProvider.getInstance().fetchIssuesByIds(ids.toList()) { issues, _, _ ->
                        replaceData(PageRankingInfo.toList(data.items, issues))
                    }
                }
            }
        })
    }

    override fun setupEmptyStateView(rootView: View): View? {
        return null
    }

    /**
     * The star projection lets this override return the adapter without naming its item type.
     */
    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        return PageRankingAdapter()
    }

    override fun getLayoutId(): Int {
        return if (DeviceUtil.isTablet(activity)) R.layout.fragment_home_grid else R.layout.fragment_page_ranking_list
    }

    override fun isGridMode(): Boolean {
        return DeviceUtil.isTablet(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
