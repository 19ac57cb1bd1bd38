package widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Provide a common drawable
 */
public interface DrawableProvider {

    /**
     * Create a placeholder drawable
     *
     * @param context context
     *
     * @return the created drawable
     */
    Drawable createPlaceholder(Context context);
}
