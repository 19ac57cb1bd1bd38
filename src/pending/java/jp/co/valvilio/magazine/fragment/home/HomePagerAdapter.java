/*
 * Home pager adapter that puts fixed pages ahead of the loaded categories and maps each position
 * to a fragment. Non-guest sessions get two fixed categories before an all-issues page; any other
 * id becomes a HomeCategoryFragment.
 */
package jp.co.valvilio.magazine.fragment.home;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.util.SessionManager;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;

/**
 * Pager adapter of Home
 */
class HomePagerAdapter extends CategoryPagerAdapter {

    HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected List<Category> getDefaultCategories() {
        // A new list is built at each call, so the guest check reflects the session at that
        // moment, and insertion order puts the fixed pages first.
        return new ArrayList<Category>() {{
            if (!SessionManager.getInstance().isGuest()) {
                add(new Category("00000000-0000-0000-0000-000000000002",
                        R.string.recommendation));
                add(new Category("00000000-0000-0000-0000-000000000001",
                        R.string.favorite_title));
            }
            add(new Category("-1", R.string.all_categories_of_home));
        }};
    }

    @Override
    public void setCategories(@Nullable Categories categories) {
        // A null or empty list returns without calling super, so the current pages stay as they
        // are.
        if (categories == null || categories.isEmpty()) {
            return;
        }

        // Example: a non-guest with two loaded categories gets five pages: the two fixed ones, the
        // all-issues page, then the two loaded.
        Categories superCategories = new Categories();
        superCategories.getCategories().addAll(getDefaultCategories());
        superCategories.getCategories().addAll(categories.getCategories());
        super.setCategories(superCategories);
    }

    @Override
    public Fragment getItem(int position) {
        String categoryId = getCategoryId(position);
        switch (categoryId) {
            case "00000000-0000-0000-0000-000000000002":
                return new HomeRecommendationFragment();
            case "00000000-0000-0000-0000-000000000001":
                return new HomeFavoriteTitleFragment();
            case "-1":
                return new HomeAllFragment();
            default:
                // Every id not matched above is treated as a real category and handed to the new
                // fragment's arguments.
                return HomeCategoryFragment.newInstance(categoryId);
        }
    }

    @Override
    public SiteCatalystHelper.PAGE getPageType(int position) {
        return SiteCatalystHelper.PAGE.HOME;
    }

}
