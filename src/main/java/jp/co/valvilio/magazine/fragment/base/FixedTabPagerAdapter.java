/*
 * Tab adapter whose items are string resource ids; each title is the string resolved through the
 * application context.
 */
package jp.co.valvilio.magazine.fragment.base;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.co.valvilio.magazine.MagazineApplication;

public abstract class FixedTabPagerAdapter extends TabPagerAdapter<Integer> {

    public FixedTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getTitle(int position) {
        return MagazineApplication.getAppContext().getString(items.get(position));
    }

    @Override
    protected List<Integer> createTabs() {
        // Runs from the TabPagerAdapter constructor, before this subclass's own fields are
        // initialised.
        return getTabResourceIds();
    }

    protected abstract List<Integer> getTabResourceIds();
}
