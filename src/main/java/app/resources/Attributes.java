/*
 * Holds two theme attribute resource ids from the generated R class as static constants.
 */
package app.resources;

import app.R;

public final class Attributes {

    public static final int layoutId = R.attr.activityLayout;
    public static final int themeColor = R.attr.themeColor;
}
