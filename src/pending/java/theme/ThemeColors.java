/*
 * Resolves theme color attributes to ARGB ints or color state lists, and does alpha, luminance and
 * compositing math on colors. Attribute lookups go through ThemeAttributes, then resolveColorValue
 * prefers a referenced color resource over the inline data. The Or and OrNull variants fall back
 * when the attribute is absent, while the by-name and view variants use throwing lookups.
 */
package theme;

import theme.ThemeAttributes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import annotation.ColorInt;

public class ThemeColors {
    // Scales the color's own alpha by alpha / 255.
    @ColorInt
    public static int withAlpha(@ColorInt int color, int alpha) {
        // Example: a color with alpha 200 and an alpha argument of 128 gives 200*128/255 = 100
        // after integer division.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    @ColorInt
    public static int resolveColorOr(Context context, int colorAttr, @ColorInt int defaultValue) {
        Integer colorOrNull = resolveColorOrNull(context, colorAttr);
        return colorOrNull != null ? colorOrNull.intValue() : defaultValue;
    }

    @ColorInt
    public static int resolveViewColorOr(View view, int colorAttr, @ColorInt int defaultValue) {
        return resolveColorOr(view.getContext(), colorAttr, defaultValue);
    }

    @ColorInt
    public static int resolveColorByName(Context context, int colorAttr, String name) {
        return resolveColorValue(context, ThemeAttributes.resolveOrThrow(context, colorAttr, name));
    }

    @ColorInt
    public static int resolveViewColor(View view, int colorAttr) {
        return resolveColorValue(view.getContext(), ThemeAttributes.resolveOrThrowForView(view, colorAttr));
    }

    @ColorInt
    public static Integer resolveColorOrNull(Context context, int colorAttr) {
        TypedValue typedValue = ThemeAttributes.resolve(context, colorAttr);
        if (typedValue != null) {
            return Integer.valueOf(resolveColorValue(context, typedValue));
        }
        return null;
    }

    public static ColorStateList resolveColorStateList(Context context, int colorAttr) {
        TypedValue typedValue = ThemeAttributes.resolve(context, colorAttr);
        if (typedValue == null) {
            return null;
        }
        int resourceId = typedValue.resourceId;
        // A resource reference keeps per-state colors. Otherwise a nonzero inline color becomes a
        // single-color list, and data 0 yields null.
        if (resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(context, resourceId);
        }
        int data = typedValue.data;
        if (data != 0) {
            return ColorStateList.valueOf(data);
        }
        return null;
    }

    public static boolean isColorLight(@ColorInt int color) {
        // The value 0 is fully transparent and counts as not light. Other colors are light when
        // their luminance exceeds 0.5.
        return color != 0 && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d;
    }

    @ColorInt
    public static int compositeColors(@ColorInt int foreground, @ColorInt int background) {
        return androidx.core.graphics.ColorUtils.compositeColors(background, foreground);
    }

    @ColorInt
    public static int blendColors(@ColorInt int color, @ColorInt int backgroundColor, float ratio) {
        // The background's alpha is scaled by ratio before compositing. For example, an opaque
        // background with ratio 0.4 gets alpha round(255*0.4) = 102.
        return compositeColors(color, androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, Math.round(Color.alpha(backgroundColor) * ratio)));
    }

    @ColorInt
    public static int blendViewColors(View view, int primary, int background, float ratio) {
        return blendColors(resolveViewColor(view, primary), resolveViewColor(view, background), ratio);
    }

    private static int resolveColorValue(Context context, TypedValue typedValue) {
        int resourceId = typedValue.resourceId;
        // A nonzero resourceId means the attribute points to a color resource, which is loaded for
        // the context; otherwise data holds the color inline.
        if (resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, resourceId);
        }
        return typedValue.data;
    }
}
