/*
 * A list cell that shows one article's cover, title and formatted subtitle from a ThemeEntry, and
 * reports taps back to that entry's listener. A touch listener records where each press began
 * inside the cell. The click listener adds that offset to the cell's on-screen origin, so the
 * listener receives the tap in screen coordinates.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

import app.theme.model.ThemeEntry;

public class ReflowArticleCellView extends RelativeLayout {

    // FIELDS
    private SimpleDraweeView coverImage;
    private ThemeEntry article;
    private TextView titleView;
    private TextView subtitleView;
    private int touchY;
    private int touchX;

    // METHODS
    public void setArticle(ThemeEntry article) {
        // A null article is stored but leaves the views showing what they held before.
        this.article = article;
        if (article != null) {

            // The image is set only when the file exists, and the title only when it is non-null;
            // otherwise the earlier image or title stays. The subtitle is always overwritten.
            if(article.getInfo().getFile() != null && article.getInfo().getFile().exists()) {
                coverImage.setImageURI(Uri.fromFile(article.getInfo().getFile()));
            }

            if(article.getInfo().getTitle() != null) {
                titleView.setText(article.getInfo().getTitle());
            }

            if (!TextUtils.isEmpty(article.getInfo().getName())) {
                // The name goes through a format string resource; an empty or null name clears the
                // subtitle.
                subtitleView.setText(getResources().getString(StringRes.article_cell_subtitle_format, article.getInfo().getName()));
            } else {
                subtitleView.setText("");
            }

            // Only the title takes the theme's text colour.
            if (this.article.getTheme() != null) {
                titleView.setTextColor(this.article.getTheme().getTextColor());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout-editor preview, the child lookups and listeners are skipped.
        if (isInEditMode()) return;

        coverImage = (SimpleDraweeView) findViewById(ViewIds.article_cell_image);
        titleView = (TextView) findViewById(ViewIds.article_cell_title);
        subtitleView = (TextView) findViewById(ViewIds.article_cell_subtitle);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                // Returning false leaves the event unconsumed, so normal click handling still runs
                // and fires the click listener below.
                return false;
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setArticle having stored a non-null entry before the cell is clicked.
                if (article.getListener() != null) {
                    int[] location = new int[2];
                    // Example: with the cell's origin at (100, 200) on screen and a press at (10,
                    // 20) inside it, the listener gets the point (110, 220).
                    v.getLocationOnScreen(location);

                    Point point = new Point(location[0] + touchX, location[1] + touchY);
                    article.getListener().onTap(article, point);
                }
            }
        });
    }
    // CONSTRUCTORS
    public ReflowArticleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
