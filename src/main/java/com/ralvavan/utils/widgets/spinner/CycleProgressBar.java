/*
 * Stacks an indeterminate spinner and a CycleProgressionView counter in one FrameLayout, both
 * centred and overlapping, and normally shows just one of them. The spinner starts visible and the
 * counter invisible. setIndeterminateEnabled swaps which one is shown, while addIndeterminateState
 * and removeIndeterminateState also attach or detach the spinner before swapping. Progress,
 * maximum, colours and ring width are passed straight to the counter, and onSizeChanged keeps the
 * counter's diameter at the shorter side of this layout.
 */
package com.ralvavan.utils.widgets.spinner;

import app.res.DrawableRes;
import view.utils.Pixels;
import view.utils.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.utils.SafeHandler;

@SuppressLint("ViewConstructor")
public class CycleProgressBar extends FrameLayout {
    private ProgressBar _progressBarIndeterminate;
    /**
     * Counter view, created hidden and made visible only when the indeterminate state is turned
     * off.
     */
    private CycleProgressionView _progressBarCircle;
    private Handler _handler = SafeHandler.getInstance().createHandler();


    public CycleProgressBar(Context context) {
        super(context);
        buildUi();
    }

    /**
     * build ui. Add to the view an indeterminate progressBar and a progressBar circle (clock counter progress)
     */
    private void buildUi() {

        _progressBarIndeterminate = new ProgressBar(getContext());
        // FILL_PARENT with CENTER gravity makes both children occupy the same area, so switching
        // visibility swaps them without moving anything.
        _progressBarIndeterminate.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        _progressBarIndeterminate.setIndeterminate(true);
        _progressBarIndeterminate.setVisibility(View.VISIBLE);

        _progressBarCircle = new CycleProgressionView(getContext());
        _progressBarCircle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        // The maximum must be set before the progress because the counter recomputes its sweep
        // only in setProgress; with 100, a later setProgress(25) sweeps 90 degrees.
        _progressBarCircle.setMax(100);
        _progressBarCircle.setProgress(0);
        // INVISIBLE rather than GONE keeps the counter laid out in the frame while hidden.
        _progressBarCircle.setVisibility(View.INVISIBLE);

        addView(_progressBarIndeterminate);
        addView(_progressBarCircle);
    }

    /**
     * add indeterminate progressBar
     */
    public void addIndeterminateState() {
        // The parent check avoids adding the spinner twice, which would throw because a view can
        // have only one parent; re-adding places it last, above the counter.
        if (_progressBarIndeterminate.getParent() == null) {
            addView(_progressBarIndeterminate);
        }
        setIndeterminateEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The counter is a circle, so its diameter is the shorter side: a 200 by 120 layout gives
        // 120.
        int newSize = w;
        if (h < w) {
            newSize = h;
        }
        _progressBarCircle.setProgressDiameter(newSize);
    }

    /**
     * remove indeterminate progressBar
     */
    public void removeIndeterminateState() {
        // After removal the spinner is detached, so a later setIndeterminateEnabled(true) alone
        // shows nothing until addIndeterminateState reattaches it.
        if (_progressBarIndeterminate.getParent() != null) {
            removeView(_progressBarIndeterminate);
        }
        setIndeterminateEnabled(false);
    }

    /**
     * enable / disable indeterminate progressBar
     */
    public void setIndeterminateEnabled(boolean enabled) {

        // Either branch leaves exactly one child visible.
        if (enabled) {
            _progressBarIndeterminate.setVisibility(View.VISIBLE);
            _progressBarCircle.setVisibility(View.INVISIBLE);

        } else {
            _progressBarIndeterminate.setVisibility(View.INVISIBLE);
            _progressBarCircle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set the progress diameter
     */
    public void setProgressDiameter(int progressDiameter) {
        // The counter's drawing diameter gets the raw value, while both layout sizes go through
        // Pixels.toPixels.
        _progressBarCircle.setProgressDiameter(progressDiameter);
        _progressBarCircle.setLayoutParams(new FrameLayout.LayoutParams(Pixels.toPixels(progressDiameter), Pixels.toPixels(progressDiameter), Gravity.CENTER));
        _progressBarIndeterminate.setLayoutParams(new FrameLayout.LayoutParams(Pixels.toPixels(progressDiameter), Pixels.toPixels(progressDiameter), Gravity.CENTER));

    }

    @SuppressWarnings("deprecation")
    public void showBackgroundFrame(boolean show) {
        if (show) {
            // Passing null in the other branch clears whatever background was applied.
            ViewUtils.applyBackground(this, getResources().getDrawable(DrawableRes.backgroundFrame));
        } else {
            ViewUtils.applyBackground(this, null);
        }
    }

    /**
     * The new maximum only affects the sweep at the next setProgress call.
     */
    public void setMax(int max) {
        _progressBarCircle.setMax(max);
    }

    public void setProgress(int progress) {
        _progressBarCircle.setProgress(progress);
    }

    /**
     * This setter and the ones below do not trigger a redraw; new values appear on the next draw,
     * such as the one setProgress schedules.
     */
    public void setProgressBackgroundColor(int progressBackgroundColor) {
        _progressBarCircle.setProgressBackgroundColor(progressBackgroundColor);
    }

    public void setProgressColor(int progressColor) {
        _progressBarCircle.setProgressColor(progressColor);
    }

    public void setProgressRingColor(int ringColor) {
        _progressBarCircle.setProgressRingColor(ringColor);
    }

    public void setProgressRingWidth(float ringWidth) {
        _progressBarCircle.setProgressRingWidth(ringWidth);
    }
}
