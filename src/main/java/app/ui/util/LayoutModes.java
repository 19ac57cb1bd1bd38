/*
 * Reads three boolean resource flags from the context: tablet mode, two-pane mode and dark theme.
 * Because the values come from resources, each answer follows the qualifiers of the current
 * configuration, so callers should query again after a configuration change.
 */
package app.ui.util;

import android.content.Context;

import res.ConfigBooleans;

public class LayoutModes {

    public static boolean isTabletMode(Context context) {
        return context.getResources().getBoolean(ConfigBooleans.tabletMode);
    }

    public static boolean isTwoPaneMode(Context context) {
        return context.getResources().getBoolean(ConfigBooleans.twoPaneMode);
    }

    public static boolean isDarkTheme(Context context) {
        return context.getResources().getBoolean(ConfigBooleans.darkTheme);
    }
}
