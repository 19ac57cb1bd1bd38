/*
 * Holds reader asset paths and font files and carries them between Android components as a
 * Parcelable. The parcel constructor reads four paths and a key-to-path font map, then checks each
 * path: it keeps a path only if its file exists and builds a Typeface for each font file it finds.
 * writeToParcel writes the same values back in the same order, so a path dropped by a check stays
 * dropped in every later copy.
 */
package app.settings;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReaderSettings implements Parcelable {

    /**
     * enabled and version are not parcelled, so every copy built from a parcel starts with true
     * and 0.
     */
    public boolean enabled = true;
    public int version = 0;
    public String raldenorPath = null, localesPath = null, translationPath = null, extraPath = null;
    /**
     * Keys match those in typefaces; stays null until a non-empty map is loaded.
     */
    public Map<String, String> fontFiles = null;
    public Map<String, Typeface> typefaces = null;

    /**
     * Adds a Typeface under key only when the file exists; a missing file leaves the key absent
     * from typefaces rather than mapped to null. Needs typefaces to exist already, which
     * loadFontFiles ensures.
     */
    private void loadFont(String key, String fontPath) {

        Log.i("AcmeSettings", "Checking file " + fontPath + " as font file...");
        File fontFile = new File(fontPath);
        if (!fontFile.exists()) {
            Log.i("AcmeSettings", "File " + fontPath
                    + " not found as font file, setting null value.");

        } else {
            Log.i("AcmeSettings", "File " + fontPath + " found as font file ("
                    + fontFile + ").");
            typefaces.put(key, Typeface.createFromFile(fontPath));
        }
    }

    private void loadFontFiles(Map<String, String> fontFiles) {

        // A null or empty map returns early, so fontFiles and typefaces keep their previous
        // values, which are null in a fresh parcel copy.
        if (fontFiles == null || fontFiles.isEmpty()) {
            return;
        }

        this.fontFiles = fontFiles;

        // A new map on each load, so typefaces from an earlier load are dropped.
        typefaces = new HashMap<String, Typeface>();

        for (String key : fontFiles.keySet()) {
            loadFont(key, fontFiles.get(key));
        }
    }

    private void checkLocalesFile(String localesPath) {

        // Default location; not used
        String localesDefaultPath = Environment.getExternalStorageDirectory()
                + "/AcmeAssets/locales.json";

        // Assigned before the null test so a null argument also clears the field.
        this.localesPath = localesPath;

        if (this.localesPath == null) {
            return;
        }

        Log.i("AcmeSettings", "Checking file " + this.localesPath
                + " as available locales file...");
        File localesFile = new File(this.localesPath);
        if (!localesFile.exists()) {
            Log.i("AcmeSettings", "File " + this.localesPath
                    + " not found as available locales file, setting null value.");
            // Nulling the field means writeToParcel passes null onward instead of the path that
            // was not found.
            this.localesPath = null;

        } else {
            Log.i("AcmeSettings", "File " + this.localesPath
                    + " found as available locales file (" + localesFile + ").");
        }
    }

    private void checkRaldenorFile(String raldenorPath) {

        // Default location; not used
        String raldenorDefaultPath = Environment.getExternalStorageDirectory()
                + "/AcmeAssets/raldenor.json";

        this.raldenorPath = raldenorPath;

        if (this.raldenorPath == null) {
            return;
        }

        Log.i("AcmeSettings", "Checking file " + this.raldenorPath
                + " as raldenor file...");
        File raldenorFile = new File(this.raldenorPath);
        if (!raldenorFile.exists()) {
            Log.i("AcmeSettings", "File " + this.raldenorPath
                    + " not found as raldenor file, setting null value.");
            this.raldenorPath = null;

        } else {
            Log.i("AcmeSettings", "File " + this.raldenorPath
                    + " found as raldenor file (" + raldenorFile + ").");
        }
    }

    private void checkTranslationFile(String translationPath) {

        this.translationPath = translationPath;

        if (this.translationPath == null) {
            return;
        }

        Log.i("AcmeSettings", "Checking file " + this.translationPath
                + " as translation file...");
        File translationFile = new File(this.translationPath);
        if (!translationFile.exists()) {
            Log.i("AcmeSettings", "File " + this.translationPath
                    + " not found as translation file, setting null value.");
            this.translationPath = null;

        } else {
            Log.i("AcmeSettings", "File " + this.translationPath
                    + " found as translation file (" + translationFile + ").");
        }
    }

    /**
     * Rebuilds instances through the parcel constructor, so every unparcelled copy checks its
     * files again on the receiving side.
     */
    public static final Parcelable.Creator<ReaderSettings> CREATOR = new Parcelable.Creator<ReaderSettings>() {

        public ReaderSettings createFromParcel(Parcel in) {
            return new ReaderSettings(in);
        }

        public ReaderSettings[] newArray(int size) {
            return new ReaderSettings[size];
        }
    };

    /**
     * Fields are read back in the exact order writeToParcel wrote them: locales, raldenor,
     * translation, extra, then the font map. Changing one side without the other shifts every
     * later value.
     */
    public ReaderSettings(Parcel in) {

        this.localesPath = in.readString();
        this.raldenorPath = in.readString();
        this.translationPath = in.readString();
        this.extraPath = in.readString();
        Map<String, String> readFontFiles = new HashMap<String, String>();
        in.readMap(readFontFiles, String.class.getClassLoader());

        // Each check receives the field just read and writes its result back into that same field.
        checkLocalesFile(localesPath);
        checkRaldenorFile(raldenorPath);
        checkTranslationFile(translationPath);
        // The extra path is kept as read, with no existence check.
        setExtraPath(extraPath);
        loadFontFiles(readFontFiles);
    }


    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

        out.writeString(localesPath);
        out.writeString(raldenorPath);
        out.writeString(translationPath);
        out.writeString(extraPath);
        // Only the path map is written; the Typeface objects are rebuilt from it when read back.
        out.writeMap(fontFiles);
    }

    private void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }
}
