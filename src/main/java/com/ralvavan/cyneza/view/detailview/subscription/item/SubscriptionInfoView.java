/*
 * Binds a LabeledFlag into a frame layout: a non-empty label fills its text view, and an empty
 * label with the flag set hides the view.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import app.kiosk.catalog.LabeledFlag;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.IdRes;

import app.videobanner.ModelBindable;

public class SubscriptionInfoView extends FrameLayout implements ModelBindable<LabeledFlag> {

    public SubscriptionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateModel(LabeledFlag model) {
		// With an empty label and a false flag nothing changes; the model must be non-null.
		if( !TextUtils.isEmpty(model.getLabel())) {
			TextView textView = (TextView) findViewById(IdRes.cyneza_subscription_item_info_text);
			textView.setText(model.getLabel());
		}
		else if( model.isFlag() ) {
			setVisibility(GONE);
		}
    }
}
