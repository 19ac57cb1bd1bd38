/*
 * Builds a PagedViewEventWell with ten text pages, each 50 px wide, in a 200 by 100 view. It then
 * drives the view with synthetic gestures instead of touch events. One test checks that a tap maps
 * to a page through the current scroll offset. The other checks that a horizontal scroll ending
 * between two pages settles on the nearer one once the main looper has run its animation time.
 */
package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvavan.dp.reader.gui.pelnonix.stackbar.TouchEventReceiver.Direction;
import com.ralvavan.dp.reader.gui.pelnonix.stackbar.TouchEventReceiver.GestureType;
import com.ralvavan.dp.reader.model.Constants.Point2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PagedViewEventWellTest {

    /**
     * The view is measured and laid out at 200 by 100 so that scrolling and hit-testing have real
     * sizes. At 50 px a page, four pages fit side by side.
     */
    private static PagedViewEventWell pager(final Context context) {
        PagedViewEventWell pager = new PagedViewEventWell(context);
        pager.setPageSize(50);
        pager.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(context);
                view.setText("page " + position);
                return view;
            }
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 200, 100);
        return pager;
    }

    /**
     * Point2 is filled field by field, since these tests need nothing more than x and y.
     */
    private static Point2 point(double x, double y) {
        Point2 point = new Point2();
        point.x = x;
        point.y = y;
        return point;
    }

    @Test
    public void tapClicksThePageUnderTheFingerOnceScrolled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PagedViewEventWell pager = pager(activity);
        // Clicks are posted, and a view runs posts only once attached to a window.
        activity.setContentView(pager, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        final int[] clicked = {-1};
        pager.setOnPagedItemClickListener((view, position) -> clicked[0] = position);

        // Scrolls by 100 px without a MotionEvent, which is two pages at 50 px a page.
        pager.scrollHorizontally(null, 100f);
        int[] location = new int[2];
        // handleGesture takes screen coordinates, so the tap point is offset by the view's
        // position on screen.
        pager.getLocationOnScreen(location);
        assertTrue(pager.handleGesture(GestureType.SingleTapUp, Direction.None, point(location[0] + 20, location[1] + 10)));
        shadowOf(Looper.getMainLooper()).idle();

        // 100 pixels scrolled plus 20 into the view, at 50 pixels a page: the third page.
        assertEquals(2, clicked[0]);
    }

    @Test
    public void scrollThatEndsBetweenPagesSettlesOnTheNearest() {
        PagedViewEventWell pager = pager(RuntimeEnvironment.getApplication());

        // Starts a leftward horizontal scroll gesture at (20, 10) before any scroll distance is
        // applied.
        pager.handleGesture(GestureType.ScrollHorizontal, Direction.Left, point(20, 10));
        // 80 px is 1.6 pages, between page 1 and page 2.
        pager.scrollHorizontally(null, 80f);
        assertTrue(pager.endGesture(GestureType.ScrollHorizontal, Direction.Left));
        // endGesture returns true once it has taken over the settling. Two seconds of looper time
        // let the animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // 1.6 is nearer to 2 than to 1, so the pager settles on page 2.
        assertEquals(2, pager.getCurrentPage());
    }
}
