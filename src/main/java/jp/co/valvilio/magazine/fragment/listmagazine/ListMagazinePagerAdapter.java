/*
 * Builds the category pages of the magazine list pager. The category id "-1" gets the
 * all-categories page and any other id gets a ListMagazineCategoryFragment, each created with the
 * value of ListMagazineFragment.sortKey at that moment.
 */
package jp.co.valvilio.magazine.fragment.listmagazine;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter;

class ListMagazinePagerAdapter extends CategoryPagerAdapter {
    @Override
    public Fragment getItem(int i) {
        // Hard coded for all category.
        if (getCategoryIdAt(i).equals("-1")) {
            return ListMagazineAllCategoriesFragment.newInstance2(
                    "-1",
                    ListMagazineFragment.sortKey);
        } else {
            return ListMagazineCategoryFragment.newInstance(
                    getCategoryIdAt(i),
                    ListMagazineFragment.sortKey);
        }
    }

    public ListMagazinePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Returning POSITION_NONE for every page makes the pager drop and rebuild its pages on each
     * data change, so rebuilt pages read the current categories and sort key in getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        // Force the pager to recreate the fragments.
        return POSITION_NONE;
    }
}
