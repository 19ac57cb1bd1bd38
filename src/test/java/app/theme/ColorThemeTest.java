package app.theme;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.reader.stats.ColorRes;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeTest {

    @Test
    public void aSetColourOverridesTheGivenOneAndUnsetFallsBackToTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        ColorTheme theme = new ColorTheme(app);
        int fallback = app.getResources().getColor(ColorRes.defaultColor);

        assertEquals(0xFF00FF00, theme.resolveMainColor(0xFF00FF00));
        assertEquals(fallback, theme.resolveAltColor(-1));

        theme.setMainColor(0xFF112233);
        assertEquals(0xFF112233, theme.resolveMainColor(0xFF00FF00));
        assertEquals(0xFF445566, theme.resolveAltColor(0xFF445566));
    }
}
