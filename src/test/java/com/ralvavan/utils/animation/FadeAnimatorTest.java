package com.ralvavan.utils.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A hint view faded in and out: the forced fades and the plain ones agree on whether it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FadeAnimatorTest {

    /** Lets the window draw a frame every 50 ms for a second, so that a fade runs to its end. */
    private static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @Test
    public void viewHiddenByForceIsShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        View hint = new View(activity);
        hint.setVisibility(View.INVISIBLE);
        content.addView(hint, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(content);
        FadeAnimator animator = new FadeAnimator(hint);

        animator.makeViewVisible();
        settle(activity);
        assertEquals(View.VISIBLE, hint.getVisibility());
        animator.forceMakeViewInvisible();
        settle(activity);
        assertEquals(View.INVISIBLE, hint.getVisibility());

        animator.makeViewVisible();
        settle(activity);

        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
