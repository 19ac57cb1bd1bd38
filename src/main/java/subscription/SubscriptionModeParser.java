package subscription;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the subscription mode from the application metadata JSON, as ApplicationData reads its
 * library and indexation modes.
 */
public final class SubscriptionModeParser {
    private SubscriptionModeParser() {
    }

    /**
     * Returns null when the metadata is empty, "null", unparsable or has no "subscriptionMode".
     */
    public static SubscriptionMode parse(String metaData) {
        if (TextUtils.isEmpty(metaData) || metaData.equals("null")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(metaData);
            String key = json.optString("subscriptionMode");
            return TextUtils.isEmpty(key) ? null : new SubscriptionMode(key);
        } catch (JSONException e) {
            Log.e("SubscriptionModeParser", "Error while parsing subscription mode", e);
            return null;
        }
    }
}
