/*
 * Serializable record of a single language's lock, completion, version and free-window timestamps,
 * which Gson fills by field name. Outside this class only the origin flag can be read, and
 * toString reports either that flag or the completion percentage.
 */
package app.locales;

import java.io.Serializable;

/**
 * 
 *         Locales model for a given language.
 * 
 */
public class LocalesLanguage implements Serializable {

    private String language;
    private boolean lock;
    private boolean origin_language;
    private double percent_complete;
    private int version;
    private LocalesTimestamps start_free_window;

    public LocalesLanguage() {
    }

    @Override
    public String toString() {
        // The class does not override hashCode, so this tag is the object's identity hash and
        // tells instances apart in logs.
        String str = "LocalesLanguage" + hashCode();

        if (origin_language) {
            str += ":: Original language.";
        } else {
            str += ":: Percent_complete(" + percent_complete + ")";
        }

        return str;
    }

    public boolean isOriginLanguage() {
        return origin_language;
    }

}
