package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

/**
 * Special Drawable to allow a clip behavior depending on its level
 */
public abstract class AbstractClipDrawable extends BitmapDrawable {

    protected Rect drawRect;
    protected boolean boundsDirty;

    /**
     * Constructor
     * @see BitmapDrawable#BitmapDrawable(android.content.res.Resources, android.graphics.Bitmap)
     *
     * @param res the resources
     * @param bitmap the bitmap to display
     */
    public AbstractClipDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        drawRect = new Rect();

        boundsDirty = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // drawRect is recomputed lazily on the first draw after a bounds change, not on every
        // frame.
        if (boundsDirty) {
            // Places the image at its intrinsic size on the left of the bounds, so level fractions
            // count from there.
            Gravity.apply(Gravity.LEFT, getIntrinsicWidth(),
                    getIntrinsicHeight(), getBounds(), drawRect);
            boundsDirty = false;
        }

        // The clip must be undone by restore, or it would leak into later drawing on this canvas.
        canvas.save();

        clipCanvas(canvas);

        // draw drawable
        super.draw(canvas);

        canvas.restore();
    }

    /**
     * Clip canvas with the right behavior, which is custom
     * @param canvas canvas to clip
     */
    protected abstract void clipCanvas(Canvas canvas);

    @Override
    protected boolean onLevelChange(int level) {
        // Redraws so the clip follows the new level; returning true reports a visible change.
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Marks drawRect stale for the next draw.
        boundsDirty = true;
    }
}
