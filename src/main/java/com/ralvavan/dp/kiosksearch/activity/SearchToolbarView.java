/*
 * Shows and hides a card toolbar with circular reveal animations anchored at its right end. Each
 * call cancels a running animation of the opposite kind, and both animators are kept in fields so
 * the next call can check them. A finished hide leaves the view GONE, and show makes it visible
 * before revealing.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

public class SearchToolbarView extends CardView {

    public SearchToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Animator showAnimator;
    private Animator hideAnimator;

    public void animateHide(final Animator.AnimatorListener listener) {

        // A second hide while one runs is ignored, and its listener is never called.
        if ((this.hideAnimator != null) && (this.hideAnimator.isRunning())) return;
        if ((this.showAnimator != null) && (this.showAnimator.isRunning()))
            this.showAnimator.cancel();

        // The circle is centered half the height in from the right edge and shrinks from the full
        // width to half the height; for right 1040, top 20, width 1000 and height 100 this gives
        // center 990,70 and a radius going from 1000 to 50.
        final int x = getRight() - getMeasuredHeight() / 2;
        final int y = getTop() + getMeasuredHeight() / 2;
        final int startRadius = getMeasuredWidth();
        final int endRadius = getMeasuredHeight() / 2;

        if (ViewCompat.isAttachedToWindow(this)) {

            this.hideAnimator = ViewAnimationUtils.createCircularReveal(this, x, y, startRadius, endRadius);
            this.hideAnimator.setDuration(200);
            this.hideAnimator.setInterpolator(new AccelerateInterpolator());
            // The listener is added after the adapter below, so its onAnimationEnd runs once,
            // after the view is gone.
            this.hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });
            if (listener != null)
                this.hideAnimator.addListener(listener);
            this.hideAnimator.start();
        } else {
            // A detached view cannot run a circular reveal, so the listener is told at once, with
            // a null animation, that the hide ended, and the visibility is left unchanged.
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    public void animateShow(final Animator.AnimatorListener listener) {

        if ((this.hideAnimator != null) && (this.hideAnimator.isRunning()))
            this.hideAnimator.cancel();

        setVisibility(View.VISIBLE);

        final int x = getRight();
        final int y = getTop() + getMeasuredHeight() / 2;
        final int startRadius = getMeasuredHeight() / 2;
        final int endRadius = getMeasuredWidth();

        this.showAnimator = ViewAnimationUtils.createCircularReveal(this, x, y, startRadius, endRadius);
        // Show uses the platform short animation time, while hide uses a fixed 200 ms.
        this.showAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        this.showAnimator.setInterpolator(new DecelerateInterpolator());
        this.showAnimator.addListener(listener);
        this.showAnimator.start();
    }


}
