package app.res;

import app.R;

/**
 * Resource ids under the names app.sectionlist.SectionedAdapter uses; stringOkId is the theme of its
 * section headers.
 */
public final class StringRes {

    public static final int stringOkId = R.style.SectionHeaderTheme;
    public static final int downloadCancelled = R.string.downloadCancelled;
    public static final int downloadFailed = R.string.downloadFailed;
    public static final int downloadInProgress = R.string.downloadInProgress;
    public static final int downloadSuccess = R.string.downloadSuccess;
    public static final int downloadSuccessDetail = R.string.downloadSuccessDetail;

    private StringRes() {
    }
}
