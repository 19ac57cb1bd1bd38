package com.ralvavan.dp.reader.sdk;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.ralvavan.utils.graphics.AQColorUtils;

/**
 * Utility class for building new themes.
 * Use {@link #createTheme(int, int)} for the simple scheme, or {@link com.ralvavan.dp.reader.sdk.ThemeFactory.ThemeBuilder} for finer control
 */
public class ThemeFactory {

    /**
     * Creates a new theme with the provided base and accent color.
     * All other colors are derived from these two.
     *
     * @param base   base color - used for the various background color
     * @param accent accent color.
     * @return a new theme with the specified colors.
     */
    public static UserInterfaceService.Theme createTheme(@ColorInt int base, @ColorInt int accent) {
        // The three-float buffer is reused by every luminosity call below, so the calls share one
        // scratch array instead of each allocating its own.
        float[] buffer = new float[3]; // Buffer used for luminosity operation
        return new UserInterfaceManager.ViewThemeColorizer() {
            {
                _uiBackground = base;
                int color;
                // Opaque bases are only darkened to 80% luminosity, while translucent ones also
                // get 0.5 alpha scaling, so bar colors stay distinguishable from the base.
                if (AQColorUtils.isOpaque(base)) {
                    color = AQColorUtils.scaleLuminosity(buffer, base, 0.8f);
                } else {
                    color = AQColorUtils.scaleLuminosityAndAlpha(buffer, base, 0.8f, 0.5f);
                }
                _darkPrimary = color;
                _navigationBar = color;
                // Text color is derived from the base, not the accent, so text contrasts with the
                // background whatever accent is chosen.
                _textPrimary = AQColorUtils.getVibrantColorFromBackground(base);
                _textSecondary = AQColorUtils.scaleLuminosity(buffer, _textPrimary, 0.8f);
                // The window background is always black here, whatever base is given.
                _windowBackground = Color.BLACK;
                _accent = accent;
                // Icons and dividers reuse the text colors, so changing either text color changes
                // them too.
                _icon = _textPrimary;
                _divider = _textSecondary;
            }
        };
    }

    /**
     * A Builder to allow finer configuration of a theme when a theme is {@link #build()}.
     * <p>Default values are:</p>
     * <table border="1">
     * <thead>
     * <td> Property </td><td> Default Value </td>
     * </thead>
     * <tbody>
     * <tr><td>uiBackground</td><td>BLACK</td></tr>
     * <tr><td>windowBackground</td><td>BLACK</td></tr>
     * <tr><td>darkPrimary</td><td>80% of uiBackground</td></tr>
     * <tr><td>textPrimary</td><td>accent</td></tr>
     * <tr><td>textSecondary</td><td>80% of textPrimary</td></tr>
     * <tr><td>accent</td><td>BLACK</td></tr>
     * <tr><td>icon</td><td>textPrimary</td></tr>
     * <tr><td>divider</td><td>textSecondary</td></tr>
     * </tbody>
     * </table>
     */
    public static class ThemeBuilder {

        /**
         * Boxed Integer fields let null mean "not set", so build() can tell an unset color from a
         * real color value of 0.
         */
        @ColorInt
        Integer uiBackground;
        @ColorInt
        Integer windowBackground;
        @ColorInt
        Integer darkPrimary;

        @ColorInt
        Integer textPrimary;

        @ColorInt
        Integer textSecondary;
        @ColorInt
        Integer accent;
        @ColorInt
        Integer icon;
        @ColorInt
        Integer divider;

        public ThemeBuilder setAccent(int accent) {
            this.accent = accent;
            return this;
        }

        public ThemeBuilder setDarkPrimary(int darkPrimary) {
            this.darkPrimary = darkPrimary;
            return this;
        }

        public ThemeBuilder setTextPrimary(int textPrimary) {
            this.textPrimary = textPrimary;
            return this;
        }

        public ThemeBuilder setUiBackground(int base) {
            this.uiBackground = base;
            return this;
        }

        public ThemeBuilder setWindowBackground(int windowBackground) {
            this.windowBackground = windowBackground;
            return this;
        }

        /**
         * Defaults are resolved in dependency order: uiBackground before darkPrimary, and accent
         * before textPrimary before textSecondary before icon and divider. Reordering these lines
         * would derive from unresolved zeros.
         */
        public UserInterfaceService.Theme build() {
            float[] buffer = new float[3]; // Buffer used for luminosity operation
            UserInterfaceManager.BaseTheme theme = new UserInterfaceManager.ViewThemeColorizer();
            theme._uiBackground = uiBackground != null ? uiBackground : Color.BLACK;
            {
                // An explicit darkPrimary wins; otherwise it is 80% of uiBackground, with alpha
                // also halved when uiBackground is translucent.
                theme._darkPrimary = darkPrimary != null ? darkPrimary : AQColorUtils.isOpaque(theme._uiBackground) ? AQColorUtils.scaleLuminosity(buffer, theme._uiBackground, 0.8f) : AQColorUtils.scaleLuminosityAndAlpha(buffer, theme._uiBackground, 0.8f, 0.5f);
            }
            // No way to customize this yet
            theme._navigationBar = theme._darkPrimary;
            theme._windowBackground = windowBackground != null ? windowBackground : Color.BLACK;
            theme._accent = accent != null ? accent : Color.BLACK;
            // With no textPrimary or accent set, text falls back to black on the default black
            // background.
            theme._textPrimary = textPrimary != null ? textPrimary : theme._accent;
            // textSecondary, icon and divider have no setters, so they always take their derived
            // defaults.
            theme._textSecondary = textSecondary != null ? textSecondary : AQColorUtils.scaleLuminosity(buffer, theme._textPrimary, 0.8f);
            theme._icon = icon != null ? icon : theme._textPrimary;
            theme._divider = divider != null ? divider : theme._textSecondary;
            return theme;
        }
    }


}
