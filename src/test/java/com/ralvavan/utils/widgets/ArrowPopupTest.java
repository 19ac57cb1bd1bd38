/*
 * Tests that an ArrowPopup shown at a button is showing after a second of simulated time, and is
 * no longer showing a second after dismiss. The anchor is laid out in an activity first, and
 * Pixels is initialized from the display metrics before the popup is built.
 */
package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import view.utils.Pixels;

/**
 * An arrow popup opens next to its anchor and closes once its fade-out is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrowPopupTest {

    @Test
    public void popupShowsAtItsAnchorAndDismissesAfterFadingOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pixels.initCache(activity.getResources().getDisplayMetrics());
        FrameLayout root = new FrameLayout(activity);
        Button anchor = new Button(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(200, 80));
        activity.setContentView(root);
        // Runs the pending layout so the anchor has a size and position before show.
        shadowOf(Looper.getMainLooper()).idle();

        ArrowPopup popup = new ArrowPopup(activity);
        TextView content = new TextView(activity);
        content.setText("Bookmarks");
        popup.setContentView(content);
        popup.show(anchor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isShowing());

        popup.dismiss();
        // A second of simulated time covers the fade-out before isShowing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
    }
}
