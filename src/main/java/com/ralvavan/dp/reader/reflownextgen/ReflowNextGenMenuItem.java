/*
 * A menu-item layout that finds its count text and icon children once inflation finishes, and lets
 * callers set the count text. setArticleCount has no effect until inflation has found the count
 * view.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.reader.stats.ViewIds;

public class ReflowNextGenMenuItem extends FrameLayout {

    // FIELDS
    TextView countView;
    ImageView iconView;

    // METHODS
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups come after super.onFinishInflate so the children from the layout exist; a
        // field stays null if the layout has no view with that id.
        countView = (TextView) findViewById(ViewIds.menu_item_count);
        iconView = (ImageView) findViewById(ViewIds.menu_item_icon);
    }

    public void setArticleCount(String articleCount) {
        if (countView != null) {
            countView.setText(articleCount);
        }
    }
    // CONSTRUCTORS
    public ReflowNextGenMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
