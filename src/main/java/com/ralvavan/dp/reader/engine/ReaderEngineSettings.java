/*
 * Global reader settings held in static fields. The static block runs once, when the class first
 * loads. It looks for fixed asset files under the external storage root and keeps each path only
 * if the file exists; otherwise it sets the field to null. Fonts that are found are also put in
 * fontFiles under a short name.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class ReaderEngineSettings {
    public static boolean enabled = true;
    public static String raldenorFilePath = null;

    public static String localesFilePath = null;

    public static String translationFilePath = null;

    public static String fontFilePath = null;
    public static Map<String,String> fontFiles = null;
    
    /**
     * White with alpha 225 of 255, so slightly translucent.
     */
    public static int overlayColor = Color.argb(225, 255, 255, 255);
    
    public static app.settings.ReaderSettings externalAssets = null;

    static {
        // One File variable is reused for every check below. The checks are independent, so a
        // missing file never stops the others.
        File file;

        // Every asset check follows the same pattern: build the path from the external storage
        // root, log it, then null the field if the file is absent, so callers can test for null.
        localesFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";
        Log.i("ReaderEngineSettings", "Checking file " + localesFilePath + " as available locales file...");
        file = new File(localesFilePath);
        if (!file.exists()) {
            Log.i("ReaderEngineSettings", "File " + localesFilePath + " not found as available locales file, setting null value.");
            localesFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + localesFilePath + " found as available locales file (" + file + ").");
        }

        raldenorFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/raldenor.json";
        Log.i("ReaderEngineSettings", "Checking file " + raldenorFilePath + " as raldenor file...");
        file = new File(raldenorFilePath);
        if (!file.exists()) {
            Log.i("ReaderEngineSettings", "File " + raldenorFilePath + " not found as raldenor file, setting null value.");
            raldenorFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + raldenorFilePath + " found as raldenor file (" + file + ").");
        }

        translationFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/fr.json";
        Log.i("ReaderEngineSettings", "Checking file " + translationFilePath + " as translation file...");
        file = new File(translationFilePath);
        if (!file.exists()) {
            Log.i("ReaderEngineSettings", "File " + translationFilePath + " not found as translation file, setting null value.");
            translationFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + translationFilePath + " found as translation file (" + file + ").");
        }

        // fontFiles is created even when no font is found, so it is never null after loading; it
        // holds only fonts present on disk.
        fontFiles = new HashMap<>();
        fontFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/comicneue.ttf";
        Log.i("ReaderEngineSettings", "Checking file " + fontFilePath + " as font file...");
        file = new File(fontFilePath);
        if (!file.exists()) {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " not found as font file, setting null value.");
            fontFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " found as font file (" + file + ").");
            fontFiles.put("comicneue",fontFilePath);
        }

        // fontFilePath is reused for the second font, so after the block it holds the helsinki
        // path or null, whatever happened with comicneue. The map keeps both results.
        fontFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/helsinki.ttf";
        Log.i("ReaderEngineSettings", "Checking file " + fontFilePath + " as font file...");
        file = new File(fontFilePath);
        if (!file.exists()) {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " not found as font file, setting null value.");
            fontFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " found as font file (" + file + ").");
            fontFiles.put("helsinki",fontFilePath);
        }
    }

}
