package com.ralvavan.utils.theme;

import androidx.annotation.ColorInt;

public interface KioskThemeInterface
{
    @ColorInt
    int getPrimaryColor();

    @ColorInt
    int getPrimaryOppositeColor();

    @ColorInt
    int getPrimaryTitleColor();

    @ColorInt
    int getPrimarySubtitleColor();

    @ColorInt
    int getPrimaryDarkColor();

    /**
     * Get Dark color with an alpha of 96
     * @return dark color with alpha
     */
    @ColorInt
    int getPrimaryDarkColorWithAlpha();

    /**
     * A non-positive defaultColor is replaced by the primary color before darkening.
     */
    @ColorInt
    int getStatusBarColor(@ColorInt final int defaultColor);
}
