/*
 * Static helpers that load color state lists through ContextCompat and drawables through
 * AppCompat's ResourceManagerInternal. ResourceManagerInternal is a restricted library API, and
 * the class-level annotation suppresses the lint warning for using it.
 */
package drawables;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

@SuppressLint({"RestrictedAPI"})
public final class DrawableHelper {
    public static ColorStateList loadColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        ResourceManagerInternal inflate = ResourceManagerInternal.get();
        return inflate.getDrawable(context,resId);
    }
}
