package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.R;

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
}
