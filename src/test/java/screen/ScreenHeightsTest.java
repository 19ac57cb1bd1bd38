/*
 * Checks how ScreenHeights picks a height from a map whose "heights" entry is keyed "1", "5" and
 * "7", on screens whose smallest width is 360, 600 and 720 dp. A phone takes "1", a small tablet
 * "5" and a tablet "7". A phone's "0" and a tablet's "-1" both fall back to the "5" value, and a
 * map without "heights" gives 0.
 */
package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreenHeightsTest {

    /**
     * Builds the input shape: src.heights maps "1", "5" and "7" to the phone, small tablet and
     * tablet values, given here as strings.
     */
    private static Map<String, Object> widget(Object phone, Object smallTablet, Object tablet) {
        Map<String, Object> heights = new HashMap<>();
        heights.put("1", phone);
        heights.put("5", smallTablet);
        heights.put("7", tablet);
        Map<String, Object> src = new HashMap<>();
        src.put("heights", heights);
        return src;
    }

    /**
     * sw360dp lies below both tablet breakpoints.
     */
    @Test
    @Config(qualifiers = "sw360dp")
    public void phoneTakesItsOwnHeightThenFallsBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ScreenHeights.isPhone(context));
        assertEquals(120, ScreenHeights.heightFromMap(context, widget("120", "200", "300")));
        assertEquals(200, ScreenHeights.heightFromMap(context, widget("0", "200", "300")));
        // A map with no "heights" entry yields 0 rather than an exception.
        assertEquals(0, ScreenHeights.heightFromMap(context, new HashMap<String, Object>()));
    }

    /**
     * 600 dp counts as a small tablet but not as a tablet, so the tablet cutoff lies above 600 and
     * at or below 720.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void smallTabletSitsBetweenTheBreakpoints() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ScreenHeights.isSmallTablet(context));
        assertFalse(ScreenHeights.isTablet(context));
        assertEquals(200, ScreenHeights.heightFromMap(context, widget("120", "200", "300")));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void tabletPrefersTheTabletHeight() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ScreenHeights.isTablet(context));
        assertFalse(ScreenHeights.isSmallTablet(context));
        assertEquals(300, ScreenHeights.heightFromMap(context, widget("120", "200", "300")));
        // Traced: "-1" is not taken as the tablet height, so the "5" value, 200, is used, the same
        // fallback the phone makes for "0".
        assertEquals(200, ScreenHeights.heightFromMap(context, widget("120", "200", "-1")));
    }
}
