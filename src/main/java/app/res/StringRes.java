package app.res;

import app.R;

/**
 * Resource ids under the names app.sectionlist.SectionedAdapter uses; stringOkId is the theme of its
 * section headers.
 */
public final class StringRes {

    public static final int stringOkId = R.style.SectionHeaderTheme;

    private StringRes() {
    }
}
