package app.member;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import jp.co.valvilio.api.rae.globalmemberinformation.GlobalMemberInformationException;

/**
 * Error checker utility class
 */
class ErrorChecker {
    /**
     * Check if there was an error.
     *
     * @param errorObj The parsed JSON body of a response.
     * @throws VolleyError A {@code GlobalMemberInformationException} when {@code errorObj}
     * contains both "error" and "error_description".
     * @see GlobalMemberInformationException
     */
    public static void checkError(JsonObject errorObj) throws VolleyError {
        // Both keys are required. A body with only "error" passes as a success. The values are
        // read with getAsString.
        if (errorObj.has("error") && errorObj.has("error_description")) {
            // An error was returned
            throw new GlobalMemberInformationException(
                    errorObj.get("error").getAsString(),
                    errorObj.get("error_description").getAsString());
        }
    }
}
