/*
 * Supplies the pages for the ranking tabs: looks up each position's category id and builds a new
 * PageRankingCategoryFragment for it.
 */
package jp.co.valvilio.magazine.fragment.pageranking

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter

/**
 * Category Pager Adapter class for Page Ranking Screen
 */

class PageRankingPagerAdapter(fm: FragmentManager) : CategoryPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val categoryId = getCategoryIdAt(position)
        return PageRankingCategoryFragment.newInstance(categoryId)
    }
}
