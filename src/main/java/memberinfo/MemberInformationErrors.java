/*
 * Inspects a parsed service reply and throws MemberInformationException when it reports a failure.
 * A failure is either top-level error fields or a nonzero result code in the first data entry.
 */
package memberinfo;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import jp.co.valvilio.api.rae.memberinformation.MemberInformationException;

final class MemberInformationErrors {
    public static void checkResponseErrors(JsonObject response) throws VolleyError {
        // Both keys must be present; an object with only one of them passes this check.
        if (response.has("error") && response.has("error_description")) {
            throw new MemberInformationException(response.get("error").getAsString(), response.get("error_description").getAsString());
        }
        // A missing, non-array or empty data field leaves no result code to check, so the reply is
        // accepted.
        if (!response.has("data") || !response.get("data").isJsonArray() || response.getAsJsonArray("data").size() == 0) {
            return;
        }
        JsonElement dataElement = response.getAsJsonArray("data").get(0);
        if (dataElement.isJsonObject() && dataElement.getAsJsonObject().has("result_code")) {
            String resultCode = dataElement.getAsJsonObject().get("result_code").getAsString();
            // Only the string "0" passes; a numeric 0 reads as "0", while "00" throws.
            if (!"0".equals(resultCode)) {
                throw new MemberInformationException(resultCode, "PointAPI invalid result code: " + resultCode);
            }
        }
    }
}
