package parallax;

import android.graphics.PointF;

/**
 * Focus point of a parallax cover: the image, taller than its view, is shown from its top while
 * the view enters the parent from below and from its bottom when it leaves at the top.
 * CoverWidgetView calls it.
 */
public final class ParallaxHelper {

    private ParallaxHelper() {
    }

    /**
     * @param viewHeight height of the cover view
     * @param parentHeight height of the scrolling parent
     * @param viewTop top of the view in the parent
     * @param imageHeight height of the loaded image; with none, the image is centred
     */
    public static PointF computeFocusPoint(int viewHeight, int parentHeight, float viewTop, float imageHeight) {
        if (imageHeight <= 0 || parentHeight + viewHeight <= 0) {
            return new PointF(0.5f, 0.5f);
        }
        float progress = (parentHeight - viewTop) / (parentHeight + viewHeight);
        return new PointF(0.5f, Math.max(0f, Math.min(1f, progress)));
    }
}
