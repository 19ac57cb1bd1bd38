/*
 * Tests ColorTheme's colour resolution and its Parcel round trip. resolveMainColor and
 * resolveAltColor return the theme's own colour when one is set; otherwise they return the given
 * argument, or the default colour resource when the argument is -1. The second test writes a theme
 * to a Parcel and reads it back through CREATOR. It then checks that the copy keeps its main
 * colour, accepts listeners and still resolves the default.
 */
package app.theme;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.reader.stats.ColorRes;
import colors.ThemeColors;
import jp.co.valvilio.magazine.PassedStart;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeTest {

    @Test
    public void aSetColourOverridesTheGivenOneAndUnsetFallsBackToTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        ColorTheme theme = new ColorTheme(app);
        int fallback = app.getResources().getColor(ColorRes.defaultColor);

        assertEquals(0xFF00FF00, theme.resolveMainColor(0xFF00FF00));
        // An argument of -1 with no alt colour set falls back to the resource default.
        assertEquals(fallback, theme.resolveAltColor(-1));

        theme.setMainColor(0xFF112233);
        assertEquals(0xFF112233, theme.resolveMainColor(0xFF00FF00));
        // Setting the main colour leaves the alt colour unset, so the argument still decides it.
        assertEquals(0xFF445566, theme.resolveAltColor(0xFF445566));
    }

    @Test
    public void aThemeFromAParcelTakesListenersAndResolvesItsDefault() {
        // The restored theme receives only the parcel, yet the last assertion expects it to
        // resolve the default colour resource.
        Application app = PassedStart.applicationStarted();
        ColorTheme theme = new ColorTheme(app);
        theme.setMainColor(0xFF112233);
        Parcel parcel = Parcel.obtain();
        theme.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte that was written.
        parcel.setDataPosition(0);
        ColorTheme restored = (ColorTheme) ColorTheme.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        List<ThemeColors> told = new ArrayList<>();
        restored.addListener(told::add);
        ThemeColors colors = ThemeColors.from(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        restored.notifyListeners(colors);
        assertEquals(Collections.singletonList(colors), told);
        // -1 would ask for the default, but the main colour carried through the parcel wins.
        assertEquals(0xFF112233, restored.resolveMainColor(-1));
        assertEquals(app.getResources().getColor(ColorRes.defaultColor), restored.resolveAltColor(-1));
    }
}
