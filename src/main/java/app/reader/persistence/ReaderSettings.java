/*
 * Stores reader display settings as strings in one section of a private EntriesPersistor rooted at
 * the app's files directory, and copies them to and from a model settings object. Getters parse
 * each value by the type of its default, so a missing or unreadable value gives that default.
 * readFrom copies from the model into storage, and applyTo copies from storage into the model.
 */
package app.reader.persistence;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants.PageDisplay;

import java.util.HashMap;
import java.util.Map;

public class ReaderSettings {
    private static ReaderSettings instance;

    public static final PageDisplay defaultDisplay = PageDisplay.PageDisplayDefault;

    /**
     * This persistor is separate from the shared EntriesPersistor instance, so these settings live
     * in their own file.
     */
    private EntriesPersistor persistor  = new EntriesPersistor();

    /**
     * Instantiates this class. The entries are located at <b>files/.readerpersistence</b>.
     */
    private ReaderSettings(Context context) {
        // Setting the directory on a new persistor loads the existing settings file, if there is
        // one.
        persistor.setDirectory(context.getFilesDir().getAbsolutePath());
    }

    private void putSetting(String key, Object value) {
        // A new section is put into the persistor before it is filled, and later puts change the
        // same map, so it never has to be stored again.
        Map<String, String> section = persistor.getSection("AFPDFSettings_");
        if (section == null) {
            section = new HashMap<>();
            persistor.putSection("AFPDFSettings_", section);
        }
        // Values are kept as String.valueOf text, e.g. 2.5f becomes "2.5" and true becomes "true",
        // which the Float and Boolean parsers read back.
        section.put(key, String.valueOf(value));
    }

    public static ReaderSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderSettings(context);
        }
        return instance;
    }

    public void applyTo(com.ralvavan.dp.reader.model.ReaderSettings readerSettings) {
        readerSettings.setZoomMax(getZoomMax());

        PageDisplay pageDisplay = getContentMode();

        // The default display leaves the model's page display unchanged.
        if (pageDisplay != null && pageDisplay != PageDisplay.PageDisplayDefault) {
            readerSettings.setPageDisplay(getContentMode());
        }

        readerSettings.setSnapActivated(isSnapActivated());

        readerSettings.setGuidedNavigationActivated(isGuidedNavigationActivated());

        readerSettings.setRmDetectorActivated(isShowRmBarAuto());
    }

    public void readFrom(com.ralvavan.dp.reader.model.ReaderSettings readerSettings) {
        setZoomMax(readerSettings.getZoomMax());

        setContentMode(readerSettings.getPageDisplay());

        setSnapActivated(readerSettings.isSnapActivated());

        setGuidedNavigationActivated(readerSettings.isGuidedNavigationActivated());

        setShowRmBarAuto(readerSettings.isRmDetectorActivated());
    }

    private <T> T getSetting(String key, T defaultValue) {
        return persistor.getValue("AFPDFSettings_", key, defaultValue);
    }

    private void setShowRmBarAuto(boolean showRMBarAuto) {
        putSetting("ShowRMBarAuto", showRMBarAuto);
    }

    private void setSnapActivated(boolean snapActivated) {
        putSetting("SnapActivated", snapActivated);
    }

    private void setZoomMax(float zoomMax) {
        putSetting("ZoomMax", zoomMax);
    }

    public PageDisplay getContentMode() {
        // The display is stored as its getValue result, parsed by the type of the default's value,
        // and mapped back with fromValue.
        return PageDisplay.fromValue(getSetting("ContentMode", defaultDisplay.getValue()));
    }

    public float getZoomMax() {
        // The float default selects the Float parser; with nothing stored, the maximum zoom is
        // 1.0.
        return getSetting("ZoomMax", 1.0f);
    }

    public boolean isGuidedNavigationActivated() {
        // The boolean settings default to true when nothing is stored.
        return getSetting("GuidedNavigationActivated", true);
    }

    public boolean isShowRmBarAuto() {
        return getSetting("ShowRMBarAuto", true);
    }

    public boolean isSnapActivated() {
        return getSetting("SnapActivated", true);
    }

    public void setGuidedNavigationActivated(boolean guidedNavigationActivated) {
        putSetting("GuidedNavigationActivated", guidedNavigationActivated);
    }

    public void setContentMode(PageDisplay value) {
        putSetting("ContentMode", value.getValue());
    }

}
