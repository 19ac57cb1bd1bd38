/*
 * Reads a JSON table of contents from a stream into a JsonTocNextgen with Gson, using a custom
 * deserializer for navigation entries. It returns null when an IOException is caught.
 */
package com.ralvavan.dp.reader.parser;

import android.util.Log;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.parser.util.JsonTocNextgenNavigationDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

public abstract class JSONTocNextgenParser {

    public static JsonTocNextgen parse(InputStream is) {

        JsonTocNextgen jsonTocNextgen = null;

        Reader fileReader;
        try {

            fileReader = new BufferedReader(new InputStreamReader(is));
            // The anonymous TypeToken captures the exact type, so the custom adapter applies only
            // to JsonTocNextgenNavigation values.
            Type collectionType = new TypeToken<JsonTocNextgenNavigation>() {
            }.getType();

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(collectionType, new JsonTocNextgenNavigationDeserializer());
            Gson gson = gsonBuilder.create();

            jsonTocNextgen = gson.fromJson(fileReader, JsonTocNextgen.class);
            // Closing the reader also closes the stream that was passed in.
            fileReader.close();

        } catch (FileNotFoundException e) {
            Log.w("JSONTocParser", "parseFile::File not found : " + is.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gson parse errors are unchecked and are not caught here, so they reach the caller
        // instead of producing null.
        return jsonTocNextgen;
    }
}
