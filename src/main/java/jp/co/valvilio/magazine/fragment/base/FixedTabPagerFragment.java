/*
 * Tab pager with a fixed tab set from createFixedAdapter; it opens on the first tab and takes no
 * action on page change.
 */
package jp.co.valvilio.magazine.fragment.base;

public abstract  class FixedTabPagerFragment extends TabPagerFragment {

    @Override
    protected int getDefaultPosition() {
        return 0;
    }

    @Override
    protected void onPageChanged(int position) {

    }

    @Override
    protected TabPagerAdapter createTabAdapter() {
        return createFixedAdapter();
    }

    protected abstract FixedTabPagerAdapter createFixedAdapter();
}
