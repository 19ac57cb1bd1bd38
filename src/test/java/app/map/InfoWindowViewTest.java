/*
 * Fills the Pixels cache from the display metrics, then builds an InfoWindowView on the
 * Robolectric application, sets its content, and checks the resulting children and measured width.
 * The first test shows that a second setContent reuses the title and subtitle views instead of
 * adding more. The second measures the view with no size limit on an xhdpi screen and expects a
 * long subtitle to be capped at half the display width.
 */
package app.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.ralvavan.utils.DeviceUtils;

import view.utils.Pixels;

/**
 * A marker's info window shows its title over its subtitle, and shows another marker's when its
 * content is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWindowViewTest {

    @Test
    public void contentSetAgainReplacesTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // as the app's start does (AppInitializer)
        Pixels.initCache(context.getResources().getDisplayMetrics());
        InfoWindowView infoWindow = new InfoWindowView(context);

        infoWindow.setContent("Harbour", "Open till six", false);
        infoWindow.setContent("Museum", "Closed on Mondays", false);

        // Two children after two calls means the second call replaced the texts rather than
        // appending another title and subtitle pair. The title being child 0 puts it above the
        // subtitle.
        assertEquals(2, infoWindow.getChildCount());
        assertEquals(infoWindow.getTitle(), infoWindow.getChildAt(0));
        assertEquals("Museum", infoWindow.getTitle().getText().toString());
        assertEquals("Closed on Mondays", infoWindow.getSubTitle().getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, not one pixel a character
    public void longSubtitleWrapsAtHalfTheDisplayOnADenseScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Pixels.initCache(context.getResources().getDisplayMetrics());
        InfoWindowView infoWindow = new InfoWindowView(context);

        infoWindow.setContent("Harbour", "Open every day from nine in the morning till six in the evening, but closed on all public holidays", false);
        // UNSPECIFIED in both directions lets the view take any width, so the width checked below
        // comes from the view's own limit.
        infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Half the display's width, by integer division: a display 720 pixels wide would give
        // exactly 360.
        assertEquals(DeviceUtils.getDisplaySize(context).x / 2, infoWindow.getSubTitle().getMeasuredWidth());
    }
}
