package app.reader.stats;

/**
 * Fixed resource id for a string.
 */
public final class StringRes {
    public static final int STRING_1 = 2132017656;
}
