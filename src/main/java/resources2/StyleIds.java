package resources2;

/**
 * Holds a single raw style resource id constant.
 */
public final class StyleIds {
    // Raw resource id.
    public final static int styleId = 2132018380;
}
