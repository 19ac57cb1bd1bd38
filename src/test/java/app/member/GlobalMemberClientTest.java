/*
 * Builds a GlobalMemberClient with a mall id and checks the request that createRegsystemRequest
 * returns. Without an access token the request carries no Authorization header. Once a token is
 * set, it goes to the CreateRegsystem endpoint with the mall id as a JSON body and an OAuth2
 * header.
 */
package app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.api.core.BaseRequest;

@RunWith(RobolectricTestRunner.class)
public class GlobalMemberClientTest {

    @Test
    public void registrationSendsTheMallIdAsJsonWithTheToken() throws Exception {
        GlobalMemberClient client = GlobalMemberClient.create().setMallId("sg").build();

        // Both arguments are null, and a request is still built.
        BaseRequest<Void> anonymous = client.createRegsystemRequest(null, null);
        assertFalse(anonymous.getHeaders().containsKey("Authorization"));

        // The token is set on the already built client. The request made before this call was
        // checked without the header.
        client.setAccessToken("tok");
        BaseRequest<Void> request = client.createRegsystemRequest(null, null);

        assertEquals("https://api.example/engine/api/GlobalMemberInformation/CreateRegsystem", request.getUrl());
        assertEquals("application/json", request.getBodyContentType());
        assertEquals("{\"mallId\":\"sg\"}", new String(request.getBody(), Charset.forName("UTF-8")));
        assertEquals("OAuth2 tok", request.getHeaders().get("Authorization"));
    }
}
