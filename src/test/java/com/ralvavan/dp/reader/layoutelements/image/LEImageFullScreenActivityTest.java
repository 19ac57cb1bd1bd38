/*
 * Checks the full-screen image screen under Robolectric, starting it from an intent that carries
 * image path and caption extras. setUp builds a plain host activity and initialises Pixels before
 * either test starts the screen. One test expects the caption to appear as a TextView somewhere in
 * the window even though the path names no file. The other expects the screen to finish when the
 * path extra is absent.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import view.utils.Pixels;

/**
 * An image element opened full screen shows its caption, and a request without an image closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LEImageFullScreenActivityTest {

    private Activity host;

    @Before
    public void setUp() {
        // The host activity only supplies the Context for the launch intents and the display
        // metrics handed to Pixels.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The app sets up the pixel cache when it starts.
        Pixels.initCache(host.getResources().getDisplayMetrics());
    }

    @Test
    public void showsTheCaptionOfTheImage() {
        Intent intent = new Intent(host, LEImageFullScreenActivity.class)
                .putExtra("ImagePath", "/tmp/missing-image.jpg")
                .putExtra("ImageCaption", "The harbour at dawn");
        LEImageFullScreenActivity activity = Robolectric.buildActivity(LEImageFullScreenActivity.class, intent).setup().get();

        // A path that points to a missing file is not enough to close the screen; the test expects
        // it to stay open and still show the caption.
        assertFalse(activity.isFinishing());
        assertTrue(containsText(activity.getWindow().getDecorView(), "The harbour at dawn"));
    }

    @Test
    public void closesWithoutAnImage() {
        Intent intent = new Intent(host, LEImageFullScreenActivity.class).putExtra("ImageCaption", "none");
        LEImageFullScreenActivity activity = Robolectric.buildActivity(LEImageFullScreenActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns true at the first TextView whose text has
     * exactly these characters. contentEquals compares character content, so styled text still
     * matches. A view that is neither a TextView nor a ViewGroup ends its branch with false.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
