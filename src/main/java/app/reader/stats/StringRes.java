package app.reader.stats;

/**
 * Fixed resource id for a string.
 */
public final class StringRes {
    public static final int STRING_1 = 2132017656;

    // Strings that the reader names (part 5 and 6)
    public static final int ra_annotations_added_string = jp.co.valvilio.magazine.R.string.ra_annotations_added_string;
}
