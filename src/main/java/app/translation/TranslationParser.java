/*
 * Reads a translation JSON file into a TranslationModel, using a Gson instance that parses each
 * spread with TranslationDeserializer. It returns null when the path is null or the file is
 * missing.
 */
package app.translation;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TranslationParser {

    public static TranslationModel parse(String pathFileJson){

        TranslationModel translationModel = null;

        // A null path returns null without touching the file system.
        if (pathFileJson == null) {
            return translationModel;
        }

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(pathFileJson));

            Gson gson = new GsonBuilder().registerTypeAdapter(TranslationSpread.class, new TranslationDeserializer()).create();

            translationModel = gson.fromJson(bufferedReader, TranslationModel.class);
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            // A missing file is logged as a warning, and the method returns null.
            Log.w("JSONTranslationParser", "parseFile::File not found : " + pathFileJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return translationModel;

    }
}
