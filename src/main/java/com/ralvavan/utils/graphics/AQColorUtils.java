package com.ralvavan.utils.graphics;

import android.graphics.Color;

import java.util.Random;

/**
 * Colour arithmetic on packed ARGB ints: luminosity (the value of HSV) and alpha scaling,
 * contrast-based choice of text colours, RGBA and ARGB packing.
 */
public final class AQColorUtils {

    /** Contrast ratio that normal text needs against its background. */
    private static final double NORMAL_TEXT_CONTRAST = 4.5;
    /** Contrast ratio that large text needs. */
    private static final double LARGE_TEXT_CONTRAST = 3.0;
    /** Text of this size in pixels, or more, counts as large. */
    private static final float LARGE_TEXT_SIZE = 24f;

    private static final Random RANDOM = new Random();

    private AQColorUtils() {
    }

    public static boolean isOpaque(int color) {
        return Color.alpha(color) == 0xFF;
    }

    /**
     * The same colour with the given alpha, read as an unsigned byte.
     */
    public static int setColorAlpha(int color, byte alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    public static int scaleAlpha(int color, float factor) {
        int alpha = clamp(Math.round(Color.alpha(color) * factor), 0, 0xFF);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    public static int scaleLuminosity(int color, float factor) {
        return scaleLuminosity(new float[3], color, factor);
    }

    /**
     * Multiplies the luminosity by the factor; buffer takes the HSV components (3 floats).
     */
    public static int scaleLuminosity(float[] buffer, int color, float factor) {
        Color.colorToHSV(color, buffer);
        buffer[2] = clamp(buffer[2] * factor);
        return Color.HSVToColor(Color.alpha(color), buffer);
    }

    public static int scaleLuminosityAndAlpha(float[] buffer, int color, float luminosityFactor, float alphaFactor) {
        return scaleAlpha(scaleLuminosity(buffer, color, luminosityFactor), alphaFactor);
    }

    /**
     * Adds the delta (from -1 to 1) to the luminosity.
     */
    public static int shiftLuminosity(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = clamp(hsv[2] + delta);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The darker of the two colours, by relative luminance.
     */
    public static int getDarkestColor(int first, int second) {
        return luminance(second) < luminance(first) ? second : first;
    }

    /**
     * Black or white, whichever stands out more on the background.
     */
    public static int getVibrantColorFromBackground(int background) {
        return contrast(Color.WHITE, background) >= contrast(Color.BLACK, background) ? Color.WHITE : Color.BLACK;
    }

    /**
     * A colour to outline shapes of the given colour: darker for a light colour, lighter for a
     * dark one.
     */
    public static int outlineColor(int color) {
        return luminance(color) > 0.5 ? scaleLuminosity(color, 0.6f) : shiftLuminosity(color, 0.4f);
    }

    /**
     * A text colour for the background: the preferred one when it contrasts enough for text of
     * this size (in pixels), otherwise whichever of the two contrasts more.
     */
    public static int getForegroundTextColor(int background, int preferred, int alternative, float textSize) {
        double needed = textSize >= LARGE_TEXT_SIZE ? LARGE_TEXT_CONTRAST : NORMAL_TEXT_CONTRAST;
        double preferredContrast = contrast(preferred, background);
        if (preferredContrast >= needed) {
            return preferred;
        }
        return contrast(alternative, background) > preferredContrast ? alternative : preferred;
    }

    public static int getRandomColor() {
        return 0xFF000000 | RANDOM.nextInt(0x01000000);
    }

    /**
     * 0xAARRGGBB to 0xRRGGBBAA.
     */
    public static int ARGToRGBA(int argb) {
        return (argb << 8) | (argb >>> 24);
    }

    /**
     * 0xRRGGBBAA to 0xAARRGGBB.
     */
    public static int RGBAToARGB(int rgba) {
        return (rgba >>> 8) | (rgba << 24);
    }

    /**
     * Relative luminance of the colour, from 0 (black) to 1 (white); alpha is left out.
     */
    private static double luminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double contrast(int foreground, int background) {
        double l1 = luminance(foreground);
        double l2 = luminance(background);
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
