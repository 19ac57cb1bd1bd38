/*
 * Identifies one stitch by key and language, with a display name, a default flag, a localisation
 * switch and a widget list that is set later. The key constructor rejects a null or empty key and
 * falls back to the device language when none is given. The map constructor does no validation, so
 * a missing key becomes "". In both cases id is built by joining the key and the language with a
 * space.
 */
package com.ralvavan.stitch.domain.model.info;

import com.ralvavan.stitch.domain.model.info.exception.InvalidStitchKeyException;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.types.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;
import static com.ralvavan.utils.CollectionsUtils.optStringFromMap;

public class StitchInfo {
    protected String displayName = "";
    protected String id;
    protected String key = "";
    protected String language = Locale.getDefault().getLanguage();
    protected boolean isDefault;
    protected boolean localizationsSwitch;
    protected List<WidgetInfo> widgets;

    public StitchInfo(String key, String language, boolean isDefault) {

        // Throws before any field is assigned, so no half-built instance escapes.
        if (StringUtils.isNullOrEmpty(key))
            throw new InvalidStitchKeyException("StitchInfo: StitchKey is null or empty");

        this.key = key;
        this.language = StringUtils.isNullOrEmpty(language) ? Locale.getDefault().getLanguage() : language;
        this.id = buildId(this.key, this.language);
        this.displayName = "";
        this.isDefault = isDefault;
        this.localizationsSwitch = false;
    }

    public StitchInfo(String key, String language) {
        this(key, language, false);
    }

    @SuppressWarnings("unchecked")
    public StitchInfo(Map<String, Object> dictionary) {
        // For a null map the initialisers stand: key and displayName "", language from the device
        // locale, and id null.
        if (dictionary != null) {

            String metadata = optStringFromMap(dictionary, "metadata", "");
            // The localisation switch comes from the "metadata" entry, which holds a JSON string
            // that is parsed into a map and then queried.
            localizationsSwitch = optBooleanFromMap(JsonUtils.dictionaryWithJsonString(metadata), "hasLocalizationsSwitch", false);
            displayName = optStringFromMap(dictionary, "displayName", "");
            isDefault = optBooleanFromMap(dictionary, "isDefault", false);
            language = optStringFromMap(dictionary, "locale", Locale.getDefault().getLanguage());
            key = optStringFromMap(dictionary, "key", "");
            id = buildId(key, language);
        }
    }

    private String buildId(Object... identifiers) {
        return StringUtils.join(identifiers, " ");
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getLanguage2() {
        return language;
    }

    public List<WidgetInfo> getWidgets() {
        return widgets;
    }

    public boolean isLocalizationsSwitch() {
        return localizationsSwitch;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
    }

    @Override
    public String toString() {
        return "{StitchInfo - id:" + id + " displayName:" + displayName + " " + "default:" + isDefault + " " + "locale:" + language + "}";
    }
}
