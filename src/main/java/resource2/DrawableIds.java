/*
 * Holds one generated drawable resource identifier as a compile-time constant.
 */
package resource2;

public final class DrawableIds {
    public static final int resId = 2131100631;
}
