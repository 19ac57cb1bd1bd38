package app.res;

import app.R;

/**
 * Colour resource ids of the snackbars.
 */
public final class ResourceIds {

    public static final int settingsTitleId = R.color.settings_title;
    public static final int instructionsTitleId = R.color.instructions_title;

    private ResourceIds() {
    }
}
