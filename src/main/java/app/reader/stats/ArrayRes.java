/*
 * Two array resource ids, held as literal int constants.
 */
package app.reader.stats;

public final class ArrayRes {
    public static final int ARRAY_1 = 2130903040;
    public static final int ARRAY_2 = 2130903041;
}
