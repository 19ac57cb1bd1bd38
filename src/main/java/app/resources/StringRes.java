/*
 * Holds string resource ids under the names the app uses: the subscription interval labels, the
 * deep link scheme, question buttons, link and connection error texts, and download toasts.
 */
package app.resources;

import app.R;

/**
 * Ids of the subscription interval labels that products are sorted by.
 */
public final class StringRes {
    /**
     * The interval labels are plain string ids; any ordering of products by interval happens in
     * the code that reads them, not here.
     */
    public static final int intervalOneWeek = R.string.intervalOneWeek;
    public static final int intervalOneMonth = R.string.intervalOneMonth;
    public static final int intervalTwoMonths = R.string.intervalTwoMonths;
    public static final int intervalThreeMonths = R.string.intervalThreeMonths;
    public static final int intervalSixMonths = R.string.intervalSixMonths;
    public static final int intervalOneYear = R.string.intervalOneYear;
    public static final int intervalOneSeason = R.string.intervalOneSeason;
    /**
     * The deep link scheme is a string resource, so its value is read at runtime through a Context
     * with this id.
     */
    public static final int deepLinkScheme = R.string.deepLinkScheme;
    public static final int questionAccept = R.string.questionAccept;
    public static final int questionDecline = R.string.questionDecline;
    public static final int unsupportedLinkMessage = R.string.unsupportedLinkMessage;
    public static final int unsupportedLinkTitle = R.string.unsupportedLinkTitle;
    public static final int authErrorTitle = R.string.authErrorTitle;
    public static final int connectionErrorMessage = R.string.connectionErrorMessage;
    public static final int connectionErrorTitle = R.string.connectionErrorTitle;
    public static final int downloadFinishedToast = R.string.downloadFinishedToast;
    public static final int downloadInProgressToast = R.string.downloadInProgressToast;

    private StringRes() {
    }
}
