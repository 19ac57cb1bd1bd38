/*
 * Tab pager over categories whose tabs scroll; it opens on the all-categories tab by default and
 * reselects the remembered tab after a category list arrives.
 */
package jp.co.valvilio.magazine.fragment.base;

import com.google.android.material.tabs.TabLayout;

import jp.co.valvilio.magazine.model.db.Categories;

public abstract class CategoryPagerFragment extends TabPagerFragment {

    @Override
    protected int getDefaultPosition() {
        // The adapter stays null until onCreate has built it, and 0 is used until then.
        if (getCategoryAdapter() != null) {
            return getCategoryAdapter().getAllCategoryPosition();
        }
        return 0;
    }

    @Override
    protected void onPageChanged(int page) {

    }

    @Override
    protected int getTabMode() {
        return TabLayout.MODE_SCROLLABLE;
    }

    @Override
    public void onStart() {
        super.onStart();

        setupCategoryTabs(tabLayout);
    }

    protected abstract void setupCategoryTabs(TabLayout tabLayout);

    protected abstract CategoryPagerAdapter createCategoryAdapter();

    @Override
    protected TabPagerAdapter createTabAdapter() {
        return createCategoryAdapter();
    }

    protected CategoryPagerAdapter getCategoryAdapter() {
        return (CategoryPagerAdapter) pagerAdapter;
    }

    protected void onCategoriesLoaded(final Categories categories) {
        getCategoryAdapter().updateCategories(categories);

        // The remembered position is applied only if the updated tab row is long enough; for
        // example, position 4 with 3 tabs selects nothing.
        if (tabLayout.getTabCount() > getInitialPosition()) {
            TabLayout.Tab tab = tabLayout.getTabAt(getInitialPosition());
            if (tab != null) {
                tab.select();
            }
        }
    }

}
