/*
 * Shows the overall page ranking as a list, or as a two-column grid on tablets. setupDataAsync
 * asks PageRankingCache for the ranking of the fixed "all" category and collects the distinct
 * issue ids. It then fetches those issues through IssueProvider and passes the joined
 * PageRankingInfo list to replaceData. The other overrides pick the layout, grid mode and adapter
 * by device type and supply no empty-state view.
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
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class PageRankingAllFragment : BaseListFragment() {

    /**
     * This is a fixed value, so the fragment needs no arguments and always loads the same ranking.
     */
    private val categoryId: String = "all"
    private val gridPadding = 40

    override fun isGridMode(): Boolean {
        return DeviceUtil.isTablet(activity)
    }

    override fun setupEmptyStateView(rootView: View): View? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (DeviceUtil.isTablet(activity)) {
            val recyclerView = view.findViewById<AutofitRecyclerView>(R.id.recycler_view)
            // The width is half the first element of the returned screen size, less gridPadding,
            // using integer division: 1600 gives 1600 / 2 - 40 = 760, and 1601 gives the same 760.
            val columnWidth = DeviceUtil.getScreenSizeWithRatio(activity, false)[0] / 2 - gridPadding
            recyclerView.L0 = columnWidth
        }

        // The trend view is reported every time the view is created, including after it is
        // recreated.
        MagazineAnalytics.trackTrendView()
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<PageRankingInfo> {
        return PageRankingAdapter()
    }

    override fun getLayoutId(): Int {
        return if (DeviceUtil.isTablet(activity)) R.layout.fragment_home_grid else R.layout.fragment_page_ranking_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupDataAsync() {

        PageRankingCache.loadRanking(categoryId, object : LoadListener<PageRanking> {
            override fun onLoaded(data: PageRanking?, flags: LoadListener.LoadStatus, error: RemException?) {
                // An intermediate status, a null result or an empty ranking all clear the list with null
                // rather than fetching issues.
                if (flags.hasMoreCalls() || data == null || data.items.isEmpty()) {
                    replaceData(null)
                } else {
                    // Duplicate issue ids are dropped before the fetch, so ids [a, b, a] request
                    // only [a, b]; the full item list, not the set, is still passed to toList.
                    val ids = data.items.map { it.issueId }.toSet()
                    // The callback ignores its second and third arguments and calls replaceData
                    // with whatever issues it receives.
                    IssueProvider.getInstance().fetchIssuesByIds(ids.toList()) { issues, _, _ ->
                        replaceData(PageRankingInfo.toList(data.items, issues))
                    }
                }
            }
        })
    }
}
