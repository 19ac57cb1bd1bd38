/*
 * Tints a drawable with one color through DrawableCompat and returns the wrapper to use in its
 * place; a null input gives null.
 */
package drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

public final class DrawableTintUtils {

    public static Drawable tint(Drawable drawable, @ColorInt int tintColor)
    {
        if (drawable != null)
        {
            Drawable drawableWithTint = DrawableCompat.wrap(drawable);
            // SRC_ATOP colors only the drawable's opaque pixels, keeping its shape.
            DrawableCompat.setTintMode(drawableWithTint, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(drawableWithTint, tintColor);
            return drawableWithTint;
        }
        else
            return null;
    }


}
