package aws.config;

import android.text.TextUtils;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser for the {@link MapConfig}.
 */
public class AwsConfigParser {

	/**
	 * Parse a json response for the aws config.
	 * 
	 * @param json the json
	 * @return a {@link MapConfig} or null if the data is not correct.
	 */
	public static MapConfig parse2(String json) {
		// The literal text "null" is treated like an empty response.
		if (TextUtils.isEmpty(json) || json.equals("null")) {
			return null;
		}

		JsonParser parser = new JsonParser();
		JsonElement jsonElement = parser.parse(json);
		// getAsJsonObject throws if the top-level JSON is an array or primitive, so only object
		// responses reach this point.
		Map t = JsonUtils.createMapFromJsonObject(jsonElement.getAsJsonObject());
		if (t == null || t.get("amazon-dynamo") == null) {
			return null;

		} else {
			// The cast assumes the nested "amazon-dynamo" value was converted to a HashMap; any
			// other shape throws ClassCastException.
			HashMap<String, Object> values = (HashMap<String, Object>) t.get("amazon-dynamo");
			return new AwsConfig(values);
		}
	}
}
