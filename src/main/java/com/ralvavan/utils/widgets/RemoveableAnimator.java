/*
 * Runs a removeable layout's fade in and fade out and tracks its display state through them. The
 * owning view calls onAttached when it is attached to a window, which moves the state from ADDING
 * to ADDED, and removeFromParent, which moves it from REMOVING to REMOVED and takes the view out
 * of its parent. Both fades share one helper that runs the end step on the view's message queue,
 * and only then is the listener told.
 */
package com.ralvavan.utils.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.utils.DisplayStateType;

/**
 * The fade in when a removeable layout is attached, and the fade out before it leaves its parent,
 * with the display state that goes with them.
 */
final class RemoveableAnimator {

    /**
     * Length of each fade in milliseconds, the unit AlphaAnimation uses.
     */
    private static final long DURATION = 250;

    private final View view;
    /**
     * Starts as REMOVED, because the view is not shown until onAttached runs.
     */
    private DisplayStateType state = DisplayStateType.REMOVED;
    private OnAnimationEndListener listener;

    RemoveableAnimator(View view) {
        this.view = view;
    }

    DisplayStateType getState() {
        return state;
    }

    void setListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    /**
     * Every attach restarts the fade from fully transparent and sets ADDING, whatever the state
     * was before.
     */
    void onAttached() {
        state = DisplayStateType.ADDING;
        view.startAnimation(fade(0f, 1f, new Runnable() {
            @Override
            public void run() {
                state = DisplayStateType.ADDED;
                if (listener != null) {
                    listener.onFinishedAppear(view);
                }
            }
        }));
    }

    void removeFromParent() {
        // A second call during a fade out does nothing, so only one removal fade and one
        // onFinishedDisappear run per removal.
        if (!(view.getParent() instanceof ViewGroup) || state == DisplayStateType.REMOVING) {
            return;
        }
        state = DisplayStateType.REMOVING;
        view.startAnimation(fade(1f, 0f, new Runnable() {
            @Override
            public void run() {
                // The parent is read again at the end, because the view may have left its parent
                // during the fade.
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                state = DisplayStateType.REMOVED;
                if (listener != null) {
                    listener.onFinishedDisappear(view);
                }
            }
        }));
    }

    private Animation fade(float from, float to, final Runnable end) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        // Fill after keeps the final alpha once the animation stops, so a faded-out view stays
        // invisible until the posted removal runs.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view may not leave its parent while the parent dispatches the animation end.
                view.post(end);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
}
