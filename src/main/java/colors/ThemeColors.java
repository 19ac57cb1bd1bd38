package colors;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The colours of a picture, for theming a screen after a cover: the picture's pixels are counted
 * in coarse colour buckets; the swatch is the most common bucket that is neither near black nor
 * near white, the alternative swatch the next one.
 */
public class ThemeColors {

    public interface Listener {
        void onGenerated(ThemeColors palette);
    }

    private static final int MAX_SIDE = 100;

    private final Bitmap bitmap;
    private final List<Integer> colors = new ArrayList<>();

    private ThemeColors(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ThemeColors from(Bitmap bitmap) {
        return new ThemeColors(bitmap);
    }

    /** Counts the colours off the calling thread and tells the listener on the main thread. */
    public void generate(final Listener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                count();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGenerated(ThemeColors.this);
                    }
                });
            }
        }, "ThemeColors").start();
    }

    public int findSwatch(int defaultColor) {
        return colors.isEmpty() ? defaultColor : colors.get(0);
    }

    public int findAltSwatch(int defaultColor) {
        return colors.size() < 2 ? findSwatch(defaultColor) : colors.get(1);
    }

    public int toRgb(int swatch) {
        return swatch | 0xFF000000;
    }

    public int toAltRgb(int swatch) {
        return swatch | 0xFF000000;
    }

    synchronized void count() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        Bitmap small = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), false)
                : bitmap;
        int[] pixels = new int[small.getWidth() * small.getHeight()];
        small.getPixels(pixels, 0, small.getWidth(), 0, 0, small.getWidth(), small.getHeight());

        final Map<Integer, Integer> counts = new HashMap<>();
        float[] hsv = new float[3];
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) {
                continue;
            }
            Color.colorToHSV(pixel, hsv);
            if (hsv[2] < 0.1f || (hsv[1] < 0.1f && hsv[2] > 0.9f)) {
                continue;
            }
            // 4 bits a channel; the bucket's colour is its middle.
            int bucket = Color.rgb((Color.red(pixel) & 0xF0) | 0x08, (Color.green(pixel) & 0xF0) | 0x08, (Color.blue(pixel) & 0xF0) | 0x08);
            Integer n = counts.get(bucket);
            counts.put(bucket, n == null ? 1 : n + 1);
        }
        colors.clear();
        colors.addAll(counts.keySet());
        Collections.sort(colors, (a, b) -> counts.get(b) - counts.get(a));
    }
}
