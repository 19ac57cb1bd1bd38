/*
 * Vertical list that leaves horizontal swipes to children able to handle them. On each intercept
 * check it asks a TouchDirectionDetector whether the gesture is vertical. If it is not, and the
 * direct child under the finger implements InterceptChecker and reports that it consumes the
 * touch, interception is refused so that child keeps the event stream.
 */
package com.ralvavan.stitch.presentation.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewVertical extends RecyclerView {

    public  interface InterceptChecker {
        boolean consumesTouch();
    }


    private TouchDirectionDetector touchDetector;

    public RecyclerViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMotionEventSplittingEnabled(false);
        touchDetector = new TouchDirectionDetector(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (    touchDetector == null
                ||  touchDetector.isVerticalGesture(ev)) {

            return super.onInterceptTouchEvent(ev);

        }

        // horizontal swipe: let a child that handles it keep the touch
        final View v = findChildViewUnder(ev.getX(), ev.getY());
        if (    v instanceof InterceptChecker
                &&  ((InterceptChecker)v).consumesTouch()) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
