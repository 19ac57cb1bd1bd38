/*
 * Wraps a drawable and recolors its drawn pixels with one tint color while drawing.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public final class TintedDrawable extends DrawableWrapper {

    protected int tintColor;

    public TintedDrawable(Drawable drawable) {
        super(drawable);
    }

    public void setTintColor(int color) {
        this.tintColor = color;
    }

    @Override
    public void draw(Canvas canvas) {
        // The separate layer makes SRC_ATOP tint only the wrapped drawable's pixels, not the
        // canvas beneath; the default color 0 is transparent, leaving the drawing unchanged.
        int saveCount = canvas.saveLayer(new RectF(getBounds()), null);
        super.draw(canvas);
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC_ATOP);
        canvas.restoreToCount(saveCount);
    }
}
