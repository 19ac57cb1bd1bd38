/*
 * Classifies the device by its smallest screen width in dp against two integer breakpoints from
 * resources, as phone, small tablet or tablet, and uses that class to pick a height from a
 * string-keyed map. heightFromMap extracts the "heights" sub-map and passes it to resolveHeight,
 * which tries keys in a class-specific order.
 */
package screen;

import view.utils.NumberParser;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import config.ScreenBreakpoints;

import java.util.HashMap;
import java.util.Map;

public final class ScreenHeights {

    public static boolean isSmallTablet(Context context) {
        return !isPhone(context) && context.getResources().getConfiguration().smallestScreenWidthDp < context.getResources().getInteger(ScreenBreakpoints.tabletMinWidth);
    }

    public static boolean isPhone(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < context.getResources().getInteger(ScreenBreakpoints.smallTabletMinWidth);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= context.getResources().getInteger(ScreenBreakpoints.tabletMinWidth);
    }

    /**
     * Returns the value of the first key that parses to a positive rounded int, or 0 when none
     * does.
     */
    private static int firstPositiveHeight(Map<String, Object> heights, String... keys) {
        for (String key : keys) {
            int value = NumberParser.parseRoundedInt(CollectionsUtils.optStringFromMap(heights, key, null));
            if (value > 0) {
                return value;
            }
        }
        return 0;
    }

    public static int resolveHeight(Context context, Map<String, Object> heights) {
        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (heights != null && !heights.isEmpty()) {
            // Phones prefer "1", small tablets "5", tablets "7", each falling back through the
            // other two. Example: a phone with {"1": "0", "5": "320"} skips "1" and returns 320.
            return smallestScreenWidthDp < context.getResources().getInteger(ScreenBreakpoints.smallTabletMinWidth) ? firstPositiveHeight(heights, "1", "5", "7")
                    : smallestScreenWidthDp < context.getResources().getInteger(ScreenBreakpoints.tabletMinWidth) ? firstPositiveHeight(heights, "5", "1", "7")
                    : firstPositiveHeight(heights, "7", "5", "1");
        }
        return 0;
    }

    /**
     * A missing "heights" entry becomes an empty map, so the result is 0.
     */
    public static int heightFromMap(Context context, Map<String, Object> src) {
        return resolveHeight(
                context,
                CollectionsUtils.optHashMapFromMap(src, "heights", new HashMap<String, Object>())
        );
    }
}
