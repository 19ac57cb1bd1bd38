/*
 * Two literal integer resource ids and one alias of a generated R.integer id.
 */
package app.reader.stats;

public final class IntegerRes {
    public static final int INTEGER_1 = 2131427347;
    public static final int INTEGER_2 = 2131427401;

    // the search panel
    public static final int searchMinQueryLength = jp.co.valvilio.magazine.R.integer.search_min_query_length;
}
