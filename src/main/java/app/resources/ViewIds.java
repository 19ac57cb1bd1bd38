/*
 * Holds one view id from the generated R class as a static constant.
 */
package app.resources;

import app.R;

public final class ViewIds {

    public static final int viewId = R.id.activity_super_toolbar;
}
