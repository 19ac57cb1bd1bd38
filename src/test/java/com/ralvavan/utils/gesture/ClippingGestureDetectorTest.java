package com.ralvavan.utils.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's clipping gesture (EventWellLayout): two fingers held still give the rectangle they
 * span; moving a finger away cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClippingGestureDetectorTest {

    private Rect clipped;

    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = { { x0, y0 }, { x1, y1 } };
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** The detector of a view shown on screen, as the reader's event well is. */
    private ClippingGestureDetector detector() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        return new ClippingGestureDetector(activity, new ClippingGestureDetector.OnClippingGestureListener() {
            @Override
            public void onClippingGesture(Rect rect) {
                clipped = rect;
            }
        }, view);
    }

    private static void holdLongPress() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
    }

    @Test
    public void twoFingersHeldStillClipTheRectTheySpan() {
        ClippingGestureDetector detector = detector();
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 80, 40, 400));
        holdLongPress();
        assertEquals(new Rect(40, 80, 300, 400), clipped);
    }

    @Test
    public void movingAFingerOrLiftingOneCancels() {
        ClippingGestureDetector detector = detector();
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 80, 40, 400));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300, 80, 140, 400));
        holdLongPress();
        assertNull(clipped);

        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 80, 40, 400));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 80, 40, 400));
        holdLongPress();
        assertNull(clipped);
    }
}
