/*
 * Pager adapter built without a FragmentManager; its items are string resource ids, resolved to
 * titles through the application context.
 */
package jp.co.valvilio.magazine.fragment.base;

import jp.co.valvilio.magazine.MagazineApplication;

public abstract class SegmentPagerAdapter extends BasePagerAdapter<Integer> {
    protected SegmentPagerAdapter() {
        super(null);
    }

    @Override
    public CharSequence getTitle(int position) {
        return MagazineApplication.getAppContext().getString(items.get(position));
    }
}
