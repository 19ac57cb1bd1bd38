package app.reader.stats;

/**
 * Fixed resource ids for integers.
 */
public final class IntegerRes {
    public static final int INTEGER_1 = 2131427347;
    public static final int INTEGER_2 = 2131427401;
}
