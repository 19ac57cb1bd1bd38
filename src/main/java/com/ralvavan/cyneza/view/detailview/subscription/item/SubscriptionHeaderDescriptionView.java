/*
 * Frame layout that shows a String model as text in a child TextView found once inflation
 * finishes.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.IdRes;

import app.videobanner.ModelBindable;

public class SubscriptionHeaderDescriptionView extends FrameLayout implements ModelBindable<String> {

	private TextView descriptionView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		descriptionView = (TextView)findViewById(IdRes.cyneza_subscription_description);
	}

	public SubscriptionHeaderDescriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateModel(String model) {
		// descriptionView is set in onFinishInflate, so binding before inflation finishes hits a
		// null view.
		descriptionView.setText(model);
	}
}
