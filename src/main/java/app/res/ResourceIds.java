package app.res;

import app.R;

/**
 * Colour resource ids of the snackbars, and the bundled portal certificate.
 */
public final class ResourceIds {

    public static final int settingsTitleId = R.color.settings_title;
    public static final int instructionsTitleId = R.color.instructions_title;
    /** The bundled portal certificate, read when no other certificate is found. */
    public static final int styleDialogId = R.raw.certificat;

    private ResourceIds() {
    }
}
