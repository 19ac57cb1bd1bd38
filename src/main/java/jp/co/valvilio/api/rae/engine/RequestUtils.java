/*
 * Maps token endpoint JSON for the engine package. checkError turns an error payload into an
 * EngineException, and TokenResultDeserializer builds a TokenResult from a success payload. The
 * two scope helpers convert between the comma-separated scope string and a set.
 */
package jp.co.valvilio.api.rae.engine;

import com.android.volley.VolleyError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.valvilio.api.rae.engine.model.TokenResult;

final class RequestUtils {

    /**
     * Throws only when both "error" and "error_description" are present; a body carrying just one
     * of them passes through unchanged.
     */
    static void checkError(JsonObject jsonObject)
            throws VolleyError {

        if (jsonObject.has("error") && jsonObject.has("error_description")) {
            throw new EngineException(jsonObject.get("error").getAsString(),
                    jsonObject.get("error_description").getAsString());
        }
    }

    static class TokenResultDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context)
                throws JsonParseException {

            return parseTokenResult(json, typeOfT, context);
        }

        /**
         * Every member except "is_first_time" is required: JsonObject.get returns null for an
         * absent key, so the chained getAs call fails. An absent "is_first_time" yields false.
         */
        public TokenResult parseTokenResult(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();

            return TokenResult.builder()
                    .setAccessToken(jsonObject.get("access_token").getAsString())
                    .setRefreshToken(jsonObject.get("refresh_token").getAsString())
                    .setTokenType(jsonObject.get("token_type").getAsString())
                    .setExpiresIn(jsonObject.get("expires_in").getAsInt())
                    .setScopes(splitScopes(jsonObject.get("scope").getAsString()))
                    .setFirstTime(jsonObject.has("is_first_time")
                            ? jsonObject.get("is_first_time").getAsBoolean()
                            : false)
                    .build();
        }
    }

    /**
     * Entries are not trimmed and duplicates collapse, so "a,b,a" gives {"a","b"}. An empty string
     * gives a set holding one empty string.
     */
    static Set<String> splitScopes(String scopes) {
        return new HashSet<String>(Arrays.asList(scopes.split(",")));
    }

    /**
     * Trims each entry and puts a comma before every entry but the first. For example {" a","b"}
     * gives "a,b" or "b,a" depending on set iteration order, and an empty set gives "".
     */
    static String joinScopes(Set<String> scopes) {
        StringBuilder buffer = new StringBuilder();

        for (String scope : scopes) {
            if (buffer.length() != 0) {
                buffer.append(",");
            }
            buffer.append(scope.trim());
        }

        return buffer.toString();
    }
}
