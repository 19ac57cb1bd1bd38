/*
 * Holds two consecutive string resource identifiers as compile-time constants.
 */
package resource2;

public final class StringIds {
    public static final int firstResId = 2131231573;
    public static final int secondResId = 2131231574;
}
