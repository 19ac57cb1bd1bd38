/*
 * Shows the page ranking for one category, as a grid on tablets and a list on phones. onCreate
 * copies the category id from the arguments into a field. setupDataAsync turns the "-1" sentinel
 * into "all" and asks PageRankingCache for the ranking. A final result with items has its issue
 * ids fetched through IssueProvider, and the ranking items are then joined with those issues into
 * PageRankingInfo and passed to replaceData. The tablet check is repeated in the layout choice, in
 * grid mode and in the tablet-only recycler view setup.
 */
package jp.co.valvilio.magazine.fragment.b2bpageranking

import android.os.Bundle
import android.view.View
import app.home.PageRankingCache
import com.sqisland.android.recyclerview.AutofitRecyclerView
import app.home.ui.PageRankingAdapter
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.PageRankingInfo
import jp.co.valvilio.magazine.model.db.PageRanking
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.util.DeviceUtil
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class B2BPageRankingCategoryFragment : BaseListFragment() {

    private var categoryId: String? = null

    /**
     * Falls back to "-1" when there are no arguments or no CategoryId key; newInstance always
     * stores the key, so the fallback only covers fragments built without it.
     */
    private val readCategoryId: String?
        get() = if (arguments != null) arguments?.getString(CATEGORY_ID, "-1") else "-1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in a field because setupDataAsync overwrites "-1" with "all"; reading the arguments
        // again would bring back "-1".
        categoryId = readCategoryId
    }

    override fun setupEmptyStateView(rootView: View): View? {
        // Returning null supplies no empty-state view, so an empty ranking is shown only through
        // replaceData(null).
        return null
    }

    override fun getLayoutId(): Int {
        // Must match isGridMode and the tablet branch in onViewCreated, which all use the same
        // DeviceUtil.isTablet check.
        return if (DeviceUtil.isTablet(activity)) {
            R.layout.fragment_b2b_page_ranking_grid
        } else {
            R.layout.fragment_b2b_page_ranking_list
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (DeviceUtil.isTablet(activity)) {
            val rv = view.findViewById<AutofitRecyclerView>(R.id.recycler_view)
            // Half of the first element of the screen size array, minus 40; for example 1200 gives
            // 560.
            rv.L0 = DeviceUtil.getScreenSizeWithRatio(activity, false)[0] / 2 - 40
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {

        return PageRankingAdapter()
    }

    override fun isGridMode(): Boolean {
        return DeviceUtil.isTablet(activity)
    }

    override fun setupDataAsync() {
        // "-1" is the id of the default tab that B2BPageRankingPagerAdapter puts first; the
        // ranking cache is asked for "all" instead.
        if (categoryId == "-1") {
            categoryId = "all"
        }
        // The null check skips loading entirely when no id is set.
        categoryId?.also { categoryId ->
            PageRankingCache.loadRanking(categoryId, object : LoadListener<PageRanking> {
                override fun onLoaded(data: PageRanking?, flags: LoadListener.LoadStatus, error: RemException?) {
                    // The last call of a load with items triggers a fetch; an intermediate status,
                    // null data or an empty list clears the list.
                    if (!flags.hasMoreCalls() && data != null && !data.items.isEmpty()) {
                        // The set drops repeated issues, so items pointing at issues a, b, a make
                        // one fetch for a and b.
                        val ids = data.items.map { it.issueId }.toSet()
                        // The second and third callback values are ignored, and the list is
                        // replaced only once the issues arrive.
                        IssueProvider.getInstance().fetchIssuesByIds(ids.toList()) { issues, _, _ ->
                            replaceData(PageRankingInfo.toList(data.items, issues))
                        }
                    } else {
                        replaceData(null)
                    }
                }
            })
        }
    }

    companion object {

        private const val CATEGORY_ID = "CategoryId"

        @JvmStatic
        fun newInstance(categoryId: String): B2BPageRankingCategoryFragment {
            val args = Bundle()
            args.putString(CATEGORY_ID, categoryId)
            val fragment = B2BPageRankingCategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
