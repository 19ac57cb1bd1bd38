package com.ralvavan.framework.utils.widgets.directionalpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails browser's pager: cells laid out along its axis, scrolled to a page, recycled, and
 * a 2D pager's columns built as child pagers.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectionalPagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Ten text cells; counts the views it had to create. */
    private static class CountingAdapter extends BaseAdapter {
        int created;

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
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                created++;
            }
            view.setText(String.valueOf(position));
            return view;
        }
    }

    @Test
    public void showsOnlyTheVisibleCellsAndReusesTheOthers() {
        DirectionalPager pager = new DirectionalPager(activity);
        CountingAdapter adapter = new CountingAdapter();
        pager.setCellRatio(0.25f);
        pager.setAdapter(adapter);
        layout(pager, 400, 100);

        assertEquals(100, pager.getMeasuredCellSize());
        assertEquals(0, pager.getFirstVisiblePosition());
        assertEquals(3, pager.getLastVisiblePosition());
        assertEquals(4, pager.getChildCount());
        assertEquals("0", ((TextView) pager.getSelectedView()).getText().toString());

        pager.scrollToPage(5);

        assertEquals(5, pager.getFirstVisiblePosition());
        assertEquals(8, pager.getLastVisiblePosition());
        assertEquals(4, pager.getChildCount());
        // the cells that left were handed back as convert views
        assertEquals(4, adapter.created);
        assertEquals(500, pager.getScrollX());

        // past the end, the last four cells fill the pager
        pager.scrollToPage(9);
        assertEquals(6, pager.getFirstVisiblePosition());
        assertEquals(600, pager.getScrollX());
    }

    @Test
    public void rightToLeftPlacesTheFirstCellAtTheRight() {
        DirectionalPager pager = new DirectionalPager(activity);
        pager.setCellRatio(0.25f);
        pager.setLayoutDirectionCompat(LayoutDirectionCompat.Directions.RTL);
        pager.setAdapter(new CountingAdapter());
        layout(pager, 400, 100);

        View first = pager.getSelectedView();
        assertNotNull(first);
        assertEquals(300, first.getLeft() - pager.getScrollX());
        assertEquals(-100, pager.getCellPosition(0));
    }

    @Test
    public void twoDimensionalPagerBuildsOneChildPagerPerColumn() {
        final List<String> shown = new ArrayList<>();
        Directional2DPager pager = new Directional2DPager(activity, null);
        pager.setCellRatio(0.5f);
        pager.setChildrenCellRatio(0.5f);
        pager.setAdapter(new Directional2DPager.ObservableAdapter2D() {
            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public int getCellCount(int column) {
                return column + 1;
            }

            @Override
            public View getCellView(int column, int row, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                view.setText(column + "/" + row);
                shown.add(column + "/" + row);
                return view;
            }
        });
        layout(pager, 400, 200);

        assertEquals(2, pager.getChildCount());
        assertTrue(pager.getChildAt(1) instanceof DirectionalPager);
        DirectionalPager secondColumn = pager.childPagers.get(1);
        assertSame(pager.getChildAt(1), secondColumn);
        // columns are vertical pagers holding their own rows
        assertEquals(DirectionalPager.Orientation.VERTICAL, secondColumn.orientation);
        assertEquals(2, secondColumn.getChildCount());
        assertTrue(shown.contains("1/1"));
    }

    @Test
    public void twoDimensionalPagerClearedWithNullShowsNoColumns() {
        Directional2DPager pager = new Directional2DPager(activity, null);
        pager.setCellRatio(0.5f);
        pager.setAdapter(new Directional2DPager.ObservableAdapter2D() {
            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public int getCellCount(int column) {
                return 2;
            }

            @Override
            public View getCellView(int column, int row, View convertView, ViewGroup parent) {
                return new View(parent.getContext());
            }
        });
        layout(pager, 400, 200);
        assertEquals(2, pager.getChildCount());

        pager.setAdapter((Directional2DPager.Adapter2D) null);
        layout(pager, 400, 200);

        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void dataChangesRebindTheCells() {
        DirectionalPager pager = new DirectionalPager(activity);
        final int[] count = {2};
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return count[0];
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
                return new View(parent.getContext());
            }
        };
        pager.setCellRatio(0.5f);
        pager.setAdapter(adapter);
        layout(pager, 200, 50);
        assertEquals(2, pager.getChildCount());

        count[0] = 0;
        adapter.notifyDataSetChanged();
        layout(pager, 200, 50);
        assertEquals(0, pager.getChildCount());
    }
}
