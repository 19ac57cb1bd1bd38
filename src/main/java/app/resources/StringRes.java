package app.resources;

import app.R;

/**
 * Ids of the subscription interval labels that products are sorted by.
 */
public final class StringRes {
    public static final int intervalOneWeek = R.string.intervalOneWeek;
    public static final int intervalOneMonth = R.string.intervalOneMonth;
    public static final int intervalTwoMonths = R.string.intervalTwoMonths;
    public static final int intervalThreeMonths = R.string.intervalThreeMonths;
    public static final int intervalSixMonths = R.string.intervalSixMonths;
    public static final int intervalOneYear = R.string.intervalOneYear;
    public static final int intervalOneSeason = R.string.intervalOneSeason;

    private StringRes() {
    }
}
