/*
 * Supplies one PopularRankingChildFragment page per category to a ViewPager2, and tells each page
 * its index through the fragment arguments.
 */
package jp.co.valvilio.magazine.mvvm.view.adapter.popular_ranking

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import jp.co.valvilio.magazine.model.db.Category
import jp.co.valvilio.magazine.mvvm.view.fragment.PopularRankingChildFragment

class PopularRankingViewPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val categories: List<Category> = mutableListOf()
) : FragmentStateAdapter(fragmentActivity) {
    /**
     * Only the index is passed, under the key "position", so the page must work out its category
     * from that index.
     */
    override fun createFragment(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("position", position)
        return PopularRankingChildFragment().apply {
            arguments = bundle
        }
    }

    /**
     * getRealCount subtracts two and this adds them back, so the page count equals
     * categories.size; with the default empty list it is 0.
     */
    override fun getItemCount(): Int {
        return getRealCount() + 2
    }

    fun getRealCount(): Int {
        return categories.size - 2
    }
}
