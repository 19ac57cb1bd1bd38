/*
 * Checks how DefaultChallengeService turns a challenge reply into a Challenge, one challenge type
 * per test. Each test starts a local NanoHTTPD server that always answers the given type, builds a
 * service against its base url with a fixed page id, and calls getChallenge. It then checks the
 * returned Challenge and whether the server got a second request carrying the cid. Before each
 * test the app's package record gets a versionName, and after each test the server is stopped.
 */
package challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class DefaultChallengeServiceTest {

    /** Answers the challenge endpoint with the given type, and the proof-of-work parameters endpoint. */
    private static final class ChallengeServer extends NanoHTTPD {
        /**
         * Goes into the ctype field of every challenge reply, so one server instance stands for
         * one challenge type.
         */
        private final int type;
        /**
         * Written on the server's request thread and read by the test thread, hence volatile; it
         * stays null when no request reaches the parameters endpoint.
         */
        volatile String requestedCid;

        ChallengeServer(int type) throws IOException {
            // Port 0 lets the system pick a free port, which baseUrl reads back through
            // getListeningPort.
            super("localhost", 0);
            this.type = type;
            // Starting in the constructor means the server is already listening when the service
            // is built and called.
            start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Only paths ending in /c get the challenge reply; every other path is answered as the
            // proof-of-work parameters endpoint.
            if (session.getUri().endsWith("/c")) {
                try {
                    // Reads the posted body, so that the next request on the connection starts clean.
                    session.parseBody(new HashMap<>());
                } catch (IOException | ResponseException e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"result\":{\"ctype\":" + type + ",\"cid\":\"envelope-1\"}}");
            }
            // Kept so the tests can check which cid the service asked parameters for, e.g. the
            // "envelope-1" from the challenge reply.
            requestedCid = session.getParms().get("cid");
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                    "{\"mask\":\"abc\",\"key\":\"pre\",\"seed\":7}");
        }

        String baseUrl() {
            return "http://localhost:" + getListeningPort() + "/";
        }
    }

    private ChallengeServer server;

    // The manifest names no versionName; the tracking parameters of the request require one.
    @Before
    public void giveTheAppAVersion() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // getPackageInfo returns a record for this package, which is changed and then installed
        // again below so later lookups see the version.
        info.versionName = "1.0";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void stopServer() {
        // The server is only created inside challengeOfType, so it is null if a test never got
        // that far.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Stores the server in the field so stopServer can stop it and the tests can read
     * requestedCid.
     */
    private Challenge challengeOfType(int type) throws IOException {
        server = new ChallengeServer(type);
        return DefaultChallengeService.builder()
                .baseUrl(server.baseUrl())
                .pageId("page-1")
                .context(RuntimeEnvironment.getApplication())
                .build()
                .getChallenge();
    }

    @Test
    public void typeZeroNeedsNoWorkAndGivesAnEmptyGuess() throws IOException {
        Challenge challenge = challengeOfType(0);

        assertEquals("page-1", challenge.getPageId());
        assertEquals("envelope-1", challenge.getSealedEnvelope());
        assertEquals("", challenge.getGuess());
        // For type 0 the service makes no parameters request, so the server never records a cid.
        assertNull(server.requestedCid);
    }

    @Test
    public void proofOfWorkTypeSolvesWithTheFetchedParameters() throws IOException {
        Challenge challenge = challengeOfType(127);

        // With type 127 the service asks for parameters with the cid the challenge reply returned.
        assertEquals("envelope-1", server.requestedCid);
        // The guess is built on the fetched key "pre" and has 16 characters in all.
        assertEquals(16, challenge.getGuess().length());
        assertTrue(challenge.getGuess().startsWith("pre"));
    }

    @Test
    public void unknownTypeGivesANullGuess() throws IOException {
        // Type 5 is neither 0 nor 127, and the service answers it with no guess.
        assertNull(challengeOfType(5).getGuess());
    }
}
