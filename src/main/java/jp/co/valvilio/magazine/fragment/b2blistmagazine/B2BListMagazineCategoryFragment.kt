/*
 * Shows the issues of one category in a list and keeps them sorted by the key chosen in
 * B2BListMagazineFragment. The category id and starting sort key come from the arguments that
 * newInstance writes. setupDataAsync asks IssueProvider for issues, and onIssuesLoaded sorts them
 * with the current key before replacing the list data. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, passes later key changes to applySortKey, which re-sorts
 * the data already shown.
 */
package jp.co.valvilio.magazine.fragment.b2blistmagazine

import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.BaseListFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import issuelist.IssueAdapter

class B2BListMagazineCategoryFragment : BaseListFragment() {

    /**
     * Stays empty until onCreate; the value "-1" makes setupDataAsync load every category.
     */
    private var categoryId = ""
    private lateinit var sortKey: SortKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling toString on a missing argument yields the text "null" rather than an empty id.
        categoryId = arguments?.getString("CategoryId").toString()
        // The cast throws if the argument is absent, so the fragment must be created through
        // newInstance.
        sortKey = arguments?.getSerializable("SortKey") as SortKey
        registerSortKeyReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterSortKeyReceiver()
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<Issue> {
        return IssueAdapter()
    }

    override fun setupDataAsync() {
        // "-1" selects the issues of all categories
        if ("-1" == categoryId) {
            IssueProvider.getInstance().getAllIssues(issueLoader)
        } else {
            IssueProvider.getInstance().getIssuesForCategory(categoryId, issueLoader)
        }
    }

    private val issueLoader =
            LoadListener<List<Issue>> { issues: List<Issue>?, status: LoadListener.LoadStatus, e: RemException? -> onIssuesLoaded(issues, status, e) }

    private fun onIssuesLoaded(issues: List<Issue>?, status: LoadListener.LoadStatus, e: RemException?) {
        // Uses the key held when the load finishes, so a key change that arrived during loading is
        // still applied.
        val freshIssues = sortIssues(sortKey, issues)
        replaceData(freshIssues)
    }

    /*
        Receives the sort key changes broadcast by B2BListMagazineFragment and re-sorts the shown issues
     */
    private val sortKeyChangeReceiver = object : B2BListMagazineFragment.SortKeyChangeReceiver() {
        override fun onSortKeyChanged(newSortKey: SortKey) {
            applySortKey(newSortKey)
        }
    }

    private fun registerSortKeyReceiver() {
        val activity = activity
        if (activity != null) {
            val lbm = LocalBroadcastManager.getInstance(activity)
            lbm.registerReceiver(sortKeyChangeReceiver, sortKeyChangeReceiver.createSortKeyFilter())
        }
    }

    private fun unregisterSortKeyReceiver() {
        val activity = activity
        if (activity != null) {
            val lbm = LocalBroadcastManager.getInstance(activity)
            lbm.unregisterReceiver(sortKeyChangeReceiver)
        }
    }

    private fun applySortKey(newSortKey: SortKey) {
        // Skipping an unchanged key avoids re-sorting and resetting the adapter data when the same
        // key is broadcast again.
        if (sortKey == newSortKey) {
            return
        }
        sortKey = newSortKey
        // With null or empty data only the stored key changes, and the next load is sorted by it
        // in onIssuesLoaded.
        if (adapter.data?.isEmpty() == false) {
            // The shown list is copied into a new ArrayList and the sorted copy is assigned back,
            // so the adapter receives a new list instance.
            adapter.data = ArrayList(adapter.data as List<Issue>).let {
                sortIssues(sortKey, it)
            }
        }
    }

    /**
     * Passes the list to the Issue helper matching the key and returns that same list reference,
     * null included.
     */
    private fun sortIssues(sortKey: SortKey, issues: List<Issue>?): List<Issue>? {
        when(sortKey) {
            SortKey.PUBLICATION_DATE -> Issue.sortByPublicationDate(issues)
            SortKey.TITLE_NAME -> Issue.sortByTitleName(issues)
        }
        return issues
    }


    override fun getLayoutId(): Int {
        return R.layout.list_b2b_magazine_page
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupEmptyStateView(rootView: View): View? {
        return null
    }

    enum class SortKey {
        PUBLICATION_DATE, TITLE_NAME
    }

    companion object {
        fun newInstance(categoryId: String, sortKey: SortKey): B2BListMagazineCategoryFragment {
            return B2BListMagazineCategoryFragment().apply {
                arguments = Bundle().apply {
                    putString("CategoryId", categoryId)
                    putSerializable("SortKey", sortKey)
                }
            }
        }
    }
}
