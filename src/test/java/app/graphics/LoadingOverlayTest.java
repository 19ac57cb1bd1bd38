/*
 * Checks the loading overlay placed into a container. Showing it inflates one overlay whose
 * message colour depends on the container's background. Hiding reuses the existing overlay, or
 * returns null when there is none. setLoadingVisible returns the overlay it acted on, which the
 * tests inspect.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import jp.co.valvilio.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingOverlayTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsOverlayWithMessageColourReadableOnTheBackground() {
        FrameLayout light = new FrameLayout(context);
        light.setBackgroundColor(Color.WHITE);
        // On a white background the overlay becomes visible and the message keeps the regular
        // loading_message colour.
        ViewGroup overlay = LoadingOverlay.setLoadingVisible(light, true);

        assertEquals(View.VISIBLE, overlay.getVisibility());
        TextView message = light.findViewById(R.id.loading_message);
        assertEquals(ContextCompat.getColor(context, R.color.loading_message), message.getCurrentTextColor());

        // on a background close to the message colour, the alternate colour is taken
        FrameLayout dark = new FrameLayout(context);
        dark.setBackgroundColor(Color.BLACK);
        LoadingOverlay.setLoadingVisible(dark, true);
        TextView darkMessage = dark.findViewById(R.id.loading_message);
        assertEquals(ContextCompat.getColor(context, R.color.loading_message_alt), darkMessage.getCurrentTextColor());
    }

    @Test
    public void hidingKeepsOneOverlayAndNeverInflatesOne() {
        FrameLayout container = new FrameLayout(context);
        // Hiding in an empty container inflates nothing and returns null.
        assertNull(LoadingOverlay.setLoadingVisible(container, false));

        ViewGroup shown = LoadingOverlay.setLoadingVisible(container, true);
        ViewGroup hidden = LoadingOverlay.setLoadingVisible(container, false);
        // Hiding after showing returns the same overlay, now GONE, and the container still holds a
        // single child, so showing never adds a second one.
        assertEquals(shown, hidden);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(1, container.getChildCount());
    }
}
