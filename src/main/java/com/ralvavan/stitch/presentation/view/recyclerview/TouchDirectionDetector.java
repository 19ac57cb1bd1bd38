/*
 * Classifies a touch stream by keeping a copy of the last DOWN event and comparing each MOVE with
 * it. A move counts as horizontal when its horizontal distance is at least the vertical one and
 * exceeds the scaled touch slop: with a slop of 16, dx 30 and dy 10 is horizontal, so
 * isVerticalGesture returns false. Every other event, including moves before any DOWN, returns
 * true.
 */
package com.ralvavan.stitch.presentation.view.recyclerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchDirectionDetector {
    private final Context context;
    private MotionEvent lastDownEvent;

    TouchDirectionDetector(Context context) {
        this.context = context;
    }

    public boolean isVerticalGesture(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownEvent = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if(    lastDownEvent != null
                    && isHorizontalSwipe(
                            Math.round(ev.getX() - lastDownEvent.getX()),
                            Math.round(ev.getY() - lastDownEvent.getY()),
                            ViewConfiguration.get(context).getScaledTouchSlop())) {

                    return false;
                }
                break;
        }
        return true;
    }

    private boolean isHorizontalSwipe(float dx, float dy, int threshold) {
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > threshold;
    }
}
