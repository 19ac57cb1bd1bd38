/*
 * Waits for a fade-out animation set to finish, then runs the end action right away. After `delay`
 * milliseconds it removes the faded image view from the reader through a RemoveViewRunnable, which
 * reads this listener's fields to do that work.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

class FadeOutListener implements Animation.AnimationListener {
	final ReaderView readerView;
	final AnimationSet animationSet;
	final Runnable endAction;
	final ImageView view;
	final int delay;
	
	FadeOutListener(ReaderView readerView, AnimationSet animationSet, Runnable endAction, ImageView view, int delay) {
		this.readerView = readerView;
		this.animationSet = animationSet;
		this.endAction = endAction;
		this.view = view;
		this.delay = delay;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The cleanup runs only when the whole set ends, so an end reported for any other
		// animation is ignored.
		if (animation == animationSet) {
			endAction.run();
			
			readerView.postDelayed(new RemoveViewRunnable(this), delay);
		}
	}	
}
