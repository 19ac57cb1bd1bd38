/*
 * Frame layout that shows a String model as a title in a child TextView located after inflation.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.IdRes;

import app.videobanner.ModelBindable;

public class SubscriptionHeaderView extends FrameLayout implements ModelBindable<String> {

    private TextView titleView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(IdRes.cyneza_subscription_title);
    }

    public SubscriptionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateModel(String model) {
        // titleView stays null until onFinishInflate has run, so updateModel must come after
        // inflation.
        titleView.setText(model);
    }
}
