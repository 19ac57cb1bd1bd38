package image;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScaleTypeDrawable;

/**
 * A drawable drawn at the scale its {@link ImageScaling.ScaleMode} gives (Fresco's scale-type
 * drawable).
 */
public class ScaledDrawable extends ScaleTypeDrawable {

    public ScaledDrawable(Drawable drawable, ImageScaling.ScaleMode mode) {
        super(drawable, mode.getScaleType());
    }
}
