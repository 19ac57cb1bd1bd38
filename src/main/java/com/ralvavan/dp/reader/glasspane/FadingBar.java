package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * The glass pane's base: a full-screen frame holding the bar views, that fades in and out as a
 * whole. It is gone once a fade-out ends. Written from Glasspane, its subclass, and the bars that
 * show and hide it.
 */
public class FadingBar extends FrameLayout implements Animation.AnimationListener {

    private static final long FADE_DURATION = 250L;

    protected Animation fadeInAnimation;

    protected Animation fadeOutAnimation;

    private boolean fadingIn;

    private boolean fadingOut;

    public FadingBar(Context context) {
        super(context);
    }

    protected void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(FADE_DURATION);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(FADE_DURATION);
        fadeOutAnimation.setAnimationListener(this);
    }

    protected void addBarView(View barView) {
        addView(barView);
    }

    /**
     * Fades the pane in (made visible first) or out (gone at the end of the fade).
     */
    public void setVisibilityWithAnimation(boolean visible) {
        if (visible) {
            setFadingOut(false);
            setVisibility(View.VISIBLE);
            setFadingIn(true);
            startAnimation(fadeInAnimation);
        } else {
            setFadingIn(false);
            setFadingOut(true);
            startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Fades in a pane that is gone, fades out one that shows; one that is fading out goes on fading out.
     */
    public void toggleVisibility() {
        if (getVisibility() != View.VISIBLE) {
            setVisibilityWithAnimation(true);
        } else if (!fadingOut) {
            setVisibilityWithAnimation(false);
        }
    }

    /**
     * Set when a fade-in begins, cleared when a fade-out begins.
     */
    public void setFadingIn(boolean fadingIn) {
        this.fadingIn = fadingIn;
    }

    /**
     * Set when a fade-out begins, cleared when a fade-in begins.
     */
    public void setFadingOut(boolean fadingOut) {
        this.fadingOut = fadingOut;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeOutAnimation && fadingOut) {
            fadingOut = false;
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
