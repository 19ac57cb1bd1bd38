/*
 * Feeds a pager one PictureCardShowFragment per picture card entry, page i getting index i; the
 * count is read from the array on each call.
 */
package jp.co.valvilio.magazine.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PictureCardShowPagerAdapter extends FragmentPagerAdapter {
    @Override
    public Fragment getItem(int i) {
        return PictureCardShowFragment.newInstance(i);
    }

    @Override
    public int getCount() {
        return PictureCardShowFragment.getPictureCount();
    }

    public PictureCardShowPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
