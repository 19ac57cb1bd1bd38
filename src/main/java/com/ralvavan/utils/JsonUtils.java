package com.ralvavan.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain collections: objects become HashMaps, arrays ArrayLists, primitives
 * Strings, Booleans and Numbers, and JSON null becomes null.
 */
public class JsonUtils {

    public static Object getValueFromJsonElement(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return createMapFromJsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(getValueFromJsonElement(item));
            }
            return list;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsNumber();
        }
        return element.getAsString();
    }

    public static HashMap<String, Object> createMapFromJsonObject(JsonObject object) {
        if (object == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), getValueFromJsonElement(entry.getValue()));
        }
        return map;
    }

    /** Returns an empty map when the text is empty or not a JSON object. */
    public static HashMap<String, Object> dictionaryWithJsonString(String json) {
        JsonElement element = parse(json);
        return element != null && element.isJsonObject() ? createMapFromJsonObject(element.getAsJsonObject()) : new HashMap<String, Object>();
    }

    /** Returns an empty list when the text is empty or not a JSON array. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> createListFromJsonArray(String json) {
        JsonElement element = parse(json);
        if (element == null || !element.isJsonArray()) {
            return new ArrayList<>();
        }
        return (List<T>) getValueFromJsonElement(element);
    }

    /** Returns null when the file can't be read or holds no JSON object. */
    public static Map<String, Object> createMapFromJsonFile(String path) {
        try (Reader reader = new FileReader(path)) {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? createMapFromJsonObject(element.getAsJsonObject()) : null;
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private static JsonElement parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
