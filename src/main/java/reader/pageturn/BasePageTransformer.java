package reader.pageturn;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base customizable {@link ViewPager.PageTransformer} class.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    /**
     * Set to true only by constructors of subclasses; the shown code reads it only through
     * isCustomDrawingOrder, so callers decide what drawing order to apply.
     */
    protected boolean customDrawingOrder = false;

    // 1 selects vertical pagination, any other value horizontal pagination
    private int orientation = 0;

    /**
     * When true, transformPage also calls transformOverlay after the orientation-specific
     * transform.
     */
    private boolean overlayEnabled = false;

    /**
     * Restores the default alpha, scale, rotation and translation of the view.
     *
     * @param view to reset
     */
    protected void resetView(View view) {
        // Every property a subclass may touch is restored, so a page that scrolls back into rest
        // position carries no leftover rotation, scale, alpha or elevation.
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setTranslationZ(0);
    }

    @Override
    public void transformPage(View view, float position) {
        // A null view is ignored rather than passed to subclasses, which dereference it without
        // checking.
        if (view != null) {
            // Only the value 1 selects vertical; 0, negative or any other value falls back to
            // horizontal.
            if (orientation == 1) {
                transformVertical(view, position);
            } else {
                transformHorizontal(view, position);
            }

            // The overlay step runs after the page transform, so it can override alpha the page
            // transform just set.
            if (isOverlayEnabled()) {
                transformOverlay(view, position);
            }
        }
    }

    /**
     * Transform the page for horizontal pagination.
     *
     * @param view     to transform
     * @param position see {@link #transformPage(View, float)}
     */
    protected abstract void transformHorizontal(View view, float position);

    /**
     * Transform the page for vertical pagination.
     *
     * @param view     to transform
     * @param position see {@link #transformPage(View, float)}
     */
    protected abstract void transformVertical(View view, float position);

    /**
     * Transform the overlay page as it is scrolling.
     *
     * @param view     to transform
     * @param position see {@link ViewPager.PageTransformer#transformPage(android.view.View, float)}
     */
    protected abstract void transformOverlay(View view, float position);

    public boolean isCustomDrawingOrder() {
        return customDrawingOrder;
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }
}
