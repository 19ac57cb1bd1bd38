/*
 * Builds a PageDisplayPopup in a Robolectric activity over a ReaderSettings that starts in smart
 * fit. The tests drive the popup's content view through clicks and the seek bar, then read each
 * choice back from that settings object. setUp makes a fresh activity, settings and popup before
 * every test, so no choice carries over from one test to the next.
 */
package app.reader.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.R;
import view.utils.Pixels;

/**
 * The reader's page display popup writes each choice to the reader settings at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PageDisplayPopupTest {

    private ReaderSettings settings;
    private View content;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app sets up the pixel cache when it starts; popups size themselves through it.
        Pixels.initCache(activity.getResources().getDisplayMetrics());
        settings = new ReaderSettings();
        // Starting in smart fit is why the snap toggle is expected to start enabled and checked.
        settings.setPageDisplay(PageDisplay.PageDisplaySmartFit);
        content = new PageDisplayPopup(activity, settings).getContentView();
    }

    @Test
    public void choosingAModeStoresItAndSelectsOnlyItsButton() {
        View fill = content.findViewById(R.id.page_display_fill);
        // performClick runs the click listener at once, so the new mode is in the settings without
        // idling the looper.
        fill.performClick();

        assertEquals(PageDisplay.PageDisplayFill, settings.getPageDisplay());
        assertTrue(fill.isSelected());
        assertFalse(content.findViewById(R.id.page_display_smart_fit).isSelected());
    }

    @Test
    public void snapToggleWorksInSmartFitOnlyAndKeepsTheStoredValue() {
        ToggleButton snap = content.findViewById(R.id.snap_toggle);
        assertTrue(snap.isEnabled());
        assertTrue(snap.isChecked());

        // Leaving smart fit disables and unchecks the toggle on screen. settings.isSnapActivated
        // still reads true afterwards, so only the shown state changes.
        content.findViewById(R.id.page_display_fit).performClick();

        assertFalse(snap.isEnabled());
        assertFalse(snap.isChecked());
        assertTrue(settings.isSnapActivated());
    }

    @Test
    public void zoomBarSetsTheMaximumZoomInHundredths() {
        SeekBar zoom = content.findViewById(R.id.zoom_seek_bar);
        // setProgress calls the seek bar's change listener, which writes the zoom in hundredths:
        // 250 gives 2.5.
        zoom.setProgress(250);

        // A small tolerance for comparing the float.
        assertEquals(2.5f, settings.getZoomMax(), 0.0001f);
    }
}
