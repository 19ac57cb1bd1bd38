package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects the clipping gesture: two fingers held still on the view for a long press. The rectangle
 * that the two fingers span (in the view's coordinates) goes to the listener; moving a finger
 * further than the touch slop, or lifting one, cancels it.
 */
public class ClippingGestureDetector {

    public interface OnClippingGestureListener {
        void onClippingGesture(Rect rect);
    }

    private final OnClippingGestureListener listener;
    private final View view;
    private final int touchSlop;
    private final float[] start = new float[4];
    private final float[] current = new float[4];
    private boolean tracking;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            tracking = false;
            Rect rect = new Rect((int) Math.min(current[0], current[2]), (int) Math.min(current[1], current[3]),
                    (int) Math.max(current[0], current[2]), (int) Math.max(current[1], current[3]));
            listener.onClippingGesture(rect);
        }
    };

    public ClippingGestureDetector(Context context, OnClippingGestureListener listener, View view) {
        this.listener = listener;
        this.view = view;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    read(event, start);
                    read(event, current);
                    tracking = true;
                    view.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                } else {
                    cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() == 2) {
                    read(event, current);
                    for (int i = 0; i < 4; i++) {
                        if (Math.abs(current[i] - start[i]) > touchSlop) {
                            cancel();
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return tracking;
    }

    private void cancel() {
        tracking = false;
        view.removeCallbacks(longPress);
    }

    private static void read(MotionEvent event, float[] into) {
        into[0] = event.getX(0);
        into[1] = event.getY(0);
        into[2] = event.getX(1);
        into[3] = event.getY(1);
    }
}
