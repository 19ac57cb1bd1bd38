package com.ralvavan.utils.widgets.galleryview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The image comparator's galleries: the selected image is laid out at the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryAbsSpinnerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SpinnerAdapter adapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return 5;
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
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new GalleryAbsSpinner.LayoutParams(100, 100));
                view.setText(String.valueOf(position));
                return view;
            }
        };
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void selectionIsLaidOutAtTheCentre() {
        GalleryAbsSpinnerNoInteraction gallery = new GalleryAbsSpinnerNoInteraction(activity);
        gallery.setAdapter(adapter());
        layout(gallery, 500, 100);
        assertEquals(0, gallery.getSelectedItemPosition());

        gallery.setSelection(2);
        layout(gallery, 500, 100);

        assertEquals(2, gallery.getSelectedItemPosition());
        View selected = gallery.getSelectedView();
        assertNotNull(selected);
        assertEquals("2", ((TextView) selected).getText().toString());
        assertEquals(250, (selected.getLeft() + selected.getRight()) / 2);
    }
}
