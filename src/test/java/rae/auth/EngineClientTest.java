/*
 * Checks how EngineClient builds a password-login token request: a POST to the client's domain
 * plus /engine/token, with a body that carries the client id, grant type, user name and tracking
 * parameters. A 400 response with an OAuth error body is parsed into an EngineException that holds
 * the error code and the same response object. An empty password is refused while the request is
 * built.
 */
package rae.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.nio.charset.Charset;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.api.rae.engine.model.GrantType;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;

@RunWith(RobolectricTestRunner.class)
public class EngineClientTest {

    /**
     * The client id and domain set here reappear in the body and URL asserted below.
     */
    private final EngineClient client = EngineClient.newBuilder()
            .setClientId("app")
            .setClientSecret("secret")
            .setDomain("https://engine.test")
            .build();

    private BaseRequest<TokenResult> passwordRequest() {
        TokenParam param = TokenParam.builder()
                .setGrantType(GrantType.PASSWORD)
                .setUsername("taro")
                .setPassword("pw")
                .setScopes(Collections.singleton("memberinfo_read_name"))
                .build();
        // Both trailing arguments are null; the tests only inspect the built request and never
        // send it.
        return client.requestToken(param, null, null);
    }

    @Test
    public void passwordLoginPostsTheCredentialsToTheTokenEndpoint() throws Exception {
        BaseRequest<TokenResult> request = passwordRequest();

        assertEquals(Request.Method.POST, request.getMethod());
        assertEquals("https://engine.test/engine/token", request.getUrl());
        // Fields are checked by substring, so their order in the body does not matter.
        String body = new String(request.getBody(), Charset.forName("UTF-8"));
        assertTrue(body, body.contains("client_id=app"));
        assertTrue(body, body.contains("grant_type=password"));
        assertTrue(body, body.contains("username=taro"));
        // Only the key is asserted, because the test does not fix its value.
        assertTrue(body, body.contains("tracking_parameters="));
    }

    @Test
    public void oauthErrorBodyBecomesAnEngineExceptionWithTheResponse() {
        // The cast holds only if requestToken returns a TokenRequest, whose parseNetworkError
        // turns the error body into an EngineException.
        TokenRequest request = (TokenRequest) passwordRequest();
        NetworkResponse response = new NetworkResponse(400,
                "{\"error\":\"invalid_grant\",\"error_description\":\"wrong password\"}"
                        .getBytes(Charset.forName("UTF-8")),
                false, 0, Collections.emptyList());

        VolleyError error = request.parseNetworkError(new VolleyError(response));

        assertTrue(error instanceof EngineException);
        assertEquals("invalid_grant", ((EngineException) error).getErrorCode());
        // assertSame, not assertEquals: the exception must keep the very response that was passed
        // in.
        assertSame(response, error.networkResponse);
    }

    @Test(expected = IllegalArgumentException.class)
    public void passwordLoginWithoutPasswordIsRefused() {
        // The empty password is rejected before any request is returned, as an
        // IllegalArgumentException.
        client.requestToken(TokenParam.builder()
                .setGrantType(GrantType.PASSWORD)
                .setUsername("taro")
                .setPassword("")
                .setScopes(Collections.singleton("memberinfo_read_name"))
                .build(), null, null);
    }
}
