package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.util.LoginManager;
import ui.attrs.ViewIds;

/**
 * Start without logging in: the entry screen's start button stores a guest (preview) user, logs the
 * login event through Firebase Analytics and lands on the home screen.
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
}
