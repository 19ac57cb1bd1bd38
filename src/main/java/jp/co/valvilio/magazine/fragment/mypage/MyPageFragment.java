/*
 * Hosts the My Page tabs and builds a MyPagePagerAdapter from this fragment's arguments. On view
 * creation it selects the initial tab. When the fragment is shown again after being hidden, it
 * reads a tab index from its arguments and selects that tab after a short delay. Each tab
 * selection is reported to analytics under the tab's text.
 */
package jp.co.valvilio.magazine.fragment.mypage;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.base.FixedTabPagerAdapter;
import jp.co.valvilio.magazine.fragment.base.FixedTabPagerFragment;
import jp.co.valvilio.magazine.util.MagazineAnalytics;

public class MyPageFragment extends FixedTabPagerFragment {

    public static String TAG = "MyPageFragment";

    /**
     * Holds the adapter made in createFixedAdapter so it can be reached from outside this class.
     */
    public MyPagePagerAdapter pagerAdapter2;

    private void handleDeepLink(Bundle arguments) {
        // getInt returns 0 when the key is absent, which opens the first tab. An index with no tab
        // gives null and leaves the selection unchanged.
        int pages = arguments.getInt("DeepLinkPages");
        TabLayout.Tab selectedTab = tabLayout.getTabAt(pages);
        if (selectedTab != null) {
            selectedTab.select();
        }
    }

    private void selectDefaultTab(TabLayout tabLayout) {
        // Either branch selects the tab at getInitialPosition(), because the first branch only
        // runs when that equals the default.
        if (getInitialPosition() == getDefaultPosition()) {
            tabLayout.getTabAt(getDefaultPosition()).select();
        } else {
            tabLayout.getTabAt(getInitialPosition()).select();
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            final Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }

            // The arguments are cleared before the posted runnable runs, so each set of deep-link
            // arguments is applied once and later shows do nothing.
            setArguments(null);
            viewPager.postDelayed(
                    () -> handleDeepLink(arguments), 100);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectDefaultTab(tabLayout);
    }

    @Override
    public String getToolbarTitle() {
        return MagazineApplication.getAppContext().getString(R.string.my_page);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_page;
    }

    @Override
    protected int getDefaultPosition() {
        // Index 2 is the reading-history tab in MyPagePagerAdapter's tab list.
        return 2;
    }

    @Override
    public boolean showToolbarLine() {
        return false;
    }

    @Override
    protected int getTabMode() {
        return 0;
    }

    @Override
    protected void setupTabs(final TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's visible text is the name sent to analytics, so renaming a tab string
                // changes the tracked name.
                String title = tab.getText().toString();
                MagazineAnalytics.INSTANCE.trackTabPageByName(title);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // do nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // do nothing
            }
        });
    }

    @Override
    protected FixedTabPagerAdapter createFixedAdapter() {
        // getArguments() may be null here. The adapter then creates its own Bundle on the first
        // search update.
        pagerAdapter2 = new MyPagePagerAdapter(getChildFragmentManager(), getArguments());
        return pagerAdapter2;
    }
}
