/*
 * Holds two string resource ids from the generated R class as static constants.
 */
package app.resources;

import app.R;

public final class MenuRes {

    public final static int firstStringId = R.string.installed_applications_service;
    public final static int secondStringId = R.string.installed_applications_service_status;
}
