package jp.co.valvilio.magazine.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import config.CellInfoRecord;
import jp.co.valvilio.magazine.R;

/**
 * The debug screen sets the streaming debug settings that RemoteZip reads: the switch turns
 * debug mode on, numbers are taken when the screen is left, the failure share is kept within 0
 * and 1, and a field that holds no number keeps the old value.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugOptionsActivityTest {

    @After
    public void restoreDefaults() {
        CellInfoRecord.DEBUG_MODE = false;
        CellInfoRecord.TIMEOUT_MS = 20000L;
        CellInfoRecord.DELAY_MS = 0L;
        CellInfoRecord.ERROR_RATE = 0d;
    }

    @Test
    public void editsTheStreamingDebugSettings() {
        ActivityController<DebugOptionsActivity> controller =
                Robolectric.buildActivity(DebugOptionsActivity.class).setup();
        DebugOptionsActivity activity = controller.get();

        ((CompoundButton) activity.findViewById(R.id.debug_mode_switch)).setChecked(true);
        ((EditText) activity.findViewById(R.id.debug_timeout_field)).setText("5000");
        ((EditText) activity.findViewById(R.id.debug_delay_field)).setText("fast");
        ((EditText) activity.findViewById(R.id.debug_error_rate_field)).setText("2.5");
        controller.pause();

        assertTrue(CellInfoRecord.DEBUG_MODE);
        assertEquals(5000L, CellInfoRecord.TIMEOUT_MS);
        assertEquals(0L, CellInfoRecord.DELAY_MS);
        assertEquals(1d, CellInfoRecord.ERROR_RATE, 0d);
    }
}
