/*
 * Supplies the pager's pages. The "-1" category gets one B2BHomeAllFragment that this adapter
 * caches, and every other id gets a new B2BHomeCategoryFragment. updateCategories puts the default
 * "-1" category in front of each non-empty list before the base class receives it.
 */
package jp.co.valvilio.magazine.fragment.b2bhome

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter
import jp.co.valvilio.magazine.model.db.Categories
import jp.co.valvilio.magazine.model.db.Category

class B2BHomePagerAdapter(fm: FragmentManager) : CategoryPagerAdapter(fm) {

    private var allFragment: B2BHomeAllFragment? = null

    override fun getItem(position: Int): Fragment {
        val categoryId = getCategoryIdAt(position)

        if (categoryId == "-1") {
            // Created on first request and then reused, so the all-issues page keeps one instance
            // per adapter.
            if (allFragment == null) {
                allFragment = B2BHomeAllFragment()
            }
            return allFragment as B2BHomeAllFragment
        }
        // A new instance is built on each call for ids other than "-1".
        return B2BHomeCategoryFragment.newInstance(categoryId)
    }

    override fun updateCategories(categories: Categories?) {
        // A null or empty list never reaches the base class, and no default category is added for
        // it.
        if (categories != null && !categories.isEmpty) {

            // Builds a new Categories with the default ones first, leaving the passed instance unchanged.
            val newOne = Categories()
            newOne.categories.addAll(createDefaultCategories())
            newOne.categories.addAll(categories.categories)

            super.updateCategories(newOne)
        }
    }

    override fun createDefaultCategories(): List<Category> {
        // An anonymous ArrayList whose init block adds the single "-1" category labelled with
        // all_categories_of_home.
        val categories = object : ArrayList<Category>() {
            init {
                add(Category("-1", R.string.all_categories_of_home))
            }
        }
        return categories
    }
}
