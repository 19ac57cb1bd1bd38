package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.util.SettingManager;
import session.UserSessionHolder;

/**
 * The settings screen puts its own toolbar in place of the window's action bar and titles it.
 * Only the activity's creation is run: its settings fragment registers with
 * the app's static context, which the jobs' plain Application never sets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void createsItsToolbarWithTheSettingsTitle() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).create().get();

        assertSame(activity.findViewById(R.id.toolbar), activity.getToolbar());
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getString(R.string.setting), title.getText().toString());
    }

    /**
     * Behind the start: turning pages by tap is switched on from its row, after which a tap area
     * button is taken; both are read back from SettingManager.
     */
    @Test
    public void changePageByTapAndItsAreaAreStored() {
        PassedStart.enter();
        try {
            SettingManager.setChangePageByTap(false);
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            View row = activity.findViewById(R.id.setting_switch_change_page_by_tap);
            assertEquals(activity.getString(R.string.change_page_by_tap),
                    ((TextView) row.findViewById(R.id.setting_switch_text)).getText().toString());
            ToggleButton toggle = row.findViewWithTag("setting_switch_button");
            assertFalse(toggle.isChecked());

            toggle.performClick();
            activity.findViewById(R.id.setting_tap_area_top_bottom).performClick();

            assertTrue(SettingManager.isChangePageByTap());
            assertEquals(SettingManager.TAP_AREA.TOP_BOTTOM, SettingManager.getTapArea());
        } finally {
            PassedStart.leave();
        }
    }

    /** On a phone the three tap area buttons, two of them on two lines, show whole in their row with their words. */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, not one pixel a character
    public void tapAreaButtonsShowWholeOnAPhone() {
        PassedStart.enter();
        try {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            for (int id : new int[] {R.id.setting_tap_area_left_right, R.id.setting_tap_area_top_bottom, R.id.setting_tap_area_bottom_top}) {
                TextView button = activity.findViewById(id);
                assertEquals(button.getText() + " at " + button.getTop() + "-" + button.getBottom() + " in a row of "
                        + ((View) button.getParent()).getHeight(), List.of(button.getText().toString()), OnServer.wordsOnWindow(button));
            }
        } finally {
            PassedStart.leave();
        }
    }

    /**
     * A B2B user gets the B2B rows: auto deletion (on by default for B2B) with the space it keeps,
     * which the stepper raises by 512 MB and which is greyed out once auto deletion is switched off.
     */
    @Test
    public void b2bUserSetsAutoDeletionAndItsSpace() {
        PassedStart.enter();
        try {
            UserSessionHolder.getInstance().saveUser(new User("", "", "", "", false, "office", true, false,
                    false, "token", false, false, "", "", "", "", false));
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertNull(activity.findViewById(R.id.setting_switch_change_page_by_volume));
            ToggleButton autoDeletion = activity.findViewById(R.id.setting_switch_auto_deletion)
                    .findViewWithTag("setting_switch_button");
            View plus = activity.findViewById(R.id.setting_stepper_available_space).findViewById(R.id.setting_stepper_plus);
            assertTrue(autoDeletion.isChecked());

            plus.performClick();
            assertEquals(4294967296L + 536870912L, SettingManager.getAutoDeletionSize());
            autoDeletion.performClick();

            assertFalse(SettingManager.isAutoDeletion());
            assertFalse(plus.isEnabled());
        } finally {
            PassedStart.leave();
        }
    }
}
