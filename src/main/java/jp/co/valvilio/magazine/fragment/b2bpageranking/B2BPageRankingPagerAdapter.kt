/*
 * Builds the tab list for the page ranking pager. It puts a default "-1" category in front of the
 * loaded categories and creates one B2BPageRankingCategoryFragment for each position from its
 * category id.
 */
package jp.co.valvilio.magazine.fragment.b2bpageranking

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category

/**
 * The Adapter that provides the page ranking fragment for each category.
 */
class B2BPageRankingPagerAdapter(fm: FragmentManager) : CategoryPagerAdapter(fm) {

    override fun updateCategories(categories: Categories?) {
        // Returns without calling super, so the earlier tabs stay when nothing new is loaded.
        if (categories == null || categories.isEmpty) {
            return
        }

        // Loaded categories A, B become -1, A, B, so the default tab always comes first.
        val merged = Categories()
        merged.categories.addAll(createDefaultCategories())
        merged.categories.addAll(categories.categories)

        super.updateCategories(merged)
    }

    override fun getItem(position: Int): Fragment {
        // A new fragment is built on each call, with the category id of that position in its
        // arguments.
        return B2BPageRankingCategoryFragment.newInstance(getCategoryIdAt(position))
    }

    override fun createDefaultCategories(): List<Category> {
        return object : ArrayList<Category>() {
            // The default category that covers all categories
            init {
                // The id "-1" is what B2BPageRankingCategoryFragment turns into "all".
                add(Category("-1", R.string.all_categories_of_home))
            }
        }
    }
}
