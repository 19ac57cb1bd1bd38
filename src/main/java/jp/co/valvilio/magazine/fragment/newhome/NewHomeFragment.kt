/*
 * Builds the list of magazine categories for the home tab and hands it to the base fragment
 * through replaceData. Every list starts with two fixed entries: "all categories" with id "-1" and
 * "latest issue" with id "-111". The loaded categories follow them. setupDataAsync picks the
 * source: the server list when the user is logged in or the session requires a category update,
 * otherwise the stored favorite categories. Both loads go through a provider listener, so the list
 * changes only when that callback runs.
 */
package jp.co.valvilio.magazine.fragment.newhome

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.ImageView

import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.DownloadBannerFragment
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.FavoriteCategories
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.provider.DataDispatcher
import app.home.CategoriesProvider
import home.FavoriteCategoriesProvider
import jp.co.valvilio.magazine.util.SessionManager
import jp.co.valvilio.magazine.util.SiteCatalystHelper
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter
import jp.co.valvilio.magazine.view.adapter.HomeCategoryAdapter

/**
 * This fragment displays the magazine categories on the home tab.
 */
class NewHomeFragment : DownloadBannerFragment() {

    /**
     * PAGE is the analytics page for this fragment; NewHomePageAdapter reports it for all three
     * home tabs.
     */
    companion object {
        val PAGE: SiteCatalystHelper.PAGE
            get() = SiteCatalystHelper.PAGE.HOME
    }

    /**
     * The "-1" id marks the all-categories entry; the server loop skips that id so the entry
     * appears only once.
     */
    private fun createAllCategoriesInfo(): CategoryInfo {
        val context = MagazineApplication.getAppContext()
        return CategoryInfo( "-1",
               context.resources.getString(R.string.all_categories_of_home), 0)
    }

    private fun createLatestIssueInfo(): CategoryInfo {
        val context = MagazineApplication.getAppContext()
        return CategoryInfo( "-111",
                context.resources.getString(R.string.new_home_latest_issue), 0)
    }

    override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
        return HomeCategoryAdapter()
    }

    /**
     * The empty-state view gets its illustration here but starts hidden. It is returned so the
     * base class can show or hide it.
     */
    override fun setupEmptyStateView(rootView: View): View {
        val background = ContextCompat.getDrawable(rootView.context, R.drawable.illust_history_none)
        val emptyViewImage = rootView.findViewById(R.id.empty_image) as ImageView
        emptyViewImage.setImageDrawable(background)
        val emptyView = rootView.findViewById<View>(R.id.empty_state_view)
        emptyView.visibility = View.GONE
        return emptyView
    }

    /**
     * Logged-in users always get the server list. A logged-out user gets it only when an update is
     * required and otherwise sees favorites.
     */
    override fun setupDataAsync() {
        if (SessionManager.getInstance().isLoggedIn()) {
            loadCategoriesFromServer()
        } else if (SessionManager.getInstance().isCategoryUpdateRequired()) {
            loadCategoriesFromServer()
        } else {
            loadFavoriteCategories()
        }
    }

    private fun loadCategoriesFromServer() {
        CategoriesProvider.getInstance().load(object : LoadListener<Categories> {
            override fun onLoaded(categories: Categories?,
                                      status: LoadListener.LoadStatus?,
                                      e: RemException?) {
                // A null or empty result leaves the current list untouched; status and error are
                // not examined.
                if (categories != null && !categories.isEmpty) {
                    val categoryInfos = ArrayList<CategoryInfo>()
                    categoryInfos.add(createAllCategoriesInfo())
                    categoryInfos.add(createLatestIssueInfo())
                    // The server list is reordered into favorite order before copying, and the !!
                    // below throws if regulate returns null.
                    val zeroCategories = categories.regulate(Categories.Order.FAVORITE)
                    for (category in zeroCategories!!.categories) {
                        // Skip the "-1" category, which is already added above.
                        if (category.categoryId == "-1")
                            continue
                        val categoryId = category.categoryId
                        val categoryName = category.categoryName
                        categoryInfos.add(CategoryInfo(categoryId, categoryName, 0))
                    }
                    // Example: server categories "-1", "3", "7" give the list "-1", "-111", "3",
                    // "7", with the server's own "-1" dropped.
                    replaceData(categoryInfos)
                }
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }

    private fun loadFavoriteCategories() {
        FavoriteCategoriesProvider.getInstance().load(object : LoadListener<FavoriteCategories> {
            override fun onLoaded(categories: FavoriteCategories?,
                                      status: LoadListener.LoadStatus?,
                                      e: RemException?) {
                // A null result becomes an empty Categories, so the list is still replaced and
                // shows just the two fixed entries.
                val favoriteCategories = if (categories == null) Categories() else categories.toCategories()
                val categoryInfos = ArrayList<CategoryInfo>()
                categoryInfos.add(createAllCategoriesInfo())
                categoryInfos.add(createLatestIssueInfo())
                // Favorites are copied in the order toCategories gives, with no "-1" filter,
                // unlike the server path.
                for (category in favoriteCategories!!.categories) {
                    val categoryId = category.categoryId
                    val categoryName = category.categoryName
                    categoryInfos.add(CategoryInfo(categoryId, categoryName, 0))
                }
                replaceData(categoryInfos)
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
    }

    fun isBannerEnabled(): Boolean {
        return false
    }

    override fun isGridLayout(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_home
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
