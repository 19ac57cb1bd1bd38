/*
 * Gson deserializer that reads a JSON object whose member values each describe a TranslationItem
 * and collects them into a TranslationSpread. deserialize passes the element straight to
 * parseSpread, which builds one item per member and keys the map by each item's own key rather
 * than by the JSON member name.
 */
package com.ralvavan.dp.reader.model.json.translation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JSONTranslationSpreadDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {

        JsonElement root = json;

        return parseSpread(root, typeOfT, context);

    }

    public TranslationSpread parseSpread(JsonElement root, Type typeOfT,
                                         JsonDeserializationContext context)
            throws JsonParseException {
        // Gson's getAsJsonObject throws IllegalStateException when the root is not a JSON object.
        JsonObject spreadJSONObject = root.getAsJsonObject();

        // An empty object leaves this null, so the spread is built with a null map rather than an
        // empty one.
        Map<String, TranslationItem> translationItemMap = null;
        if (spreadJSONObject.entrySet().size() > 0) {
            Set<Map.Entry<String, JsonElement>> entriesSet = spreadJSONObject
                    .entrySet();
            translationItemMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : entriesSet) {

                JsonElement itemElement = entry.getValue();
                TranslationItem item = new TranslationItem(itemElement);

                // Members whose items report the same key collapse to one entry, the last in
                // iteration order.
                translationItemMap.put(item.getKey(), item);
            }
        }

        return new TranslationSpread(translationItemMap);
    }
}
