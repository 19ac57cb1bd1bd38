/*
 * Holds one integer resource identifier, assigned once in a static initializer.
 */
package app.base;

public final class LayoutIds {

    public static final int layoutId;

    static {
        layoutId = 2131951946;
    }
}
