/*
 * Holds one style resource id, the AppCompat theme, from the generated R class.
 */
package app.resources;

import app.R;

public final class StyleIds {

    public final static int styleId = R.style.Theme_AppCompat;
}
