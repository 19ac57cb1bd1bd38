/*
 * Builds PnpClient instances on an OkHttp client whose interceptor records each request and
 * answers with canned JSON instead of using the network. The tests check the paths, headers and
 * form fields for each client type and member type. They also check which status codes in the
 * answer become exceptions and which pass.
 */
package pnp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.notification.MemberType;
import app.notification.RegisterDeviceParam;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class PnpClientTest {

    /**
     * Holds every request from every client built in one test, in the order sent, so the last test
     * reads index 1 for its second client.
     */
    private final List<Request> sent = new ArrayList<>();

    /** A client whose calls never leave the process: each answers with the given JSON. */
    private PnpClient client(String clientType, MemberType memberType, final String answer) {
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(answer, MediaType.get("application/json"))).build();
        }).build();
        return new PnpClient.Builder().setDomain("http://127.0.0.1/").setHttpClient(http)
                .setClientId("id").setClientSecret("secret").setDeviceId("device")
                .setAccessToken("token").setClientType(clientType).setMemberType(memberType).build();
    }

    /**
     * Returns the first form field with that name, or null if there is none; the cast expects a
     * form-encoded body.
     */
    private static String form(Request request, String name) {
        FormBody body = (FormBody) request.body();
        for (int i = 0; i < body.size(); i++) {
            if (body.name(i).equals(name)) return body.value(i);
        }
        return null;
    }

    @Test
    public void registerPostsToTheMemberTypePathWithTheTokenHeader() {
        client("apic", MemberType.MEMBER, "{\"statusCode\":200}")
                .register(RegisterDeviceParam.Companion.newBuilder().options("o").previousDeviceId("old").build());

        Request request = sent.get(0);
        // apic with MEMBER uses the member register path and sends the token as the raw
        // Authorization header, with no scheme prefix.
        assertEquals("/pnp/member/register-android/api/register/android", request.url().encodedPath());
        assertEquals("token", request.header("Authorization"));
        assertEquals("device", form(request, "deviceId"));
        // The test never sets responseFormat, so the client adds json itself.
        assertEquals("json", form(request, "responseFormat"));
        // The options value is sent under the name opts.
        assertEquals("o", form(request, "opts"));
        assertEquals("old", form(request, "previousDeviceId"));
    }

    @Test
    public void raeClientSendsTheTokenInTheBodyOfTheEngineEndpoint() {
        client("rae", MemberType.NON_MEMBER, "{}").unregister();

        Request request = sent.get(0);
        // rae clients post to the dated engine endpoint and put the token in the body as
        // access_token.
        assertEquals("/engine/api/PNPAndroid/UnregisterDevice/20160301", request.url().encodedPath());
        assertEquals("token", form(request, "access_token"));
    }

    @Test
    public void errorStatusFailsRegisterButA400UnregisterPasses() {
        try {
            client("apic", MemberType.NON_MEMBER, "{\"statusCode\":500,\"errorMessage\":\"down\"}")
                    .register(RegisterDeviceParam.Companion.newBuilder().build());
            fail();
        } catch (Exception e) {
            // Only the ending of the class name is checked, and the message comes from the
            // answer's errorMessage.
            assertTrue(e.getClass().getName().endsWith("PnpException"));
            assertEquals("down", e.getMessage());
        }
        // A statusCode of 400 in the answer does not make unregister throw.
        client("apic", MemberType.NON_MEMBER, "{\"statusCode\":400}").unregister();
        // apic with NON_MEMBER uses the non-member unregister path.
        assertEquals("/pnp/non-member/unregister-android/api/unregister/android", sent.get(1).url().encodedPath());
    }
}
