/*
 * Follows a view's touch stream and keeps a rectangle spanned by the first two pointers while two
 * or more fingers are down. When a finger lifts, a copy goes to the listener if both sides reach
 * the minimum size. Every MotionEvent of the view must be passed to onTouchEvent, because the
 * tracking flag and the rectangle carry over from one event to the next.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Two-finger clipping gesture: the two fingers are opposite corners of a rectangle; when one of
 * them lifts, the listener gets the rectangle, in the coordinates of the given view.
 */
public class ClippingGestureDetector {

    public interface OnClippingGestureListener {
        void onClippingGesture(Rect rect);
    }

    private final OnClippingGestureListener listener;
    private final View view;
    private final int minSize;
    private final Rect rect = new Rect();
    private boolean tracking;

    public ClippingGestureDetector(Context context, OnClippingGestureListener listener, View view) {
        this.listener = listener;
        this.view = view;
        // This is twice the touch slop, so fingers set down almost together report nothing; with a
        // slop of 8 px, both sides need 16 px.
        this.minSize = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    /**
     * @return true while a two-finger rectangle is being drawn or has just been reported
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger down starts tracking; a third finger leaves the state as
                // it is.
                if (event.getPointerCount() == 2) {
                    tracking = true;
                    update(event);
                }
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() >= 2) {
                    update(event);
                }
                return tracking;
            case MotionEvent.ACTION_POINTER_UP:
                if (tracking) {
                    tracking = false;
                    if (rect.width() >= minSize && rect.height() >= minSize) {
                        // A copy is passed because the field is reused by the next gesture.
                        listener.onClippingGesture(new Rect(rect));
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return tracking;
        }
    }

    private void update(MotionEvent event) {
        float x0 = event.getX(0), y0 = event.getY(0);
        float x1 = event.getX(1), y1 = event.getY(1);
        // Min and max order the corners, so fingers that cross each other still give a positive
        // width and height.
        rect.set((int) Math.min(x0, x1), (int) Math.min(y0, y1), (int) Math.max(x0, x1), (int) Math.max(y0, y1));
        if (view != null) {
            // The view is invalidated on each update so it redraws while the fingers move.
            view.invalidate();
        }
    }
}
