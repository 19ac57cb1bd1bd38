/*
 * Caches display density values in static fields so that conversions between dp, pixels and scaled
 * pixels need no DisplayMetrics at call time. initCache must run first; until then density stays
 * -1 and each conversion throws NotInitializedException. Each result adds 0.5 and truncates, which
 * rounds to the nearest value for non-negative inputs.
 */
package view.utils;

import android.util.DisplayMetrics;

import com.ralvavan.utils.web.stream.exception.NotInitializedException;

public final class Pixels {
    private static float scaledDensity = -1;
    private static float density       = -1;
    /**
     * Lets toDp multiply instead of divide; initCache sets it together with density.
     */
    private static float inverseDensity = -1;
    private static int   densityDpi;

    public static int toPixels(int dp) {
        if (density == -1) {
            throw new NotInitializedException(
                    "Pixels has not been initialized. Please calls Pixels.initCache(DisplayMetrics) function before using it");
        }
        // For example, 10 dp at density 1.5 gives 15.5, which truncates to 15.
        return (int) (dp * density + 0.5f);
    }

    public static int toDp(int pixels) {
        if (density == -1) {
            throw new NotInitializedException(
                    "Pixels has not been initialized. Please calls Pixels.initCache(DisplayMetrics) function before using it");
        }
        // For example, 100 px at density 3 gives 33.33 + 0.5, which truncates to 33.
        return (int) (pixels * inverseDensity + 0.5f);
    }

    /**
     * Divides the number of pixels by a factor, rounded to the nearest int.
     */
    public static int toDpByFactor(int pixels, float factor) {
        if (density == -1) {
            throw new NotInitializedException(
                    "Pixels has not been initialized. Please calls Pixels.initCache(DisplayMetrics) function before using it");
        }
        // Uses only the given factor; the density check just enforces the init order. For example,
        // 25 px with factor 2 gives 12.5 + 0.5 = 13.
        return (int) ((pixels * 1.f) / factor + 0.5F);
    }

    public static int toScaledPixels(int pixels) {
        // Throws only while both values are still -1; initCache sets them together.
        if (density == -1 && scaledDensity == -1) {
            throw new NotInitializedException(
                    "Pixels has not been initialized. Please calls Pixels.initCache(DisplayMetrics) function before using it");
        }
        // Multiplies by scaledDensity, which already includes the density, e.g. 10 at 2 gives 20.
        return (int) (pixels * scaledDensity + 0.5f);
    }

    /**
     * Replaces every cached value at once, so later conversions use the new metrics.
     */
    public static void initCache(DisplayMetrics metrics) {
        densityDpi = metrics.densityDpi;
        scaledDensity = metrics.scaledDensity;
        density = metrics.density;
        inverseDensity = 1 / density;
    }
}
