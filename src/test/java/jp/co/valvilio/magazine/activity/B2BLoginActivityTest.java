package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import account.AccountManager;
import auth.AuthService;
import fi.iki.elonen.NanoHTTPD;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import server.ApiServer;
import ui.attrs.AppConfig;

/**
 * B2B sign-in against the stand-in server (stubs/server), which holds one account. A wrong
 * password is refused at /b2b/auth; the account's own password is accepted there and its token
 * reads the member at /b2b/memberinfo, and the app's session then starts with them
 * (LoginManager.onLogin), which, behind the empty certificate, stops at the kiosk's account. Each
 * attempt ends with the app's message.
 */
@RunWith(RobolectricTestRunner.class)
public class B2BLoginActivityTest {

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private ApiServer server;

    @Before
    public void startServerAndApp() throws Exception {
        server = new ApiServer(new File(ApiServer.CATALOGUE)) {
            @Override
            public synchronized Response serve(IHTTPSession session) {
                Response response = super.serve(session);
                requests.add(session.getMethod() + " " + session.getUri() + " " + response.getStatus().getRequestStatus());
                return response;
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty(AppConfig.SERVER_SETTING, server.url());
        // what MagazineApplication's start leaves (the tests run on a plain Application)
        Application app = RuntimeEnvironment.getApplication();
        appContext().set(null, app);
        SharedPrefUtil.initialize(app);
        AccountManager.initialize(app);
    }

    @After
    public void stopServerAndApp() throws Exception {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
        appContext().set(null, null);
    }

    private static Field appContext() throws NoSuchFieldException {
        Field appContext = MagazineApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        return appContext;
    }

    private static <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** Types the account into the screen, taps sign-in, and returns the message that it ends with. */
    private static String signIn(B2BLoginActivity activity, String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        DialogFragment shown = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error"));
        assertNotNull(shown);
        String message = ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString();
        shown.dismiss();
        ShadowLooper.idleMainLooper();
        return message;
    }

    @Test
    public void signInReachesTheB2bServiceAndEndsWithTheAppsMessage() throws Exception {
        B2BLoginActivity activity = Robolectric.buildActivity(B2BLoginActivity.class).setup().get();
        // after a failed sign-in the screen signs the user module out and shows that sign-out's
        // error when it fails, as it does here: the module's stores need EncryptedPrefs' key, which
        // is empty
        String internalError = activity.getString(R.string.error_app_internal);

        assertEquals(internalError, signIn(activity, "reader@company.example", "not-the-password"));
        assertEquals(Arrays.asList("POST /v1.0/b2b/auth 401"), requests);

        requests.clear();
        assertEquals(internalError, signIn(activity, " reader@company.example ", "library-2026"));
        // the member was read with the token that the sign-in gave (the server refuses any other)
        assertEquals(Arrays.asList("POST /v1.0/b2b/auth 200", "GET /v1.0/b2b/memberinfo 200"), requests);
        assertFalse(LoginManager.getInstance().isB2bLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedAccountIsInvalidCredentialsAndAHeldOneReachesTheSessionStart() throws Exception {
        HashMap<String, String> account = new HashMap<>();
        account.put("username", "someone@company.example");
        account.put("password", "library-2026");
        assertEquals(RemException.Type.AUTH_INVALID_CREDENTIALS, ((RemException) login(account)).getType());

        account.put("username", "reader@company.example");
        Exception stopped = login(account);
        // LoginManager.onLogin runs and stops where it reads the kiosk's account: the kiosk's
        // server side (ServerApi) is only made with the portal certificate
        assertTrue(Arrays.toString(stopped.getStackTrace()).contains("LoginManager.onLogin"));
        assertTrue(Arrays.toString(stopped.getStackTrace()).contains("KioskKitController.getUserData"));
    }

    private static Exception login(HashMap<String, String> account) throws InterruptedException {
        AtomicReference<Exception> failure = new AtomicReference<>();
        AuthService.getInstance().login(account, new AuthService.AuthCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                failure.set(e);
            }
        });
        return await(failure::get);
    }
}
