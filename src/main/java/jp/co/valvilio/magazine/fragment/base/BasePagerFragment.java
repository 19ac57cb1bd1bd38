/*
 * Hosts a ViewPager whose current page is remembered per concrete fragment class in a static map,
 * so a new instance of the same class starts on the last page shown. The map is written whenever a
 * page is selected and when a saved instance state is restored. It is read through
 * getInitialPosition, which falls back to the subclass's default position. Subclasses supply the
 * layout, which must contain R.id.pager, along with the adapter and a page-change hook.
 */
package jp.co.valvilio.magazine.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.MainNavFragment;

public abstract class BasePagerFragment  extends MainNavFragment {

    /**
     * record the position of each fragment class in a map, to persist
     * across fragment instances.
     */
    private static Map<String, Integer> savedPositions = new HashMap<>();

    /**
     * returns true when the saved position should be ignored and the default position used instead.
     */
    public boolean shouldKeepPosition() {
        return false;
    }

    /**
     * returns the position to show when no position has been saved.
     */
    protected abstract int getDefaultPosition();

    /**
     * returns the position of the first page to display.
     */
    protected int getInitialPosition() {
        if (shouldKeepPosition()) {
            return getDefaultPosition();
        }
        // The map is keyed by class, so all instances of one subclass share a slot; for example,
        // after page 2 is selected and that fragment is recreated, 2 is returned.
        Integer savedPos = savedPositions.get(getFragmentKey());
        if (savedPos == null) {
            return getDefaultPosition();
        }
        return savedPos;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Copies the bundled position back into the static map, which matters after process
            // death, when the map starts empty again.
            savePosition(savedInstanceState.getInt("CurrentPosition"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the position between activity restores
        outState.putInt("CurrentPosition", getInitialPosition());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        BasePagerAdapter pagerAdapter = createPagerAdapter();
        // The adapter is created anew for each view and must be ready by now; the tab and segment
        // subclasses build theirs in onCreate.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position is stored before the subclass hook runs, so a call to
                // getInitialPosition inside onPageChanged already sees the new page.
                savePosition(position);
                onPageChanged(position);
            }
        });

    }

    private String getFragmentKey() {
        return getClass().getCanonicalName();
    }

    protected abstract BasePagerAdapter createPagerAdapter();

    protected abstract int getLayoutId();

    protected abstract void onPageChanged(int position);

    protected void savePosition(int position) {
        savedPositions.put(getFragmentKey(), position);
    }

    protected ViewPager viewPager;

    protected View rootView;
}
