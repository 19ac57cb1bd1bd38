/*
 * Flattens one JSONObject into a map from each key to the string form of its value, one level
 * deep.
 */
package app.json;

import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class JsonMapUtils {

    static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Empty keys are dropped, so they never appear in the returned map.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            try {
                Object obj = json.get(key);
                // Nested objects and arrays are stored as their JSON text.
                String value = obj != null ? obj.toString() : null;
                map.put(key, value);
            } catch (JSONException e) {
            // A failed read is logged and that key is left out, and the loop moves on to the next
            // key.
            Logger log = Logger.getInstance();
                log.log(LoggerInterface.Priority.ERROR, "SearchUtils", "Error : ", e);
            }
        }
        return map;
    }
}
