/*
 * Builds the home screen's list of category rows and hands it to HomeAdapter through replaceData.
 * setupDataAsync picks a path from the login state. Preview and free-access users go through
 * loadCategories, which loads the repository categories and then all categories. Everyone else
 * goes through loadDefaultCategories, which loads the repository categories and then favorite
 * categories. Each repository callback stores its results in latestCategoryInfos and categoryInfos
 * before starting the provider load, and the list builders read those fields. Every built list
 * starts with the same fixed rows in the same order, then the provider's categories, then the
 * repository's categories.
 */
package jp.co.valvilio.magazine.fragment.home

import android.view.View
import android.widget.ImageView
import app.home.ui.HomeAdapter
import androidx.core.content.ContextCompat
import app.home.CategoriesProvider
import home.FavoriteCategoriesProvider
import app.home.PlaningSlotRepository2
import jp.co.valvilio.magazine.MagazineApplication
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.exception.RemException
import jp.co.valvilio.magazine.fragment.base.DownloadBannerFragment
import jp.co.valvilio.magazine.model.CategoryInfo
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.FavoriteCategories
import jp.co.valvilio.magazine.provider.DataDispatcher
import jp.co.valvilio.magazine.provider.LoadListener
import jp.co.valvilio.magazine.util.LoginManager
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter

class HomeFragment : DownloadBannerFragment() {

  override fun createBaseViewAdapter(): CornerBackgroundAdapter<*> {
    return HomeAdapter()
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_new_home
  }

  override fun isGridLayout(): Boolean {
    return false
  }


  /**
   * Home Fragment Recycler View Content
   */

  private var latestCategoryInfos: ArrayList<CategoryInfo>? = null
  /**
   * Repository categories appended at the end of each built list; this field and
   * latestCategoryInfos stay null, or keep results from an earlier load, when the repository
   * reports an error.
   */
  private var categoryInfos: ArrayList<CategoryInfo>? = null

  /**
   * Preview users and free-access users both take the all-categories path; only users who match
   * neither condition get the favorites-based list.
   */
  override fun setupDataAsync() {
    if (LoginManager.getInstance().isPreviewUser()) {
      loadCategories()
    } else if (LoginManager.getInstance().isFreeAccessAvailable()) {
      loadCategories()
    } else {
      loadDefaultCategories()
    }
  }

  private fun loadDefaultCategories() {
    PlaningSlotRepository2.loadCategories(object : PlaningSlotRepository2.CategoryListener {
      override fun onSuccess(
          underLatestCategoryInfo: ArrayList<CategoryInfo>?,
          underCategoryCategoryInfo: ArrayList<CategoryInfo>?
      ) {
        latestCategoryInfos = underLatestCategoryInfo
        categoryInfos = underCategoryCategoryInfo
        fetchFavoriteCategories()
      }

      // The list is still built on error, using whatever the fields already hold; null fields just
      // contribute no rows.
      override fun onError(errorDetails: String) {
        fetchFavoriteCategories()
      }
    })
  }

  private fun loadCategories() {
    PlaningSlotRepository2.loadCategories(object : PlaningSlotRepository2.CategoryListener {
      override fun onSuccess(
          underLatestCategoryInfo: ArrayList<CategoryInfo>?,
          underCategoryCategoryInfo: ArrayList<CategoryInfo>?
      ) {
        latestCategoryInfos = underLatestCategoryInfo
        categoryInfos = underCategoryCategoryInfo
        fetchCategories()
      }

      // As with the default path, a failed repository load still fetches and shows the provider's
      // categories.
      override fun onError(errorDetails: String) {
        fetchCategories()
      }
    })
  }

  private fun fetchCategories() {
    val fragment = this
    // The listener passes the fragment in as context, and the builders read latestCategoryInfos
    // from it and call replaceData on it.
    CategoriesProvider.getInstance()
      .load(LoadListener { categories, status, e ->
        buildCategoryList(
            fragment,
            categories,
            status,
            e
        )
      }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
  }

  private fun fetchFavoriteCategories() {
    val fragment = this
    FavoriteCategoriesProvider.getInstance()
      .load(LoadListener { categories, status, e ->
        buildFavoriteCategoryList(
            fragment,
            categories,
            status,
            e
        )
      }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER)
  }

  /**
   * Resulting order: all-categories row (-1), repository latest rows, ranking row (-2),
   * latest-issue row (-111), provider categories sorted by FAVORITE, then repository categories;
   * status and e are not read.
   */
  private fun buildCategoryList(
      context: HomeFragment,
      categories: Categories?,
      status: LoadListener.LoadStatus,
      e: RemException?
  ) {
    // 間違ってnullがセットされないようにする
    // Retrieved categories but no categories record match search condition.
    if (categories?.isEmpty() != false) {
      return
    }
    val categoryInfos = arrayListOf<CategoryInfo>()

    // Add default all categories category
    categoryInfos.add(createAllCategoriesInfo())

    // add latest issue
    setStickyLatestCategoryInfo(context, categoryInfos)

    // Add page ranking room
    categoryInfos.add(createRankingCategoryInfo())

    // Add latest issues of each category
    categoryInfos.add(createLatestIssueCategoryInfo())

    // add favorite categories
    var categoriesModel = categories
    // Cannot be null here, because the check above returned on null.
    categoriesModel = categoriesModel!!.regulate(Categories.Order.FAVORITE)
    // Drops any provider entry with id "-1", so it cannot duplicate the fixed all-categories row
    // that uses the same id.
    categoriesModel.categories.filter {
      it.categoryId != "-1"
    }.forEach {
      categoryInfos.add(CategoryInfo(it.categoryId, it.categoryName, 0))
    }

    // "this.categoryInfos" is the repository field, while the unqualified name is the local list
    // being built; each repository entry gets its index, e.g. 0, 1, 2 for three entries.
    this.categoryInfos?.forEachIndexed { index, categoryInfo ->
      categoryInfos.add(CategoryInfo(categoryInfo.categoryId, categoryInfo.categoryName, index))
    }

    // replace the new list
    context.replaceData(categoryInfos)

  }

  /**
   * Unlike buildCategoryList, a null result becomes an empty Categories, so the fixed and
   * repository rows are still shown, and favorite entries are not filtered by id.
   */
  private fun buildFavoriteCategoryList(
      context: HomeFragment,
      categories: FavoriteCategories?,
      status: LoadListener.LoadStatus,
      e: RemException?
  ) {
    // 間違ってnullがセットされないようにする
    var categoriesModel: Categories = if (categories == null) Categories() else categories.toCategories()

    val categoryInfos = arrayListOf<CategoryInfo>()

    // Add default all categories category
    categoryInfos.add(createAllCategoriesInfo())

    // add latest issue
    setStickyLatestCategoryInfo(context, categoryInfos)

    // Add page ranking room
    categoryInfos.add(createRankingCategoryInfo())

    // Add latest issues of each category
    categoryInfos.add(createLatestIssueCategoryInfo())

    // add favorite categories

    categoriesModel.categories.forEach {
      categoryInfos.add(CategoryInfo(it.categoryId, it.categoryName, 0))
    }

    this.categoryInfos?.forEachIndexed { index, categoryInfo ->
      categoryInfos.add(CategoryInfo(categoryInfo.categoryId, categoryInfo.categoryName, index))
    }

    // replace the new list
    context.replaceData(categoryInfos)
  }


  /**
   * All three fixed rows read their label from app resources and use a negative id with 0 as the
   * third value.
   */
  private fun createAllCategoriesInfo(): CategoryInfo {
    val categoryName = MagazineApplication.getAppContext()
        .resources.getString(R.string.all_categories_of_home)
    return CategoryInfo("-1", categoryName, 0)
  }

  private fun createRankingCategoryInfo(): CategoryInfo {
    val categoryName = MagazineApplication.getAppContext()
        .resources.getString(R.string.new_home_page_ranking_article)
    return CategoryInfo("-2", categoryName, 0)
  }

  private fun createLatestIssueCategoryInfo(): CategoryInfo {
    val categoryName = MagazineApplication.getAppContext()
        .resources.getString(R.string.new_home_latest_issue)
    return CategoryInfo("-111", categoryName, 0)
  }

  private fun setStickyLatestCategoryInfo(
      context: HomeFragment,
      categoryInfos: ArrayList<CategoryInfo>
  ) {
    // Adds nothing when the field is null; otherwise each entry gets its position, so two entries
    // get 0 and 1 and sit right after the all-categories row.
    context.latestCategoryInfos?.forEachIndexed { index, categoryInfo ->
      categoryInfos.add(CategoryInfo(categoryInfo.categoryId, categoryInfo.categoryName, index))
    }
  }

  /**
   * Puts the network icon on the empty-state image and returns the empty-state view already
   * hidden.
   */
  override fun setupEmptyStateView(rootView: View): View {
    rootView.findViewById<ImageView>(R.id.empty_image).setImageDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.ic_status_network))
    val view: View = rootView.findViewById(R.id.empty_state_view)
    view.visibility = View.GONE

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
