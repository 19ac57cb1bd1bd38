/*
 * Pager adapter for three home tabs: recommendations, categories and favorite titles. getItem
 * reads the label resource id stored in items at the given position and creates a new fragment for
 * that tab. getSiteCatalystPage maps the same ids to an analytics page. Both methods match an id
 * only against these three labels.
 */
package jp.co.valvilio.magazine.fragment.newhome

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import jp.co.valvilio.magazine.R
import jp.co.valvilio.magazine.fragment.base.FixedTabPagerAdapter
import jp.co.valvilio.magazine.fragment.home.HomeFavoriteTitleFragment
import jp.co.valvilio.magazine.fragment.home.HomeRecommendationFragment
import jp.co.valvilio.magazine.util.SiteCatalystHelper

/**
 * Pager adapter for the home tabs.
 * Includes recommendation, magazine, favorite_title tabs.
 */
class NewHomePageAdapter(fm: FragmentManager) : FixedTabPagerAdapter(fm) {
    /**
     * The three label ids are added in this order from the init block of an anonymous ArrayList
     * subclass.
     */
    override fun getTabResourceIds(): List<Int> = object : ArrayList<Int>() {
        init {
            add(R.string.new_home_recommendation)
            add(R.string.new_home)
            add(R.string.new_home_favorite_title)
        }
    }

    override fun getItem(position: Int): Fragment {
        val pageId = items[position]
        if (pageId != null && pageId == R.string.new_home_recommendation) {
            return HomeRecommendationFragment()
        }
        else if (pageId != null && pageId == R.string.new_home) {
            return NewHomeFragment()
        }
        else if (pageId != null && pageId == R.string.new_home_favorite_title) {
            return HomeFavoriteTitleFragment()
        }

        // Reaching this line means items held null or an id that none of the three tabs uses; no
        // fragment is returned then.
        throw IllegalArgumentException("no tab for $pageId")
    }

    /**
     * Each tab reports the home page (whose name the recommendation and favorite title labels
     * complete); an unknown id reports none.
     */
    fun getSiteCatalystPage(position: Int): SiteCatalystHelper.PAGE? {
        val pageId = items[position]
        if (pageId != null && pageId == R.string.new_home_recommendation) {
            return NewHomeFragment.PAGE
        }
        else if (pageId != null && pageId == R.string.new_home) {
            return NewHomeFragment.PAGE
        }
        else if (pageId != null && pageId == R.string.new_home_favorite_title) {
            return NewHomeFragment.PAGE
        }

        return null
    }
}
