/*
 * Builds, in code, a scrollable column of text rows, one per theme colour attribute. Each row
 * shows the attribute's resource name and its colour in hex, on a background of that colour. The
 * colours are read from this activity's theme at creation, so the screen shows whatever theme the
 * activity runs under.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Debug screen: the colours of the current theme, one row each, named and filled with the colour.
 */
public class MaterialColorHightlightDebugActivity extends Activity {

    private static final int[] ATTRIBUTES = {
            android.R.attr.colorPrimary,
            android.R.attr.colorPrimaryDark,
            android.R.attr.colorAccent,
            android.R.attr.colorBackground,
            android.R.attr.colorForeground,
            android.R.attr.textColorPrimary,
            android.R.attr.textColorSecondary,
            android.R.attr.colorControlNormal,
            android.R.attr.colorControlActivated,
            android.R.attr.colorControlHighlight,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at a display density of 2.0 this gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int attribute : ATTRIBUTES) {
            // Each attribute is read on its own and the array is recycled at once; an attribute
            // the theme does not set reads as transparent.
            TypedArray values = getTheme().obtainStyledAttributes(new int[]{attribute});
            int color = values.getColor(0, Color.TRANSPARENT);
            values.recycle();
            TextView row = new TextView(this);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundColor(color);
            // black or white text, whichever reads on the colour
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 128;
            // Weighted brightness check: pure red gives 255*299/1000 = 76, under 128, so it gets
            // white text. Rows less than half opaque get black text whatever their colour.
            row.setTextColor(light || Color.alpha(color) < 128 ? Color.BLACK : Color.WHITE);
            // %08X prints all four bytes, so opaque red shows as #FFFF0000.
            row.setText(getResources().getResourceEntryName(attribute) + String.format("  #%08X", color));
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
