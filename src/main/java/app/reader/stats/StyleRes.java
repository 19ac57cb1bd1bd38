/*
 * Holds one style resource id as a literal constant.
 */
package app.reader.stats;

public final class StyleRes {
    public static final int STYLE_1 = 2131820545;
}
