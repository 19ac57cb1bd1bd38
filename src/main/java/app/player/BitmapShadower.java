/*
 * Returns a copy of a bitmap enlarged by shadowWidth in both directions, with a blurred
 * translucent shadow behind it. A shadowed rectangle is painted first and the source is drawn over
 * it, shifted right by shadowWidth. A null source yields null.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class BitmapShadower {
    public static Bitmap addShadow(final Bitmap source, final int shadowWidth, final int shadowColor) {
        if (source != null) {
            int height = source.getHeight();
            int width = source.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width + shadowWidth, height + shadowWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shadow is offset half the width left and half down, with a blur radius of half
            // the width.
            paint.setShadowLayer(shadowWidth / 2, -(shadowWidth / 2), shadowWidth / 2, shadowColor);
            // The rectangle covers exactly where the source lands (x from shadowWidth to the right
            // edge, y from 0 to the source height), so only its shadow spills into the left and
            // bottom margins.
            canvas.drawRect(new Rect(shadowWidth, 0, bitmap.getWidth(), bitmap.getHeight() - shadowWidth), paint);
            canvas.drawBitmap(source, shadowWidth, 0.0F, new Paint(Paint.ANTI_ALIAS_FLAG));
            return bitmap;
        }
        return null;
    }
}
