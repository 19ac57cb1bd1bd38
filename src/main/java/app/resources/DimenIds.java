/*
 * Holds two dimension resource ids from the generated R class as static constants.
 */
package app.resources;

import app.R;

public final class DimenIds {

    public static final int firstDimenId = R.dimen.abc_first_baseline_margin;

    public static final int secondDimenId = R.dimen.abc_last_baseline_to_bottom_margin;
}
