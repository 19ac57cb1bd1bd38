/*
 * Shows the latest issues across all categories in a grid and loads further pages as the list is
 * scrolled. The ViewModel comes from the activity, so the issues it already holds and its offset
 * outlive this fragment. setupDataAsync starts the first load only once per ViewModel.
 * onListScrolled asks LoadMoreChecker whether to fetch the next page, and onStart redraws whatever
 * issues the ViewModel already has.
 */
package jp.co.valvilio.magazine.fragment.b2bhome

import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import issuelist.ArticleListAdapter
import jp.co.valvilio.magazine.fragment.base.HomeGridFragment
import jp.co.valvilio.magazine.mvvm.viewmodel.AllLatestIssuesViewModel
import jp.co.valvilio.magazine.util.LoadMoreChecker
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class B2BHomeAllFragment : HomeGridFragment() {

    /**
     * Null until onAttach runs, so the null-safe calls below do nothing on a detached fragment.
     */
    private var viewModel: AllLatestIssuesViewModel? = null

    // The first page replaces the shown issues, later pages are appended.
    private fun getLatestIssues() {
        viewModel?.let {
            // Runs on the main thread because replaceData and appendData change the shown list.
            it.viewModelScope?.launch(Dispatchers.Main) {
                val data = it.getLatestIssueWithLimit()
                // An offset of 0 marks the first page, so its result replaces the list instead of
                // adding to it.
                if (it.offSetValue == 0) {
                    replaceData(data)
                } else {
                    appendData(data)
                }
                // Called after the offset check, so the check above sees the offset as it was
                // before this page.
                it.updateDataAndReadyForNextPage(data)
            }
        }
    }

    override fun onListScrolled(linearLayoutManager: LinearLayoutManager) {
        LoadMoreChecker.loadMoreIfNeeded(linearLayoutManager, viewModel, loadMoreProgressBar) {
            getLatestIssues()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoping to the activity lets a recreated fragment get the same ViewModel and its cached
        // issues.
        viewModel = ViewModelProvider(requireActivity()).get(AllLatestIssuesViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Shows cached issues at once when the fragment becomes visible again, with no new load.
        if (!viewModel?.latestIssues.isNullOrEmpty()) {
            replaceData(viewModel?.latestIssues)
        }
    }

    override fun setupEmptyStateView(rootView: View): View? = null

    override fun isGridLayout() = true

    override fun setupDataAsync() {
        // Comparing with false skips the load when the ViewModel is null.
        if (viewModel?.isSetupDataInitiated == false) {
            viewModel?.isSetupDataInitiated = true
            getLatestIssues()
        }
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> = ArticleListAdapter()

}
