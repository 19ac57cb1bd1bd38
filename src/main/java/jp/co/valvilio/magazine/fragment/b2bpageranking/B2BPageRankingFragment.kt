/*
 * Hosts the page ranking category tabs and a home button. setupCategoryTabs loads the categories,
 * drops the "-1" and plan-code entries, orders the rest by FAVORITE and hands them to
 * onCategoriesLoaded. B2BPageRankingPagerAdapter then puts its own "-1" tab first and builds one
 * B2BPageRankingCategoryFragment per tab. The current tab is mirrored in tabPosition through the
 * savePosition override. A tap on the home button passes that position back to B2BHomeFragment in
 * its arguments, and each tab selection is reported to analytics.
 */
package jp.co.valvilio.magazine.fragment.b2bpageranking

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import app.home.CategoriesProvider
import com.google.android.material.tabs.TabLayout
import io.realm.RealmList
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.b2bhome.B2BHomeFragment
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter
import jp.co.valvilio.magazine.fragment.base.CategoryPagerFragment
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.DisplayTextUtil
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.UiUtil

class B2BPageRankingFragment : CategoryPagerFragment() {

    /**
     * Updated by savePosition and read by the home button click, so it follows the current tab.
     */
    private var tabPosition: Int = 0
    private val tag = B2BPageRankingFragment::class.java.simpleName
    /**
     * Used both for reading this fragment's arguments and for writing B2BHomeFragment's arguments.
     */
    private val tabPosKey = "tabPos"

    override fun setupCategoryTabs(tabLayout: TabLayout) {
        // Status and error are ignored; null or empty categories leave the tabs as they are.
        CategoriesProvider.getInstance().load(LoadListener { categories: Categories?, _: LoadListener.LoadStatus, _: RemException? ->
            categories?.takeUnless { it.isEmpty }?.also {
                val correctCategory = RealmList<Category>()
                for (category in it.categories) {
                    // "-1" is removed because the pager adapter adds its own "-1" tab, and the
                    // plan-code category is never shown. For example, -1, A, planCode, B becomes
                    // A, B.
                    if (category.categoryId != "-1" && category.categoryId != DisplayTextUtil.getPlanCode()) {
                        correctCategory.add(category)
                    }
                }
                // Overwrites the list on the loaded object itself, so regulate orders only the
                // filtered categories.
                it.categories = correctCategory
                onCategoriesLoaded(it.regulate(Categories.Order.FAVORITE))
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // Default to 0 if no tab position is passed.
            tabPosition = requireArguments().getInt(tabPosKey)
            // Goes through the override, so tabPosition and the base class both get the passed
            // position.
            savePosition(tabPosition)
        }
        setupHomeButton(rootView)
    }

    private fun setupHomeButton(rootView: View) {
        val linearLayout =  rootView.findViewById<LinearLayout>(R.id.b2b_root_linear_layout)
        // The home tab is marked unselected on setup and selected just before leaving for the home
        // screen.
        UiUtil.getInstance().updateTabSelection(context, linearLayout, false)
        // The first child of the layout acts as the home button.
        linearLayout.getChildAt(0).setOnClickListener {
            UiUtil.getInstance().updateTabSelection(context, linearLayout, true)
            val bundle = Bundle()
            bundle.putInt(tabPosKey, tabPosition)
            val b2BHomeFragment = B2BHomeFragment()
            b2BHomeFragment.arguments = bundle
            val fr = fragmentManager
            // If there is no fragment manager or transaction, the tap only updates the tab
            // selection and does not navigate.
            if (fr != null) {
                val ft: FragmentTransaction? = fr.beginTransaction()
                if (ft != null) {
                    // Replaces whatever occupies main_content, including this fragment if it is
                    // there.
                    val tran = ft.replace(R.id.main_content, b2BHomeFragment)
                    tran?.commit()
                }
            }
        }
    }

    override fun savePosition(position: Int) {
        // Stored before the base call so the home button sees the same position as the pager.
        tabPosition = position
        super.savePosition(position)
    }

    override fun setupTabs(tabLayout: TabLayout?) {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The tab's visible text is used as the analytics name.
                    MagazineAnalytics.trackSubTabView(tab.text.toString())
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // No operation here
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    // No operation here
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_b2b_page_ranking
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getToolbarTitle(): String {
        return MagazineApplication.getAppContext().getString(R.string.page_ranking_title)
    }

    override fun createCategoryAdapter(): CategoryPagerAdapter {
        // The child fragment manager nests the category pages inside this fragment.
        return B2BPageRankingPagerAdapter(childFragmentManager)
    }

    override fun showToolbarLine(): Boolean {
        return true
    }
}
