/*
 * Turns a JSON object of named tables of contents into the map held by a JsonTocNextgenNavigation.
 * Each object member is handed back to the Gson context, so JsonTocNextgenData is read by whatever
 * Gson has set up for that class.
 */
package com.ralvavan.dp.reader.parser.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads the "navigations" object, whose keys name the tables of contents: each object value
 * becomes a {@link JsonTocNextgenData} under its key; other values are skipped.
 */
public class JsonTocNextgenNavigationDeserializer implements JsonDeserializer<JsonTocNextgenNavigation> {

    @Override
    public JsonTocNextgenNavigation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonTocNextgenNavigation navigation = new JsonTocNextgenNavigation();
        // Null or non-object input yields an empty navigation rather than an error.
        if (json != null && json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                // Arrays, strings, numbers and JSON null under a key are dropped without a trace.
                if (entry.getValue().isJsonObject()) {
                    // Entries go in the order Gson iterates the object's members; a null from the
                    // context is stored under its key as is.
                    navigation.getTocs().put(entry.getKey(),
                            context.<JsonTocNextgenData>deserialize(entry.getValue(), JsonTocNextgenData.class));
                }
            }
        }
        return navigation;
    }
}
