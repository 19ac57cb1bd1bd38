/*
 * Checks two parts of RequestUtils. Gson, with the TokenResultDeserializer registered, turns a
 * token response into a TokenResult. checkError lets a body with only "error" pass, but throws
 * EngineException once "error_description" is present as well.
 */
package jp.co.valvilio.api.rae.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.api.rae.engine.model.TokenResult;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

    @Test
    public void tokenResponseIsReadIntoATokenResult() {
        // Registering the deserializer makes Gson call it for TokenResult, so the snake_case keys
        // reach their getters.
        TokenResult result = new GsonBuilder()
                .registerTypeAdapter(TokenResult.class, new RequestUtils.TokenResultDeserializer())
                .create()
                .fromJson("{\"access_token\":\"a\",\"refresh_token\":\"r\",\"token_type\":\"BEARER\","
                        + "\"expires_in\":3600,\"scope\":\"memberinfo,idinfo\"}", TokenResult.class);

        assertEquals("a", result.getAccessToken());
        assertEquals("r", result.getRefreshToken());
        assertEquals(3600, result.getExpiresIn());
        // The comma-separated scope string "memberinfo,idinfo" becomes a set of two scopes.
        assertEquals(new HashSet<>(Arrays.asList("memberinfo", "idinfo")), result.getScopes());
        // The body has no first-time field, so the result is expected to report false.
        assertFalse(result.getFirstTime());
    }

    @Test
    public void errorBodyBecomesAnEngineException() throws Exception {
        // Not inside the try, so any exception thrown here fails the test: "error" alone must not
        // throw.
        RequestUtils.checkError(JsonParser.parseString("{\"error\":\"invalid_grant\"}").getAsJsonObject());
        JsonObject error = JsonParser.parseString(
                "{\"error\":\"invalid_grant\",\"error_description\":\"wrong password\"}").getAsJsonObject();
        try {
            // Both fields are present here, so checkError must throw; reaching fail means it
            // returned normally.
            RequestUtils.checkError(error);
            fail("error and description are both present");
        } catch (EngineException e) {
            // The code comes from "error" and the message from "error_description".
            assertEquals("invalid_grant", e.getErrorCode());
            assertEquals("wrong password", e.getMessage());
        }
    }
}
