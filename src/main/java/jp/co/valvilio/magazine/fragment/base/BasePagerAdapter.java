/*
 * Bases a fragment pager on a typed item list: the page count is the list size, and each page
 * title comes from the subclass's getTitle for that position.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import jp.co.valvilio.magazine.util.AppLogger;

public abstract class BasePagerAdapter<T> extends FragmentPagerAdapter {

    /**
     * Must be set before the pager asks for its count, since getCount reads its size directly.
     */
    protected List<T> items;

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    protected abstract CharSequence getTitle(int position);

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the framework's finishUpdate is logged and swallowed, so the
        // page update does not crash the screen.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            AppLogger.INSTANCE.logException(nullPointerException);
        }
    }
}
