/*
 * Adds a three-page page control fragment to a bare FragmentActivity and checks which dot is
 * highlighted. Each dot's background is compared with the page_control_current drawable. On start
 * only the first dot matches; after setCurrentPage(2) only the third does.
 */
package jp.co.valvilio.magazine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.R;

/**
 * The tutorial's page control: one dot a page, and only the current page's dot highlighted.
 */
@RunWith(RobolectricTestRunner.class)
public class PageControlFragmentTest {

    @Test
    public void showsOneDotPerPageAndHighlightsTheCurrentOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageControlFragment fragment = PageControlFragment.newInstance(3);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup dots = (ViewGroup) fragment.getView();
        assertEquals(3, dots.getChildCount());
        // Drawables loaded from one resource share a ConstantState, so identity with it shows
        // which resource a dot's background came from.
        Drawable.ConstantState current = activity.getResources().getDrawable(R.drawable.page_control_current).getConstantState();
        assertSame(current, dots.getChildAt(0).getBackground().getConstantState());

        // Pages count from zero: 2 selects the third dot.
        fragment.setCurrentPage(2);
        assertNotSame(current, dots.getChildAt(0).getBackground().getConstantState());
        assertNotSame(current, dots.getChildAt(1).getBackground().getConstantState());
        assertSame(current, dots.getChildAt(2).getBackground().getConstantState());
    }
}
