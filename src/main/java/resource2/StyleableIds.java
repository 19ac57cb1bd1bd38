/*
 * Holds four styleable attribute identifiers in values, with named constants for their positions.
 */
package resource2;

public final class StyleableIds {
    /**
     * Each index selects the matching entry of values, so reordering values changes what it points
     * to.
     */
    public static final int firstIndex = 0;

    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;
    public static final int fourthIndex = 3;
    public static final int[] values = new int[] {
        2130969579,
        2130969580,
        2130969581,
        2130969582
    };
}
