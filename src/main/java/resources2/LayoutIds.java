package resources2;

/**
 * Holds a single raw layout resource id constant.
 */
public final class LayoutIds {
    // Raw resource id.
    public final static int layoutId = 2130968919;
}
