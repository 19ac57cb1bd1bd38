/*
 * Converts JSON text into a string-keyed map and turns a parameter map into a query string.
 * parseJsonToMap picks one of three wrappers by the kind of the parsed element; buildQueryString
 * writes each non-null entry as key=value pairs.
 */
package app.connection;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonQueryUtils {
    /**
     * A top-level array is stored whole under the single key issues.
     */
    private static Map<String, Object> wrapArray(JsonArray element) {
        Map<String, Object> map = new HashMap<>();
        Object value = JsonUtils.getValueFromJsonElement(element);
        map.put("issues", value);
        return map;
    }

    private static Map<String, Object> wrapRawString(String token) {
        Map<String, Object> map = new HashMap();
        map.put("data", token);
        return map;
    }

    private static Map<String, Object> jsonObjectToMap(JsonObject element) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.entrySet()) {
            map.put(entry.getKey(), JsonUtils.getValueFromJsonElement(entry.getValue()));
        }
        return map;
    }

    /**
     * A JSON primitive or null falls to the last branch, which stores the original text rather
     * than the parsed value; malformed text makes the Gson parser throw, and nothing here catches
     * it.
     */
    public static Map<String, Object> parseJsonToMap(String jsonString) {
        Map<String, Object> map;
        JsonElement jsonElement = new JsonParser().parse(jsonString);
        if (jsonElement.isJsonObject()) {
            map = jsonObjectToMap(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            map = wrapArray(jsonElement.getAsJsonArray());
        } else {
            map = wrapRawString(jsonString);
        }
        return map;
    }

    public static String buildQueryString(Map<String, Object> queryParams, boolean encoded) {
        List<String> values;
        StringBuilder builder = new StringBuilder();
        for (String key : queryParams.keySet()) {
            Object value = queryParams.get(key);
            if (value != null) {
                // List elements are read as Strings, so another element type fails with
                // ClassCastException; each item repeats the key plus the encoded brackets %5B%5D,
                // so tags=[x,y] gives &tags%5B%5D=x&tags%5B%5D=y.
                if (value instanceof List) {
                    values = (List) value;
                    for (String item : values) {
                        builder.append("&");
                        builder.append(key);
                        builder.append("%5B%5D");
                        builder.append("=");
                        builder.append(item);
                    }
                } else {
                    builder.append("&");
                    builder.append(key);
                    builder.append("=");
                    builder.append(value);
                }
            }
        }
        // Values are appended without URL encoding. When encoded is false the leading & becomes ?,
        // so {a=1} gives ?a=1; an empty or all-null map gives an empty string either way.
        if (!encoded && builder.length() > 0) {
            builder.replace(0, 1, "?");
        }
        return builder.toString();
    }
}
