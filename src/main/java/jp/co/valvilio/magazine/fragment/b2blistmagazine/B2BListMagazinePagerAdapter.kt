/*
 * Supplies one category page per pager position, built from the category id at that position and
 * the sort key current when the page is created.
 */
package jp.co.valvilio.magazine.fragment.b2blistmagazine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter

class B2BListMagazinePagerAdapter(fm: FragmentManager) :
    CategoryPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val categoryId = getCategoryIdAt(position)
        return B2BListMagazineCategoryFragment.newInstance(
            categoryId,
            B2BListMagazineFragment.currentSortKey
        )
    }

    // Makes the pager recreate every page whenever the data set changes
    override fun getItemPosition(item: Any): Int {
        return POSITION_NONE
    }
}
