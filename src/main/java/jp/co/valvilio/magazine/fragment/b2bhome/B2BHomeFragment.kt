/*
 * Builds the home screen as a pager of category tabs, plus a second root-layout child that swaps
 * this screen for B2BPageRankingFragment. Tabs come from favorite categories when logged in, or
 * from all categories without "-1" otherwise. Either list goes to onCategoriesLoaded, and
 * B2BHomePagerAdapter puts its own "-1" category in front. tabPosition follows savePosition and is
 * passed to the ranking fragment under "tabPos". The same key is read back in onViewCreated when
 * arguments are present. Page changes and tab selections are reported to ReproHelper and
 * MagazineAnalytics.
 */
package jp.co.valvilio.magazine.fragment.b2bhome

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import app.home.CategoriesProvider
import home.FavoriteCategoriesProvider
import io.realm.RealmList
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.b2bpageranking.B2BPageRankingFragment
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter
import jp.co.valvilio.magazine.fragment.base.CategoryPagerFragment
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.model.db.FavoriteCategories
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.util.MagazineAnalytics
import jp.co.valvilio.magazine.util.ReproHelper
import jp.co.valvilio.magazine.util.ReproHelper.ScreenEvent.HOME_CATEGORY
import jp.co.valvilio.magazine.util.ReproHelper.ScreenEvent.HOME_FAVORITE_TITLE
import jp.co.valvilio.magazine.util.ReproHelper.ScreenEvent.HOME_LATEST
import jp.co.valvilio.magazine.util.ReproHelper.ScreenEvent.HOME_RECOMMENDATION
import jp.co.valvilio.magazine.util.UiUtil

class B2BHomeFragment : CategoryPagerFragment() {
    private val TAG = B2BHomeFragment::class.java.simpleName
    /**
     * Mirrors the last position given to savePosition so the ranking fragment can be handed the
     * current tab.
     */
    private var tabPosition = 0
    private val tabPositionKey = "tabPos"

    /**
     * Maps a page's category id to a screen event id. "-1", the adapter's default category, counts
     * as the latest screen, two fixed ids have their own events, and every other id is a plain
     * category.
     */
    private fun toScreenEventId(categoryId: String): String {
        return when(categoryId) {
            "00000000-0000-0000-0000-000000000001" -> HOME_FAVORITE_TITLE.id
            "00000000-0000-0000-0000-000000000002" -> HOME_RECOMMENDATION.id
            "-1" -> HOME_LATEST.id
            else -> HOME_CATEGORY.id
        }
    }

    // Loads the categories; the special "-1" category item is filtered out.
    private fun loadCategories() {
        CategoriesProvider.getInstance().load({ originalCategories: Categories?, _: LoadListener.LoadStatus, _: RemException? ->
            if (originalCategories != null && !originalCategories.isEmpty) {

                // Filter special category items
                val filteredCategories = RealmList<Category>()
                // "-1" is dropped here because B2BHomePagerAdapter adds its own "-1" category
                // first, which would otherwise show twice.
                for (category in originalCategories.categories) {
                    if (category.categoryId != "-1") {
                        filteredCategories.add(category)
                    }
                }
                // Changes the loaded Categories object in place before it is regulated.
                originalCategories.categories = filteredCategories

                // Regulate categories and pass them on
                onCategoriesLoaded(originalCategories.regulate(Categories.Order.FAVORITE))
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }

    // Loads the favorite categories; an empty Categories is used when there are none.
    private fun loadFavoriteCategories() {
        FavoriteCategoriesProvider.getInstance().load({ favoriteCategories: FavoriteCategories?, _: LoadListener.LoadStatus, _: RemException? ->
            onCategoriesLoaded(if (favoriteCategories == null) Categories() else favoriteCategories.toCategories())
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }

    override fun setupTabs(tabLayout: TabLayout?) {
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Reports the tab's visible text, not its category id.
                MagazineAnalytics.trackMagazineListTabView(tab.text.toString())
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setupRootLayout(rootView: View) {
        val root: LinearLayout = rootView.findViewById(R.id.b2b_root_linear_layout)
        UiUtil.getInstance().updateTabSelection(context, root, true)
        // The root's child at index 1 works as the ranking switch.
        root.getChildAt(1).setOnClickListener { v ->
            if (fragmentManager != null) {
                UiUtil.getInstance().updateTabSelection(context, root, false)
                val args = Bundle()
                // Passes the current tab so it can be restored later under the same key.
                args.putInt(tabPositionKey, tabPosition);
                val fragment: Fragment = B2BPageRankingFragment()
                fragment.arguments = args
                // Replaces the content of main_content, which takes this fragment off screen.
                fragmentManager?.beginTransaction()?.replace(R.id.main_content, fragment)?.commit()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_b2b_home
    }

    override fun getToolbarTitle(): Drawable? {
        return ContextCompat.getDrawable(MagazineApplication.getAppContext(), R.drawable.b2b_toolbar_image)
    }

    override fun createCategoryAdapter(): CategoryPagerAdapter {
        return B2BHomePagerAdapter(childFragmentManager)
    }

    override fun showToolbarLine(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // getInt gives 0 when the key is absent, so tab 0 is the fallback.
            tabPosition = arguments?.getInt(tabPositionKey) ?: 0
            savePosition(tabPosition)
        }
        setupRootLayout(rootView)
    }

    override fun onPageChanged(position: Int) {
        super.onPageChanged(position)
        // Turns the pager position into a category id via the adapter, so the event follows the
        // adapter's order with "-1" first.
        val categoryId = categoryAdapter.getCategoryIdAt(position)
        ReproHelper.trackEvent(toScreenEventId(categoryId))
    }

    override fun savePosition(position: Int) {
        // Stored before the super call so tabPosition always matches what the base class saved.
        tabPosition = position
        super.savePosition(tabPosition)
    }

    override fun setupCategoryTabs(tabLayout: TabLayout) {
        // Login state is checked on every call, so the tab source can change between setups.
        if (LoginManager.getInstance().isLoggedIn) {
            loadFavoriteCategories()
        } else {
            loadCategories()
        }
    }
}
