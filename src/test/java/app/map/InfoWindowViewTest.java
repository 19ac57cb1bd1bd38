package app.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        assertEquals(2, infoWindow.getChildCount());
        assertEquals(infoWindow.getTitle(), infoWindow.getChildAt(0));
        assertEquals("Museum", infoWindow.getTitle().getText().toString());
        assertEquals("Closed on Mondays", infoWindow.getSubTitle().getText().toString());
    }
}
