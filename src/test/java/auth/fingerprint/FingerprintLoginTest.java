/*
 * Tests the fingerprint login that FingerprintAuthenticators.create builds over a LoginService. A
 * recognised finger refreshes the given user's token and reports success, and a refused refresh
 * reports its VolleyError. A rejected finger only sends a help message, and with no enrolled
 * finger the login is unavailable and fails at once. Robolectric's fingerprint manager shadow
 * fires the sensor outcomes, the Session fake records or refuses refreshes, and the Outcome
 * listener records the callbacks. Tests that end with a recognised finger call settle before they
 * check the listener.
 */
package auth.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import auth.AuthProvider;
import auth.AuthToken;
import login.LoginService;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    /** A session whose token refresh succeeds or throws, as the test sets it. */
    private static final class Session implements LoginService {
        /**
         * User ids passed to refreshToken, in call order; the first test expects exactly one.
         */
        final List<String> refreshed = new ArrayList<>();
        /**
         * When true, refreshToken throws instead of recording, and the second test uses this to
         * reach onFailure.
         */
        boolean fail;

        @Override public boolean isLoggedIn() { return true; }
        @Override public void logout() {}
        @Override public void refreshToken(String userId) throws VolleyError {
            if (fail) throw new VolleyError("refused");
            refreshed.add(userId);
        }
        @Override public void registerHandler(String key, AuthProvider<?> handler) {}
        @Override public <T> AuthToken<T> getHandler(String key) { return null; }
        @Override public String getUserId() { return null; }
        @Override public void login(String username, String password) {}
    }

    /**
     * Records the listener callbacks so the tests can check them afterwards; onRecognized is
     * ignored.
     */
    private static final class Outcome implements LoginManager.Listener {
        boolean success;
        Exception failure;
        final List<String> help = new ArrayList<>();

        @Override public void onRecognized() {}
        @Override public void onHelp(String message) { help.add(message); }
        @Override public void onSuccess() { success = true; }
        @Override public void onFailure(Exception error) { failure = error; }
    }

    private Application app;
    private ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants USE_FINGERPRINT, the permission that FingerprintManager calls require.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Extracts the Robolectric shadow of the application's FingerprintManager, so the test can
        // set hardware and enrolment and fire authentication results.
        fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled finger makes isAvailable true. The last test lowers this to 0 before it
        // creates its login.
        fingerprints.setDefaultFingerprints(1);
    }

    private void settle() throws InterruptedException {
        // the server step runs on the authenticator's own thread, its outcome on the main looper
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aRecognisedFingerRefreshesTheUsersSessionThenSucceeds() throws Exception {
        Session session = new Session();
        LoginManager login = FingerprintAuthenticators.create(app, session);
        assertTrue(login.isAvailable());

        Outcome outcome = new Outcome();
        login.authenticate("user-1", outcome);
        // Fires success for the authenticate call above, which should pass "user-1" on to the
        // session's refresh.
        fingerprints.authenticationSucceeds();
        settle();

        assertEquals(1, session.refreshed.size());
        assertEquals("user-1", session.refreshed.get(0));
        assertTrue(outcome.success);
    }

    @Test
    public void aRefusedRefreshIsReportedAndARejectedFingerOnlyAsksAgain() throws Exception {
        Session session = new Session();
        session.fail = true;
        LoginManager login = FingerprintAuthenticators.create(app, session);

        Outcome outcome = new Outcome();
        login.authenticate("user-1", outcome);
        // A rejected finger is expected to produce one help message at once, without settling, and
        // no outcome. The success below still reaches the same authentication.
        fingerprints.authenticationFails();
        assertEquals(1, outcome.help.size());
        assertFalse(outcome.success);

        fingerprints.authenticationSucceeds();
        settle();
        assertTrue(outcome.failure instanceof VolleyError);
        assertFalse(outcome.success);
    }

    @Test
    public void withNoEnrolledFingerTheLoginFailsAtOnce() {
        // Set before create, so the login built below sees no enrolled finger.
        fingerprints.setDefaultFingerprints(0);
        Outcome outcome = new Outcome();
        LoginManager login = FingerprintAuthenticators.create(app, new Session());
        assertFalse(login.isAvailable());
        login.authenticate("user-1", outcome);
        // authenticate reports an IllegalStateException to the listener straight away, with no
        // sensor event needed.
        assertTrue(outcome.failure instanceof IllegalStateException);
    }
}
