/*
 * Shared helpers for the token requests. checkError turns an OAuth2 error body into an
 * EngineException, joinScopes and splitScopes convert scope sets to and from a comma-separated
 * string, and the deserializer builds TokenResult from the JSON response.
 */
package rae.auth;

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

import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.api.rae.engine.model.TokenResult;

/**
 * Common utility methods for the token handling.
 */
final class TokenUtils {

    static void checkError(final JsonObject object) throws VolleyError {
        // Both keys must be present; a body with only error passes without throwing.
        if (object.has("error") && object.has("error_description")) {
            throw new EngineException(object.get("error").getAsString(), object
                    .get("error_description").getAsString());
        }
    }

    /**
     * Each scope is trimmed and the scopes are joined with commas in the set's iteration order;
     * for example {" a", "b "} gives "a,b", and an empty set gives "".
     */
    static String joinScopes(final Set<String> input) {
        final StringBuilder builder = new StringBuilder();
        for (final String scope : input) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(scope.trim());
        }
        return builder.toString();
    }

    /**
     * Pieces are not trimmed, so "a, b" yields "a" and " b"; an empty string yields a set holding
     * one empty string.
     */
    static Set<String> splitScopes(final String input) {
        return new HashSet<String>(Arrays.asList(input.split(",")));
    }

    /**
     * {@link JsonDeserializer} implementation for {@link TokenResult}.
     */
    static class TokenResultDeserializer implements JsonDeserializer<TokenResult> {

        @Override
        public TokenResult deserialize(final JsonElement json, final Type typeOfT,
                                       final JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            // Every key except is_first_time must be present, because get returns null for a
            // missing key; is_first_time defaults to false.
            return TokenResult.builder()
                    .setAccessToken(object.get("access_token").getAsString())
                    .setRefreshToken(object.get("refresh_token").getAsString())
                    .setTokenType(object.get("token_type").getAsString())
                    .setExpiresIn(object.get("expires_in").getAsInt())
                    .setScopes(splitScopes(object.get("scope").getAsString()))
                    .setFirstTime(object.has("is_first_time") ? object.get("is_first_time")
                            .getAsBoolean() : false).build();
        }

    }

}
