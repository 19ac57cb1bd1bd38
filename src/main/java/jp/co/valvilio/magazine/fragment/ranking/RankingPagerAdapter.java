/*
 * Builds one ranking page for each category tab by creating a RankingCategoryFragment for that
 * position's category id.
 */
package jp.co.valvilio.magazine.fragment.ranking;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;

class RankingPagerAdapter extends CategoryPagerAdapter {
    RankingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on each call, using the base adapter's lookup of the category id
        // at this position.
        return RankingCategoryFragment.newInstance(getCategoryIdAt(position));
    }

    public SiteCatalystHelper.PAGE getPage(int position) {
        // Every position reports the same RANKING analytics page.
        return SiteCatalystHelper.PAGE.RANKING;
    }
}
