/*
 * Shows the issues of a single category in a grid. The category id reaches the fragment only
 * through the arguments Bundle that newInstance fills under "CategoryId". setupDataAsync asks
 * IssueProvider for that category's issues, sorts them by publication date and replaces the shown
 * list. The listener ignores the load status and error.
 */
package jp.co.valvilio.magazine.fragment.b2bhome

import android.os.Bundle
import android.view.View
import issuelist.IssueListAdapter
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.HomeGridFragment
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class B2BHomeCategoryFragment : HomeGridFragment() {

    companion object {
        /**
         * The "CategoryId" key must match the one read in setupDataAsync.
         */
        fun newInstance(categoryId: String): HomeGridFragment {
            val args = Bundle()
            args.putString("CategoryId", categoryId)
            val fragment = B2BHomeCategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setupEmptyStateView(rootView: View): View? = null

    override fun isGridLayout() = true

    override fun setupDataAsync() {
        val categoryId = arguments?.getString("CategoryId")
        // Without an id nothing is requested and the grid keeps its current content.
        if (categoryId != null) {
            IssueProvider.getInstance().getIssuesForCategory(categoryId, LoadListener<List<Issue>?> { data: List<Issue>?, _: LoadListener.LoadStatus, _: RemException? ->
                Issue.sortByPublicationDate(data)
                replaceData(data)
            })
        }
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        return IssueListAdapter()
    }

}
