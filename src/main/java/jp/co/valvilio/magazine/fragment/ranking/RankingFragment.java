package jp.co.valvilio.magazine.fragment.ranking;

import com.google.android.material.tabs.TabLayout;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter;
import jp.co.valvilio.magazine.fragment.base.CategoryPagerFragment;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.provider.DataCallback;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import app.home.CategoriesProvider;
import jp.co.valvilio.magazine.util.ReproHelper;

/**
 * RankingFragment load categories metadata then pass data to TabLayout and Pager adapter to display
 */
public class RankingFragment extends CategoryPagerFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking;
    }

    /**
     * get title of this fragment
     * 
     * @return A string which is title of this fragment
     */
    @Override
    public Object getToolbarTitle() {
        return getRankingTitle();
    }

    /**
     * get instance of {@link CategoryPagerAdapter}
     * 
     * @return instance of {@link CategoryPagerAdapter}
     */
    @Override
    protected CategoryPagerAdapter createCategoryAdapter() {
        return new RankingPagerAdapter(getChildFragmentManager());
    }

    /**
     * Tell repro this screen is displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.RANKING);
    }

    /**
     * The category tabs need no setup beyond setupCategoryTabs.
     */
    @Override
    protected void setupTabs(TabLayout tabLayout) {
    }

    /**
     * Load categories metadata and update tab layout
     */
    @Override
    protected void setupCategoryTabs(final TabLayout tabLayout) {
        CategoriesProvider.getInstance().load(new DataCallback<Categories>() {
            @Override
            public void onResult(Categories categories, LoadStatus status, RemException e) {
                // A null Categories result is passed on as null instead of being regulated.
                // Otherwise categories are put in MAGAZINE_LIST order before being handed to the
                // tabs.
                RankingFragment.this.onCategoriesLoaded(categories == null ? null : categories.regulate(Categories.Order.MAGAZINE_LIST));
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    /**
     * Read through the application instance rather than the fragment, so this does not depend on
     * the fragment being attached.
     */
    public String getRankingTitle() {
        return MagazineApplication.getAppContext().getString(R.string.ranking);
    }

    /**
     * component using this class does not need to be refreshed.
     */
    public boolean isRefreshable() {
        return false;
    }
}
