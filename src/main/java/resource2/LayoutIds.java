/*
 * Holds two consecutive layout resource identifiers as compile-time constants.
 */
package resource2;

public final class LayoutIds {
    public static final int firstResId = 2131166413;
    public static final int secondResId = 2131166414;
}
