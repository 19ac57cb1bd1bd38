package com.ralvavan.stitch.presentation.view.itemdecoration.sticky;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Class used to disptach horizontal and vertical swipe events between the view and its target.
 */
public class StickyHeaderGestureDispatcher {
    /**
     * When null, events go to the view's parent.
     */
    private View target;

    /**
     * A copy of the last down event, replayed to the target once a drag direction is known. It is
     * never recycled.
     */
    private MotionEvent lastDownEvent;
    private boolean moveHandled;
    private boolean verticalDrag;
    private boolean horizontalDrag;
    private boolean childHandled;


    /**
     * Check whether the event was a horizontal swipe or not. We consider an event is a horizontal swipe if we've moved
     * more to the right than to the bottom AND if we've moved more than touchSlop.
     *
     * @param dx
     *            left/right movement
     * @param dy
     *            bottom movement
     */
    private static boolean isHorizontalSwipe(float dx, float dy, int touchSlog) {
        // A tie between dx and dy counts as horizontal, so the two checks never both return true.
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) > touchSlog;
    }

    /**
     * Check whether the event was a vertical swipe or not. We consider an event is a vertical swipe if we've moved more to
     * bottom than to the right AND if we've moved more than touchSlog.
     *
     * @param dx
     *            left/right movement
     * @param dy
     *            bottom movement
     */
    public static boolean isVerticalSwipe(float dx, float dy, int touchSlop) {
        return Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop;
    }

    /**
     * Return the target to which the event should be dispatched. If it has not been set, it is the parent of the view.
     */
    public View resolveTarget(View view) {
        return target == null ? (View) view.getParent() : target;
    }

    /**
     * Intercept an event on the view. We want to intercept the events if the movement is a vertical or horizontal
     * swipe.
     */
    public boolean onInterceptTouch(View view, MotionEvent ev) {
        // Early exit
        if (view == null) {
            return false;
        }
        boolean shouldIntercept = false;
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the framework recycles the original event after dispatch.
            lastDownEvent = MotionEvent.obtain(ev);
            resetGestureState();
        }

        if (action == MotionEvent.ACTION_MOVE && lastDownEvent != null) {
            // Offsets are rounded to whole pixels before being compared with the slop.
            int dx = Math.round(ev.getX() - lastDownEvent.getX());
            int dy = Math.round(ev.getY() - lastDownEvent.getY());
            int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (isVerticalSwipe(dx, dy, touchSlop) || isHorizontalSwipe(dx, dy, touchSlop)) {
                shouldIntercept = true;
            }
        }

        return shouldIntercept;
    }

    private void resetGestureState() {
        moveHandled = false;
        verticalDrag = false;
        horizontalDrag = false;
        childHandled = false;
    }

    /**
     * Dispatch an event to the children of the view.
     */
    private boolean dispatchToChildren(View view, MotionEvent event) {
        boolean handled = false;
        if (view == null || event == null || !(view instanceof ViewGroup)) {
            return handled;
        }
        // dispatch event to the children until a handle it
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            handled = viewGroup.getChildAt(i).dispatchTouchEvent(event);
            if (handled) {
                break;
            }
        }
        return handled;
    }


    /**
     * Handle a touch event.
     */
    public boolean handleTouchEvent(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }

        boolean handled = false;
        int action = event.getActionMasked();
        switch (action) {

        // Touch screen up
        case MotionEvent.ACTION_UP:
            // Each drag direction gets the up event, so the gesture it started can finish.
            if (verticalDrag) {
                // Shifting by the view's left and top moves the event into the target's
                // coordinates, which assumes the target is the view's parent.
                event.offsetLocation(view.getLeft(), view.getTop());
                handled = resolveTarget(view).onTouchEvent(event);
            }
            if (horizontalDrag) {
                handled = dispatchToChildren(view, event);
                if (!handled) {
                    event.offsetLocation(view.getLeft(), view.getTop());
                    handled = resolveTarget(view).onTouchEvent(event);
                }
            }
            break;

        // Touch screen move
        case MotionEvent.ACTION_MOVE:
            // Assumes a down event was seen earlier through onInterceptTouch; otherwise
            // lastDownEvent is null here.
            int dx = Math.round(event.getX() - lastDownEvent.getX());
            int dy = Math.round(event.getY() - lastDownEvent.getY());
            int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            // The direction is settled again until a move is handled or a drag direction is found.
            if (!moveHandled || (!verticalDrag && !horizontalDrag)) {
                verticalDrag = isVerticalSwipe(dx, dy, touchSlop);
                horizontalDrag = isHorizontalSwipe(dx, dy, touchSlop);
                if (verticalDrag) {
                    // The stored down event is replayed first so the target sees a full gesture.
                    // Each replay shifts it again by the view's offset.
                    lastDownEvent.offsetLocation(view.getLeft(), view.getTop());
                    resolveTarget(view).onTouchEvent(lastDownEvent);
                }
                if (horizontalDrag && !dispatchToChildren(view, lastDownEvent)) {
                    lastDownEvent.offsetLocation(view.getLeft(), view.getTop());
                    resolveTarget(view).onTouchEvent(lastDownEvent);
                }
            }
            if (verticalDrag) {
                event.offsetLocation(view.getLeft(), view.getTop());
                handled = resolveTarget(view).onTouchEvent(event);
            }
            if (horizontalDrag) {
                // Once a child takes the horizontal drag, later moves go only to the children and
                // never fall back to the target.
                if (childHandled) {
                    handled = dispatchToChildren(view, event);
                } else {
                    handled = dispatchToChildren(view, event);
                    childHandled = handled;
                    if (!handled) {
                        event.offsetLocation(view.getLeft(), view.getTop());
                        handled = resolveTarget(view).onTouchEvent(event);
                    }
                }
            }
            moveHandled = handled;
            break;

        default:
            handled = dispatchToChildren(view, event);
            if (action == MotionEvent.ACTION_CANCEL && (verticalDrag || horizontalDrag)) {
                event.offsetLocation(view.getLeft(), view.getTop());
                handled = resolveTarget(view).onTouchEvent(event) || handled;
            }
            break;
        }

        return handled;
    }

    /**
     * Set the target for events.
     */
    public void setTarget(View target) {
        this.target = target;
    }
}
