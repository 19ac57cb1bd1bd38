/*
 * Fills items from createTabs during construction, so subclasses must build their tabs without
 * relying on their own instance fields.
 */
package jp.co.valvilio.magazine.fragment.base;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public abstract class TabPagerAdapter<T> extends BasePagerAdapter<T> {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        items = createTabs();
    }

    protected abstract List<T> createTabs();
}
