/*
 * Declares a FrameLayout that accepts a String model through ModelBindable and is built from XML
 * attributes; its inflation hook only passes through to FrameLayout.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.videobanner.ModelBindable;

public class SubscriptionAppIconView extends FrameLayout implements ModelBindable<String> {

    public SubscriptionAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void updateModel(String model) {
    }
}
