/*
 * Animates the overlay alpha of a GradientOverlayDraweeView during a scene transition. Both
 * capture callbacks record the view's current overlay alpha under one shared key. createAnimator
 * compares the start and end values and, when they differ, returns an int ValueAnimator that
 * pushes each frame's value to the end view. Views of any other type record nothing, so they get
 * no animator.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

@TargetApi(21)
public class ChangeOverlay extends Transition
{
    public ChangeOverlay()
    {
        super();
    }

    public ChangeOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Capture the start values.
     */
    @Override
    public void captureStartValues(TransitionValues transitionValues)
    {
        storeOverlayAlpha(transitionValues);
    }

    /**
     * Capture the end values.
     */
    @Override
    public void captureEndValues(TransitionValues transitionValues)
    {
        storeOverlayAlpha(transitionValues);
    }

    /**
     * Both capture callbacks use this, so start and end values share one key. A view that isn't a
     * GradientOverlayDraweeView leaves the map untouched, which later makes createAnimator return
     * null.
     */
    private void storeOverlayAlpha(TransitionValues transitionValues)
    {
        if (transitionValues.view instanceof GradientOverlayDraweeView)
        {
            GradientOverlayDraweeView draweeView = (GradientOverlayDraweeView) transitionValues.view;

            // The value is stored boxed, and createAnimator casts it back to Integer.
            transitionValues.values.put("com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha", draweeView.getOverlayAlpha());
        }
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues)
    {
        // Either side can be null when the view only exists in one scene, or can lack the key when
        // the view is of another type; returning null means the view is not animated.
        if (startValues == null ||
                endValues == null ||
                !startValues.values.containsKey("com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha") ||
                !endValues.values.containsKey("com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha"))
        {
            return null;
        }

        int startOverlayValue = (Integer) startValues.values.get("com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha");
        int endOverlayValue = (Integer) endValues.values.get("com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha");

        if (!(startValues.view instanceof GradientOverlayDraweeView) || !(endValues.view instanceof GradientOverlayDraweeView))
        {
            return null;
        }

        // Only the end view is driven, since it is the one on screen after the change.
        final GradientOverlayDraweeView endOverlay = (GradientOverlayDraweeView) endValues.view;

        // Equal values need no animation; for example, 128 to 128 returns null.
        if (startOverlayValue != endOverlayValue)
        {
            // For example, 0 to 255 yields the ints 0 up to 255 over the transition's duration.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startOverlayValue, endOverlayValue);

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    Object value = valueAnimator.getAnimatedValue();
                    if (value != null)
                    {
                        int alpha = ((Integer) value).intValue();
                        endOverlay.setOverlayAlpha(alpha);
                    }
                }
            });

            // Uses the transition's own interpolator so the overlay keeps pace with the rest of
            // the transition; a null interpolator gives linear timing.
            valueAnimator.setInterpolator(getInterpolator());

            return valueAnimator;
        }

        return null;
    }
}
