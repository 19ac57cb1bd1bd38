/*
 * Called by ColorTheme.notifyListeners with the new colors, once for each registered listener.
 */
package app.theme;

import colors.ThemeColors;

public interface ThemeListener {
    void onColorsChanged(ThemeColors colors);
}
