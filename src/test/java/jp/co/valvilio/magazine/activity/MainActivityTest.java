/*
 * Checks that the home screen's options menu carries a debug item, and that selecting it starts
 * DebugOptionsActivity, as read back from Robolectric's record of the next started activity.
 * PassedStart.enter runs before the activity is built and PassedStart.leave after each test. The
 * user is cleared, so the home opens with no one signed in.
 */
package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.debug.DebugOptionsActivity;
import jp.co.valvilio.magazine.util.LoginManager;

/**
 * The home screen's bar menu holds the debug item, which BaseToolbarActivity answers by opening the
 * debug options screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void leave() {
        PassedStart.leave();
    }

    @Test
    public void debugItemOpensTheDebugOptions() {
        PassedStart.enter();
        LoginManager.getInstance().clearUser();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        // The items are inflated into a MenuBuilder made on the activity, so findItem can reach
        // the debug item without a shown toolbar.
        MenuBuilder bar = new MenuBuilder(home);
        home.onCreateOptionsMenu(bar);

        MenuItem debug = bar.findItem(R.id.menu_item_debug);
        home.onOptionsItemSelected(debug);

        assertEquals(DebugOptionsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
