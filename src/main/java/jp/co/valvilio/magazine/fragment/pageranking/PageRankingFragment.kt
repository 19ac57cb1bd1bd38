/*
 * Hosts the page ranking screen: a tab per category, with each page built by
 * PageRankingPagerAdapter. setupCategoryTabs loads categories through CategoriesProvider, and
 * every delivery goes through filterCategories, which drops the plan-code category, reorders the
 * rest and calls onCategoriesLoaded. An optional "id" argument, read in onViewCreated, sets idSet.
 * That makes shouldKeepPosition true, so getDefaultPosition picks the tab whose category matches
 * that id. Each tab selection reports its position to analytics.
 */
package jp.co.valvilio.magazine.fragment.pageranking

import android.os.Bundle
import android.view.View
import app.home.CategoriesProvider
import com.google.android.material.tabs.TabLayout
import io.realm.RealmList
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.CarouselRecyclerFragment
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics

/**
 * Fragment for displaying Page Ranking List based on its category
 */

class PageRankingFragment : CarouselRecyclerFragment() {
    /**
     * Holds the category id from the "id" argument; it stays null when the argument is missing.
     */
    private var argumentId: String? = null
    /**
     * Becomes true only when an "id" argument exists, and is never reset in this class.
     */
    private var idSet = false

    companion object {
        /**
         * Keeps every category except the plan code one, ordered as the magazine list
         */
        private fun filterCategories(fragment: PageRankingFragment, categories: Categories?, flags: LoadListener.LoadStatus?, error: RemException?) {
            // A null or empty result does nothing, so onCategoriesLoaded is not called; the flags
            // and error arguments are not used.
            if (categories != null && !categories.isEmpty) {
                // The kept categories are collected in a new list instead of being removed during
                // the loop.
                val filteredList = RealmList<Category>()
                for (category in categories.categories) {
                    if (category.categoryId != DisplayTextUtil.getPlanCode()) {
                        filteredList.add(category)
                    }
                }
                // The Categories object passed in is itself modified before being reordered.
                categories.categories = filteredList
                fragment.onCategoriesLoaded(categories.regulate(Categories.Order.MAGAZINE_LIST))
            }
        }
    }

    override fun setupTabs(tabLayout: TabLayout?) {
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                // The zero-based position is sent as text, so the third tab is reported as "2".
                MagazineAnalytics.trackTabPageView(position.toString())
            }
        })
    }

    override fun setupCategoryTabs(tabLayout: TabLayout) {
        // Each call the provider dispatches under this strategy runs the filter, so the tabs can
        // be refreshed more than once.
        CategoriesProvider.getInstance().load({ categories, flags, error ->
            filterCategories(this@PageRankingFragment, categories, flags, error)
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }

    override fun createCategoryAdapter(): CategoryPagerAdapter {
        // The child fragment manager makes the category pages children of this fragment.
        return PageRankingPagerAdapter(childFragmentManager)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_page_ranking
    }

    fun readIdArgument() {
        argumentId = arguments?.getString("id")
        if (argumentId != null) {
            idSet = true
        }
    }

    override fun getDefaultPosition(): Int {
        if (shouldKeepPosition()) {
            // The adapter result is returned unchanged, including when argumentId matches no
            // category.
            return categoryAdapter.findPositionById(argumentId)
        }
        return super.getDefaultPosition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument is read only after super.onViewCreated returns, so shouldKeepPosition
        // returns false for any call made before this point.
        readIdArgument()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isCoachMarkNeeded(): Boolean {
        return false
    }

    override fun getToolbarTitle(): String {
        // The title is read through the application context, so it does not need this fragment's
        // activity.
        return MagazineApplication.getAppContext().getString(R.string.page_ranking_title)
    }

    override fun shouldKeepPosition(): Boolean {
        return idSet
    }

    override fun showToolbarLine(): Boolean {
        return false
    }
}
