package app.ui.animation;

import android.view.View;

/**
 * This is a single-method callback for applying alpha to a view, so it can be passed as a lambda.
 */
public interface AlphaAnimator {

    /**
     * Applies <code>alpha</code> to the target view.
     *
     * @param view  View to apply alpha to.
     * @param alpha Alpha value to apply.
     */
    void applyAlpha(View view, float alpha);
}
