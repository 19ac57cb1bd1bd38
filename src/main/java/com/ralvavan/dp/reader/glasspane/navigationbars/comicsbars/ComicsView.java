/*
 * Full-screen overlay whose two tap areas, previousArea and nextArea, are wired after inflation to
 * forward clicks to an INavigationBarListener, and whose visibility is controlled only through its
 * alpha. init must run before the fades exist: it builds 250 ms fade-in and fade-out
 * AlphaAnimations that report back to this view, and sets the starting alpha, opaque when the
 * detector flag is true and transparent otherwise. setFadedIn switches alpha directly, and
 * onAnimationEnd pins alpha to the end value of whichever fade finished.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;

import app.reader.stats.ViewIds;

public class ComicsView extends RelativeLayout implements Animation.AnimationListener {

	/**
	 * Null until setNavigationListener runs; taps that arrive before then are dropped by the null
	 * checks.
	 */
	private INavigationBarListener navigationListener;
	/**
	 * Set from init's reflowable argument.
	 */
	private boolean detectorMode;
	/**
	 * Both animations stay null until init; onAnimationEnd tells them apart by reference.
	 */
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	public ComicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean enabledNext = true;
	private boolean enabledPrevious = true;

	/**
	 * Tap on nextArea; calls the listener's onPageSelected with this view as the argument.
	 */
	private void onNextClicked() {
		if (navigationListener != null) {
			navigationListener.onPageSelected(this);
		}
	}

	/**
	 * Tap on previousArea; calls the listener's onBookmarkChanged with this view as the argument.
	 */
	private void onPreviousClicked() {
		if (navigationListener != null) {
			navigationListener.onBookmarkChanged(this);
		}
	}

	/**
	 * Sets alpha at once with no animation: true gives 1.0, fully visible, and false gives 0.0,
	 * transparent but still laid out.
	 */
	public void setFadedIn(final boolean fadedIn) {
		if (fadedIn) {
			setAlpha(1.0f);
		} else {
			setAlpha(0.0f);
		}
	}

	/**
	 * Calling init again replaces both animations and resets alpha from the detector flag.
	 */
	public void init(Context context, boolean reflowable, boolean detector) {
		this.detectorMode = reflowable;
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(250L);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInAnimation.setAnimationListener(this);

		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(250L);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setAnimationListener(this);
		if (detector) {
			setAlpha(1.0f);
		} else {
			setAlpha(0.0f);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Compared by identity, so only the two fades built in init change alpha; any other
		// animation reporting here leaves it as it is.
		if (animation == fadeInAnimation) {
			setAlpha(1.0f);
		} else if (animation == fadeOutAnimation) {
			setAlpha(0.0f);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Nothing
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Nothing
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The inflated layout must contain previousArea and nextArea as FrameLayouts; a missing id
		// makes findViewById return null and setOnClickListener throw a NullPointerException.
		final FrameLayout left = (FrameLayout) findViewById(ViewIds.previousArea);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ComicsView.this.onPreviousClicked();
			}
		});

		FrameLayout right = (FrameLayout) findViewById(ViewIds.nextArea);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ComicsView.this.onNextClicked();
			}
		});
	}

	public void setEnabledNext(boolean enabledNext) {
		this.enabledNext = enabledNext;
	}

	public void setEnabledPrevious(boolean enabledPrevious) {
		this.enabledPrevious = enabledPrevious;
	}

	public void setNavigationListener(INavigationBarListener navigationListener) {
		this.navigationListener = navigationListener;
	}
}
