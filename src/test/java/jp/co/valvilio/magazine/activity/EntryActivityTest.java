package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.Navigator;
import ui.attrs.ViewIds;

/**
 * Start without logging in: the entry screen's start button stores a guest (preview) user, logs the
 * login event through Firebase Analytics and lands on the home screen. The sign-in screens that it and
 * the start open show the word of each box and hide the password.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @Before
    public void passTheStart() {
        PassedStart.enter();
    }

    @After
    public void leave() {
        PassedStart.leave();
    }

    @Test
    public void startButtonLandsTheGuestOnHome() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();

        entry.findViewById(ViewIds.startButton).performClick();

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(HomeContentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        assertTrue(LoginManager.getInstance().isPreviewUser());
        assertTrue(LoginManager.getInstance().canAccessContent());
    }

    @Test
    public void signInBoxesShowTheirWordsAndHideThePassword() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();

        OnServer.touch(entry, entry.findViewById(ViewIds.b2bLoginButton));
        assertSignInBoxes(opened(entry), ViewIds.emailEdit, R.string.login_email_hint, ViewIds.passwordEdit);
        // the member's sign-in, past the SSO screen's link to the other sign-in
        OnServer.touch(entry, entry.findViewById(ViewIds.ssoLoginButton));
        Activity sso = opened(entry);
        OnServer.touch(sso, sso.findViewById(R.id.external_link_text));
        assertSignInBoxes(opened(sso), ViewIds.userIdInput, R.string.login_user_id_hint, ViewIds.passwordInput);
        // the free-access sign-up, as the app opens it on a free-access Wi-Fi
        Activity freeAccess = Robolectric.buildActivity(FreeAccessRegsActivity.class,
                Navigator.getInstance().createFreeAccessIntent(entry).putExtra("BSSID", "00:11:22:33:44:55")).setup().get();
        assertSignInBoxes(freeAccess, ViewIds.userIdField, R.string.login_user_id_hint, ViewIds.passwordField);
    }

    /** The screen that the activity started last, opened as the platform opens it. */
    private static Activity opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Each empty box shows its word on the laid-out window, and the password box hides what is typed. */
    private static void assertSignInBoxes(Activity screen, int idBox, int idWord, int passwordBox) {
        EditText id = screen.findViewById(idBox);
        EditText password = screen.findViewById(passwordBox);
        assertEquals(screen.getString(idWord), shownWord(id));
        assertEquals(screen.getString(R.string.login_password_hint), shownWord(password));
        password.setText("secret");
        ShadowLooper.idleMainLooper();
        assertNotEquals("secret", password.getLayout().getText().toString());
        assertEquals("secret", password.getText().toString());
    }

    /** The word that the empty box shows whole on its window (its hint), or null. */
    private static String shownWord(EditText box) {
        Rect shown = new Rect();
        boolean whole = box.isShown() && box.getHeight() > 0 && box.getGlobalVisibleRect(shown) && shown.height() == box.getHeight();
        return whole && box.getText().length() == 0 && box.getHint() != null ? box.getHint().toString() : null;
    }
}
