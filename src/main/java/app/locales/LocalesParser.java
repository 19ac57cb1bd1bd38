/*
 * Reads a JSON file into a LocalesModel with Gson. It never throws for a missing, unreadable or
 * malformed file and returns null instead.
 */
package app.locales;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 
 *         This class help to parse a json model from file.
 * 
 */
public class LocalesParser {

    public static LocalesModel parseFile(String localesJsonModelPath) {
        // Stays null on every failure path below, so null is the only error signal callers get.
        LocalesModel model = null;
        // The reader is closed even if parsing throws.
        try (BufferedReader br = new BufferedReader(new FileReader(localesJsonModelPath))) {
            Gson gson = new Gson();

            model = gson.fromJson(br, LocalesModel.class);

        } catch (FileNotFoundException e) {
            // Only a missing file is logged with its path; read and parse errors just print a
            // stack trace, and the method still returns null.
            Log.w("JSONLocalesParser", "parseFile::File not found : " + localesJsonModelPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return model;
    }
}
