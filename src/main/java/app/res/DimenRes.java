package app.res;

import app.R;

/**
 * Dimension resource ids under the names app.sectionlist.SectionedAdapter uses.
 */
public final class DimenRes {

    public static final int instructionsImageId = R.dimen.section_header_height;

    private DimenRes() {
    }
}
