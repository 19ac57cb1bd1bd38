/*
 * Builds a LordeMexRender and inspects its WebView's settings: file URLs may read other files, but
 * may not reach any other origin.
 */
package lordemex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LordeMexRenderTest {

    /** The render page reads the translation files from file URLs only, and no other origin. */
    @Test
    public void renderPageReadsFileUrlsWithoutUniversalAccess() {
        LordeMexRender render = new LordeMexRender(RuntimeEnvironment.getApplication());
        // Idling the main looper runs anything the constructor posted, before the settings are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The WebView sits in a private field, so it is read by reflection under the name webView.
        WebSettings settings = ReflectionHelpers.<WebView>getField(render, "webView").getSettings();
        assertTrue(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }
}
