/*
 * Holds a fixed palette for kiosk screens. The primary, title and subtitle colors come from the
 * caller, and three more are derived from the primary color once, in the constructor, after which
 * every getter returns a stored value. Only the status bar color is computed on each call, from
 * the color passed in or from the primary color.
 */
package com.ralvavan.utils.theme;

import com.ralvavan.utils.graphics.AQColorUtils;

import androidx.core.graphics.ColorUtils;

import androidx.annotation.ColorInt;

/**
 * Default Kiosk Theme implementation.
 * Will compute secondary colors with a fixed algorithm.
 */
public class KioskThemeImpl implements KioskThemeInterface
{
    /**
     * Alpha component on the 0 to 255 scale that ColorUtils.setAlphaComponent takes, so 96 gives
     * about 38% opacity (96 / 255).
     */
    private static final int TRANSLUCENT_ALPHA = 96;

    @ColorInt
    private int _primaryColor;
    @ColorInt
    private int _primaryOppositeColor = -1;
    @ColorInt
    private int _primaryTitleColor;
    @ColorInt
    private int _primarySubtitleColor;
    @ColorInt
    private int _primaryDarkColor = -1;
    @ColorInt
    private int _primaryDarkColorWithAlpha = -1;

    public KioskThemeImpl(@ColorInt int primaryColor, @ColorInt int primaryTitleColor, @ColorInt int primarySubtitleColor)
    {
        _primaryColor = primaryColor;
        _primaryTitleColor = primaryTitleColor;
        _primarySubtitleColor = primarySubtitleColor;

        // Order matters here: the opposite color feeds the dark color, and the dark color feeds
        // its translucent copy, so these three lines must run in this sequence.
        _primaryOppositeColor = AQColorUtils.getVibrantColorFromBackground(_primaryColor);
        _primaryDarkColor = AQColorUtils.getDarkestColor(_primaryColor, _primaryOppositeColor);
        _primaryDarkColorWithAlpha = ColorUtils.setAlphaComponent(_primaryDarkColor, TRANSLUCENT_ALPHA);
    }

    @ColorInt
    @Override
    public int getPrimaryColor()
    {
        return _primaryColor;
    }

    @ColorInt
    @Override
    public int getPrimaryOppositeColor()
    {
        return _primaryOppositeColor;
    }

    @ColorInt
    @Override
    public int getPrimaryTitleColor()
    {
        return _primaryTitleColor;
    }

    @ColorInt
    @Override
    public int getPrimarySubtitleColor()
    {
        return _primarySubtitleColor;
    }

    @Override
    public int getPrimaryDarkColor()
    {
        return _primaryDarkColor;
    }

    @Override
    public int getPrimaryDarkColorWithAlpha()
    {
        return _primaryDarkColorWithAlpha;
    }

    @Override
    public int getStatusBarColor(@ColorInt int defaultColor)
    {
        // A zero color int (fully transparent, no color given) falls back to the primary color;
        // any other color passed in is kept.
        if (defaultColor == 0)
        {
            defaultColor = getPrimaryColor();
        }

        // Not cached: the luminosity shift of -0.1 is applied again on each call.
        return AQColorUtils.shiftLuminosity(defaultColor, -0.1f);
    }
}
