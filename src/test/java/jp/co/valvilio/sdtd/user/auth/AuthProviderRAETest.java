/*
 * Builds Japan-id and global-id providers through AuthProviderRAE's builders. The tests check how
 * a token result turns into an AuthToken, which missing setting the builder reports first, and
 * that global-id providers refuse to refresh.
 */
package jp.co.valvilio.sdtd.user.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import auth.AuthToken;
import jp.co.valvilio.api.rae.engine.model.TokenResult;

@RunWith(RobolectricTestRunner.class)
public class AuthProviderRAETest {

    /**
     * A Japan-id builder with credentials, domain and scopes set, which the tests use as a base
     * and change one setting at a time.
     */
    private static AuthProviderRAE.Builder japanId() {
        return AuthProviderRAE.forJapanId()
                .setClientCredentials("app", "secret")
                .setDomain("https://api.test")
                .setScopes(Collections.singleton("memberinfo_read_name"));
    }

    /**
     * A fixed token result whose only variable is its lifetime in seconds.
     */
    private static TokenResult token(int expiresIn) {
        return TokenResult.builder()
                .setAccessToken("access")
                .setRefreshToken("refresh")
                .setTokenType("BEARER")
                .setExpiresIn(expiresIn)
                .setScopes(Collections.singleton("memberinfo_read_name"))
                .setFirstTime(false)
                .build();
    }

    @Test
    public void tokenExpiresOneMinuteEarlyAndSurvivesTheTokenCache() {
        AuthProviderRAE provider = japanId().build();
        long before = System.currentTimeMillis();

        AuthToken<TokenResult> authToken = provider.toTokenResult(token(3600));

        assertEquals("access", authToken.getToken());
        // 3600 s is 3,600,000 ms, less a 60,000 ms margin, counted from the clock read before the
        // call. The 5,000 ms slack above it covers the time the call itself takes.
        long margin = before + 3_600_000L - 60_000L;
        assertTrue(authToken.getValidUntil() >= margin && authToken.getValidUntil() <= margin + 5_000L);
        // Serialising the token data and reading it back must give an equal TokenResult.
        assertEquals(authToken.getData(), provider.deserialize(provider.serialize(authToken.getData())));
        // With expiry disabled, validUntil is 0 and not a time.
        assertEquals(0, japanId().setExpiryEnabled(false).build().toTokenResult(token(3600)).getValidUntil());
    }

    @Test
    public void builderReportsTheFirstMissingSetting() {
        try {
            // Both credentials and scopes are missing here, and the message names Client-Id, so
            // credentials are checked first.
            AuthProviderRAE.forJapanId().setDomain("https://api.test").build();
            fail("no client credentials");
        } catch (IllegalArgumentException e) {
            assertEquals("Client-Id not set", e.getMessage());
        }
        try {
            // The domain is unset here as well, yet the error names the scope.
            AuthProviderRAE.forJapanId().setClientCredentials("app", "secret").build();
            fail("no scopes");
        } catch (IllegalArgumentException e) {
            assertEquals("Scope not set", e.getMessage());
        }
    }

    /**
     * Any other exception, or none at all, fails this test.
     */
    @Test(expected = UnsupportedOperationException.class)
    public void globalIdTokensAreNotRefreshed() throws Exception {
        AuthProviderRAE.forGlobalId()
                .setClientCredentials("app", "secret")
                .setMallId("sg")
                .setScopes(Collections.singleton("memberinfo_read_name"))
                .build()
                .refreshToken(null, token(3600));
    }
}
