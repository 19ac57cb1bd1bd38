/*
 * Static view helpers that capture a view into a bitmap, run JavaScript in a WebView, read
 * theme-aware colors and drawables, and set a background on a view that may be null.
 */
package view.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.ColorInt;

@SuppressLint("NewApi")
public class ViewUtils {

    /**
     * Chooses its target in this order: the options' inBitmap if it is mutable and not recycled,
     * then a new rect-sized bitmap in the preferred config, then a new view-sized ARGB_8888
     * bitmap. A rect shifts the canvas by -left and -top so that region starts at the origin. For
     * example, rect (20,40)-(120,90) gives 100×50.
     */
    @SuppressLint("NewApi")
    public static Bitmap captureBitmap(final View view, Rect rect, BitmapFactory.Options inBitmap) {
        Bitmap captureBitmap;
        Canvas canvas;
        if (inBitmap != null && inBitmap.inBitmap != null && inBitmap.inBitmap.isMutable() && !inBitmap.inBitmap.isRecycled()) {
            captureBitmap = inBitmap.inBitmap;
            // Clears the pixels left from earlier use. This path also reads rect, so rect must not
            // be null here.
            captureBitmap.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(captureBitmap);
            canvas.translate(-rect.left, -rect.top);
        } else if (rect != null) {
            captureBitmap = Bitmap.createBitmap(rect.width(), rect.height(), inBitmap != null ? inBitmap.inPreferredConfig : Bitmap.Config.ARGB_8888);
            canvas = new Canvas(captureBitmap);
            canvas.translate(-rect.left, -rect.top);
        } else {
            captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(captureBitmap);
        }
        // willNotDraw is turned off for the draw and then set back to its earlier value.
        boolean verticalScrollbarEnabled = view.willNotDraw();
        view.setWillNotDraw(false);
        view.draw(canvas);
        view.setWillNotDraw(verticalScrollbarEnabled);
        return captureBitmap;
    }

    public static void runJavascript(WebView webView, String script) {
        // Runs asynchronously with no callback, so any result the script returns is dropped.
        webView.evaluateJavascript(script, null);
    }

    public static @ColorInt int getColor(Context context, int resourceId) {
        return context.getResources().getColor(resourceId, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resourceId) {
        return context.getResources().getDrawable(resourceId, context.getTheme());
    }

    public static void applyBackground(View view, Drawable background) {
        // A null view is ignored; a null background removes the current one.
        if (view == null) return;
        view.setBackground(background);
    }
}
