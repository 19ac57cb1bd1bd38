/*
 * Search home screen built on CmsPageFragment: it supplies the list layout, the adapter and the
 * view type, and hides the empty-state view and the toolbar. Every time the fragment resumes or is
 * unhidden, refreshData asks three view models to load. Two of them are activity-scoped, so other
 * fragments in this activity share them. Only the fragment-scoped model's LiveData is observed
 * here, and it feeds the adapter. A scroll listener turns the activity's swipe-to-refresh gesture
 * on or off.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.mvvm.view.adapter.searchHome.ShSearchHomeAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShMySearchViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSearchHomeViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShTrendWordViewModel
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.NetworkUtil
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class ShSearchHomeFragment : CmsPageFragment() {
    private val shSearchHomeViewModel: ShSearchHomeViewModel by viewModels()
    /**
     * Activity-scoped, so other fragments in the same activity share these instances, and they
     * outlive this fragment's view.
     */
    private val shMySearchViewModel: ShMySearchViewModel by activityViewModels()
    private val shTrendWordViewModel: ShTrendWordViewModel by activityViewModels()

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> = ShSearchHomeAdapter()

    override fun getLayoutId(): Int {
        return R.layout.mvvm_sh_fragment_search_home
    }

    override fun getViewType(): ViewType {
        return ViewType.LIST
    }

    /**
     * Showing a fragment through show/hide transactions does not call onResume, so an unhide
     * reloads the data here instead.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /**
     * Only shSearchHomeViewModel's result is observed in this fragment.
     */
    fun refreshData() {
        shSearchHomeViewModel.getData()
        shMySearchViewModel.getData()
        shTrendWordViewModel.getData()
    }

    override fun setupEmptyStateView(rootView: View): View {
        val emptyStateView = rootView.findViewById<View>(R.id.empty_state_view)
        emptyStateView.visibility = View.GONE
        return emptyStateView
    }

    override fun setupOriginalView(rootView: View) {
        super.setupOriginalView(rootView)
        // The lookup searches the activity's views, not this fragment's root, so it can return
        // null; the ?. below then skips the update.
        val swipeRefreshLayout = requireActivity().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_layout)
        // For swipe to refresh the shSearchHomeFragment
        getRecyclerView()?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // The gesture is only re-evaluated when the scroll state changes. For example,
            // settling back on item 0 while online and logged in enables it; any other first
            // position disables it.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager: LinearLayoutManager =
                    getRecyclerView()?.layoutManager as LinearLayoutManager
                val isTopView = layoutManager.findFirstVisibleItemPosition() == 0
                val enable =
                    isTopView && NetworkUtil.getInstance().isConnected() && LoginManager.getInstance()
                        .isLoggedIn
                swipeRefreshLayout?.isEnabled = enable

                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        shSearchHomeViewModel.liveData.observe(viewLifecycleOwner, {
            setDataToViewAdapter(it)
        })
    }

    override fun getToolbarTitle(): Drawable? {
        return ContextCompat.getDrawable(
            MagazineApplication.getAppContext(),
            R.drawable.mvvm_sh_ic_search_name
        )
    }

    companion object {
        const val TAG = "ShSearchHomeFragment"
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun showToolbarLine(): Boolean {
        return false
    }

}
