/*
 * Shows the home screen as a list of CMS-driven categories, reloaded each time the fragment starts
 * or is shown again. fetchHomeContent registers a callback on the shared CmsDataViewModel and then
 * asks it to refresh. When reading history and favorites arrive, the callback adds or removes the
 * RECENT_READ and NEW_FAVORITES categories and feeds each section's own view model.
 * fetchAndObserve then loads the category list and pushes it into the adapter. Every view model
 * here is activity-scoped, so its state outlives this fragment's view; when membership is
 * available, plan changes and resumes also reload the membership titles.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.mvvm.model.repository.MsInfoRepository
import jp.co.valvilio.magazine.mvvm.view.adapter.HomeContentAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.CmsDataViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.HomeContentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.MsTargetMagazineViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.NewFavoriteViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.PopularRankingParentViewModel
import jp.co.valvilio.magazine.mvvm.viewmodel.RecentReadMagazineViewModel
import jp.co.valvilio.magazine.util.ConstUtil
import jp.co.valvilio.magazine.util.DeviceUtil
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class HomeContentFragment : CmsPageFragment() {
    private val homeContentViewModel: HomeContentViewModel by activityViewModels()
    private val popularRankingParentViewModel: PopularRankingParentViewModel by activityViewModels()
    private val cmsDataViewModel: CmsDataViewModel by activityViewModels()
    private val msTargetMagazineViewModel: MsTargetMagazineViewModel by activityViewModels()

    override fun getViewType(): ViewType = ViewType.LIST

    private fun fetchHomeContent() {
        // The callback may fire after the fragment is detached, so isAdded guards the
        // requireActivity and view-lifecycle calls below, which would throw otherwise. The
        // sections are updated before fetchAndObserve, so categories are added or removed before
        // the list is reloaded.
        cmsDataViewModel.setDataUpdateCallBack(object : CmsDataViewModel.IDataUpdateCallBacks {
            override fun readAndFavoriteDataUpdated() {
                if (!isAdded) return
                readingHistoryUpdate()
                newFavoriteUpdate()
                fetchAndObserve()
            }
        })

        cmsDataViewModel.refreshData()
    }

    private fun newFavoriteUpdate() {
        // The section is dropped when either check fails, e.g. 3 favorite ids with 0 new issues
        // still removes NEW_FAVORITES.
        if (cmsDataViewModel.favoriteIssueIds.isEmpty() || cmsDataViewModel.getNewFavoriteIssuesSize() == 0) {
            homeContentViewModel.removeCategoryFromHomePage("NEW_FAVORITES")
        } else {
            val newFavFragmentViewModel =
                ViewModelProvider(requireActivity()).get(NewFavoriteViewModel::class.java)
            newFavFragmentViewModel.getData(cmsDataViewModel.getFinalNewFavoriteIssues())
            homeContentViewModel.addCategoryToHomePage("NEW_FAVORITES")
        }
    }

    /**
     * Runs only when membership is available at setup time; a later change of that state does not
     * add the observer.
     */
    private fun observeMsPlanChange() {
        if (LoginManager.getInstance().isMsAvailable) {
            // The fragment itself is the owner here, not the view lifecycle, so the observer lives
            // until the fragment is destroyed and each call adds another one. Resetting the flag
            // to false after the reload stops a redelivered true from reloading again.
            msTargetMagazineViewModel.changedPlanLiveData.observe(this, { changed ->
                if (changed == true) {
                    msTargetMagazineViewModel.getData(ConstUtil.Flag.FLAG_WEBSERVICE)
                    msTargetMagazineViewModel.setMsPlanChanged(false)
                }
            })
        }
    }

    private fun readingHistoryUpdate() {
        val readingHistoryList = cmsDataViewModel.readingHistoryList
        // Only an empty, non-null history removes the section; a null list takes the else branch,
        // so RECENT_READ is added and its data requested even before history has loaded.
        if (readingHistoryList != null && readingHistoryList.isEmpty()) {
            homeContentViewModel.removeCategoryFromHomePage("RECENT_READ")
        } else {
            val recentReadFragmentViewModel =
                ViewModelProvider(requireActivity()).get(RecentReadMagazineViewModel::class.java)
            recentReadFragmentViewModel.getData(cmsDataViewModel.getReadingHistoryData())
            homeContentViewModel.addCategoryToHomePage("RECENT_READ")
        }
    }

    fun fetchAndObserve() {
        homeContentViewModel.getData()
        // Observes on the view lifecycle, so the observer is removed in onDestroyView and the list
        // is never pushed into a dead view. Any earlier observer from this view is removed first,
        // so repeated refreshes keep a single observer.
        homeContentViewModel.liveData.removeObservers(viewLifecycleOwner)
        homeContentViewModel.liveData.observe(viewLifecycleOwner, { cmsDataList ->
            // the activity may already be gone when data arrives; skip the update then
            if (activity != null) {
                setDataToViewAdapter(cmsDataList)
            }
        })
    }

    /**
     * The flags go onto the activity-scoped popular ranking view model, so they persist after this
     * view is gone and are seen when a new view is built.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        popularRankingParentViewModel.onActivityDestroyed = true
        popularRankingParentViewModel.isDataNew = true
    }

    /**
     * Showing a hidden fragment does not call onStart, so the reload that onStart does is repeated
     * here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            fetchHomeContent()
            if (LoginManager.getInstance().isMsAvailable) {
                fetchAndObserveMsAvailableTitles()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isMsAvailable) {
            // Each resume pushes the current remaining ticket count into forceUpdateLiveData, so
            // its observers see the latest value before the titles are fetched.
            msTargetMagazineViewModel.forceUpdateLiveData.value =
                MsInfoRepository.getInstance().getRemainingTickets()
            fetchAndObserveMsAvailableTitles()
        }
    }

    override fun onStart() {
        super.onStart()
        fetchHomeContent()
    }

    /**
     * The empty-state image is set once here, and the view starts hidden; the base class receives
     * it to toggle later.
     */
    override fun setupEmptyStateView(rootView: View): View {
        (rootView.findViewById<View>(R.id.empty_image) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(
                rootView.context,
                R.drawable.mvvm_empty
            )
        )
        val emptyView = rootView.findViewById<View>(R.id.empty_state_view)
        emptyView.visibility = View.GONE

        return emptyView
    }

    override fun setupOriginalView(rootView: View) {
        super.setupOriginalView(rootView)
        DeviceUtil.initDeviceInfo(activity)
        ratTrackingForHomeScreen()
        observeMsPlanChange()
    }

    override fun getToolbarTitle(): Drawable? {
        // The logo is picked from the membership state at the time of the call, using the
        // application context rather than the fragment's.
        return if (LoginManager.getInstance().isMsAvailable) {
            ContextCompat.getDrawable(
                MagazineApplication.getAppContext(),
                R.drawable.mvvm_ms_ic_rakuten_lite_logo
            )
        } else {
            ContextCompat.getDrawable(
                MagazineApplication.getAppContext(),
                R.drawable.mvvm_ic_main_logo
            )
        }
    }

    override fun showToolbarLine(): Boolean {
        return true
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        return HomeContentAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.mvvm_sh_fragment_search_home
    }

    private fun fetchAndObserveMsAvailableTitles() {
        msTargetMagazineViewModel.getMembershipAvailableList()
    }

    /**
     * Reports the home page view along with the current membership flag.
     */
    private fun ratTrackingForHomeScreen() {
        MagazineAnalytics.trackHomePageView(LoginManager.getInstance().isMsAvailable())
    }

    companion object {
        const val TAG = "HomeContentFragment"
    }
}
