/*
 * Hosts the horizontal carousel of per-category ranking pages inside a home content row.
 * setupOriginalView asks the PopularRankingParentViewModel, scoped to the activity, for data and
 * observes its list. A non-empty list makes the layout visible. Only when the data is new or the
 * activity was destroyed does it build a PopularRankingViewPagerAdapter, tune the pager's inner
 * RecyclerView, link the tabs and jump to the category whose id is "-1". A page-change callback
 * keeps currentPageId in step and wraps the edge pages. The remaining BaseIssueViewHolder
 * overrides do nothing, and toIssue returns null.
 */
package jp.co.valvilio.magazine.mvvm.view.viewHolder

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.model.Issue
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.model.response.HomeContent
import jp.co.valvilio.magazine.mvvm.view.adapter.popular_ranking.PopularRankingViewPagerAdapter
import jp.co.valvilio.magazine.mvvm.viewmodel.PopularRankingParentViewModel
import jp.co.valvilio.magazine.util.AppLogger
import jp.co.valvilio.magazine.view.holder.base.BaseIssueViewHolder

class PopularRankingParentViewHolder private constructor(val view: View, activity: FragmentActivity) : BaseIssueViewHolder<HomeContent>(view, activity,
        R.dimen.issue_large_thumbnail_width, R.dimen.issue_large_thumbnail_height) {
    /**
     * Scoped to the activity, so isDataNew, onActivityDestroyed and currentPageId outlive any
     * single binding of this holder.
     */
    private val mViewModel: PopularRankingParentViewModel = ViewModelProvider(activity)[PopularRankingParentViewModel::class.java]

    override fun onTapCoverView(homeContent: HomeContent) {}

    override fun clearOriginalView() {

    }

    override fun initializeIcon(homeContent: HomeContent) {}

    override fun setupOriginalView(homeContent: HomeContent) {
        val viewPager = view.findViewById<ViewPager2>(R.id.mvvm_vh_popular_ranking_viewpager)
        val tabLayout = view.findViewById<TabLayout>(R.id.mvvm_vh_popular_ranking_tab)
        val mainLayout = view.findViewById<ConstraintLayout>(R.id.mvvm_vh_popular_ranking_main)
        mViewModel.getData()

        mViewModel.liveData.observe(activity) {
            if (it.isNotEmpty()) {
                mainLayout.setVisibility(View.VISIBLE)
                // Both flags are cleared before the rebuild, so a later emission of the list
                // leaves the existing adapter, tabs and callback in place.
                if (mViewModel.isDataNew || mViewModel.onActivityDestroyed) {
                    mViewModel.isDataNew = false
                    mViewModel.onActivityDestroyed = false
                    val adapter = PopularRankingViewPagerAdapter(activity, it)
                    viewPager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
                    // ViewPager2 keeps its pages in an internal RecyclerView at child index 0.
                    // Horizontal padding with clipToPadding off lets neighbouring pages show in
                    // the padded strips.
                    val recyclerView = viewPager.getChildAt(0) as RecyclerView
                    val padding = view.context.resources.getDimension(R.dimen.mvvm_popular_ranking_viewpager_padding).toInt()
                    recyclerView.setPadding(padding, 0, padding, 0)
                    recyclerView.clipToPadding = false
                    // Turning off prefetch and setting the view cache to 0 means pages are bound
                    // only when they are laid out.
                    recyclerView.layoutManager?.isItemPrefetchEnabled = false
                    recyclerView.setItemViewCacheSize(0)
                    viewPager.adapter = adapter
                    // With saving disabled, ViewPager2 does not restore an earlier position, so
                    // the explicit setCurrentItem below decides the starting page.
                    viewPager.isSaveEnabled = false
                    // The arguments are autoRefresh true and smoothScroll false. A null Category
                    // gives a tab with empty text.
                    TabLayoutMediator(tabLayout, viewPager, true, false) { tab, position ->
                        tab.text = it[position]?.categoryName ?: ""
                    }.attach()
                    viewPager.setCurrentItem(getCategoryAllPos(it), false)
                    mViewModel.currentPageId.setValue(getCategoryAllPos(it))
                    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageScrollStateChanged(state: Int) {
                            super.onPageScrollStateChanged(state)
                        }

                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            // The first and last pages wrap around to the opposite real page
                            when (position) {
                                // The adapter pads the real pages with one copy at each end. With
                                // 5 real pages, positions run 0 to 6: selecting 0 jumps to 5 and
                                // selecting 6 jumps to 1. The jump is posted so it runs after the
                                // current selection has been dispatched.
                                0 -> viewPager.post {
                                    mViewModel.currentPageId.setValue(adapter.getRealCount())
                                    viewPager.setCurrentItem(adapter.getRealCount(), false)
                                }
                                adapter.getRealCount() + 1 -> viewPager.post {
                                    mViewModel.currentPageId.setValue(1)
                                    viewPager.setCurrentItem(1, false)
                                }
                                else -> mViewModel.currentPageId.setValue(position)
                            }

                        }
                    })
                }
            }
        }
    }

    override fun onTapDescription(homeContent: HomeContent) {}

    override fun listWithoutImage(): Boolean {
        return true
    }

    override fun toIssue(homeContent: HomeContent): Issue? {
        return null
    }

    /**
     * Returns the index of the first category whose id is "-1". If there is none it logs and
     * returns 1, which the wrap logic treats as the first real page.
     */
    private fun getCategoryAllPos(data: List<Category?>): Int {
        data.forEachIndexed { index, category ->
            if (category?.categoryId == "-1") {
                return index
            }
        }
        AppLogger.log("position of Category ALL not found.")
        return 1
    }

    companion object {
        /**
         * Inflates the ranking layout through getItemView, the only way to obtain this holder
         * since its constructor is private.
         */
        fun create(parent: ViewGroup, activity: FragmentActivity): BaseIssueViewHolder<*> {
            val view = getItemView(parent, R.layout.mvvm_viewholder_popular_ranking)
            return PopularRankingParentViewHolder(view, activity)

        }
    }
}
