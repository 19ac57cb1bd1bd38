/*
 * Shows a gallery's images one per page, as the full screen list does, with a text band at the
 * bottom holding the current image's title, author and caption. onCreate lets the parent build the
 * pager, moves it into a new frame under the text band, and refreshes the band on every page
 * change.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

/**
 * One image of a gallery with its details (title, author, caption) under it; swipe to
 * the next one. Started by a gallery action (mode 2), with the same extras as the full screen list.
 */
public class GalleryDetailActivity extends LEImageListFullScreenActivity {

    private TextView details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent has already set the pager as the content view, so it must leave that parent
        // first; Android refuses to add a view that still has one.
        FrameLayout root = new FrameLayout(this);
        ((FrameLayout) pager.getParent()).removeView(pager);
        root.addView(pager);
        details = new TextView(this);
        details.setTextColor(0xFFFFFFFF);
        details.setBackgroundColor(0x99000000);
        details.setPadding(24, 16, 24, 16);
        root.addView(details, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDetails(position);
            }
        });
        // Fills the band for the starting page, since the listener was added after the parent
        // selected it and so never fired for that page.
        showDetails(pager.getCurrentItem());
    }

    private void showDetails(int position) {
        // An out-of-range position, such as 0 on an empty list, clears the band instead of
        // failing.
        if (position < 0 || position >= images.size()) {
            details.setText(null);
            return;
        }
        LEImageDescription image = images.get(position);
        StringBuilder text = new StringBuilder();
        // Joins the non-empty parts with line breaks, so a title "A", no author and a caption "C"
        // give "A", a newline, then "C".
        for (String part : new String[] { image.getDataTitle(), image.getDataAuthor(), image.getCaption() }) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        details.setText(text);
    }
}
