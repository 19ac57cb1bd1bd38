package drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import widget.DrawableProvider;

/**
 * The placeholder that the kiosk registers for covers still loading: a plain light grey fill.
 * KioskInitializer registers it.
 */
public class DefaultDrawableProvider implements DrawableProvider {

    @Override
    public Drawable createPlaceholder(Context context) {
        return new ColorDrawable(Color.LTGRAY);
    }
}
