package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a view has finished appearing or disappearing.
 */
public interface OnAnimationEndListener
{
	void onFinishedAppear(View view);

	void onFinishedDisappear(View view);
}
