/*
 * Adds a TabLayout to the pager. The tab adapter is created in onCreate and handed to the base
 * class for the pager. Once the view exists, the tabs are bound to the pager, styled, and moved to
 * a deep-linked page when one is given.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import jp.co.valvilio.magazine.R;

public abstract class TabPagerFragment extends BasePagerFragment {

    protected abstract void setupTabs(TabLayout tabLayout);

    protected abstract TabPagerAdapter createTabAdapter();

    protected abstract int getTabMode();

    private void handleDeepLink(TabLayout tabLayout) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        int deepLinkPage =
                args.getInt("DeepLinkPages");
        TabLayout.Tab tab = tabLayout.getTabAt(deepLinkPage);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = createTabAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(getTabMode());
        setupTabs(tabLayout);
        handleDeepLink(tabLayout);
    }

    @Override
    protected BasePagerAdapter createPagerAdapter() {
        return pagerAdapter;
    }

    protected TabLayout tabLayout;

    protected TabPagerAdapter pagerAdapter;
}
