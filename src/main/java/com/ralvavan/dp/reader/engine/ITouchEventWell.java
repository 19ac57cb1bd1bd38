package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Represents an element able to manage events in a {@link EventWellLayout}
 * <p>
 * To implement this interface, don't forget to register the item on
 * the {@link EventWellLayout} and handle the events.
 */
public interface ITouchEventWell
{
    enum GestureType
    {
        Scale, ScrollHorizontal, ScrollVertical, Fling, SingleTapUp, SingleTapUpConfirmed, TouchUp, DoubleTap, OnDown, LongPress
    }

    ;

    enum Direction
    {
        Left, Right, Bottom, Top, Front, Back, None
    }

    ;

    /**
     * Handled result
     */
    enum HandleResult
    {
        /**
         * DispatchNotHandled tells EventWellLayout to give the gesture to another well; on scroll,
         * the next onScroll picks new targets, and on scale, the next accepting well takes over.
         */
        Handled, NotHandled, DispatchNotHandled
    }

    /**
     * Method to conform if the point given in parameter is included in the
     * {@link ITouchEventWell}
     *
     * @param point The point on screen
     * @return <code>true</code> if the well contains the point
     */
    boolean containsPoint(final Constants.Point2 point);

    /**
     * Method to conform if the gesture can be performed
     *
     * @param gestureType The gesture type (see {@link GestureType})
     * @param direction   The direction of the gesture, {@link Direction#None}
     *                    is possible this is not a scroll or a fling
     * @return <code>true</code> if the well can handle the gesture
     */
    boolean acceptsGesture(GestureType gestureType, Direction direction);

    /**
     * Method to conform if the gesture has been properly handled by the well
     *
     * @param gestureType   The gesture type (see {@link GestureType})
     * @param direction     The direction of the gesture, {@link Direction#None}
     *                      is possible this is not a scroll or a fling
     * @param touchPosition The touch position
     * @return <code>true</code> if the gesture is correctly handled
     */
    boolean handleGesture(GestureType gestureType, Direction direction, Constants.Point2 touchPosition);

    /**
     * Method to conform if the gesture can be ended by the well
     *
     * @param gestureType The gesture type (see {@link GestureType})
     * @param direction   The direction of the gesture, {@link Direction#None}
     *                    is possible this is not a scroll or a fling
     * @return <code>true</code> if the well can end the gesture
     */
    boolean endGesture(GestureType gestureType, Direction direction);

    /**
     * Event occurred when the user swiped the screen
     *
     * @param event1    The motionEvent that triggered the first onDown event
     * @param event2    The motionEvent that triggered the current onMove event
     * @param velocityX Velocity on the X axis
     * @param velocityY Velocity on the Y axis
     * @return <code>true</code> if the event is handled
     */
    boolean onFling2(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);

    /**
     * Scale on the UI
     *
     * @param scaleFactor The scale factor applied to the UI (1=stop, <1 perform a shrink,>1
     *                    perform an enlarge)
     * @param focusX      The X coordinate of the focus the scale
     * @param focusY      The Y coordinate of the focus the scale
     * @return how the event has been handled
     */
    HandleResult onScale2(float scaleFactor, float focusX, float focusY);

    /**
     * Scroll action on the vertical axis.
     *
     * @param event  the onScroll event
     * @param distY  The distance to scroll on the vertical axis
     * @return how the event has been handled
     */
    HandleResult scrollVertical(MotionEvent event, float distY);

    /**
     * Scroll action on the horizontal axis
     *
     * @param event  the onScroll event
     * @param distX  The distance to scroll on the horizontal axis
     * @return how the event has been handled
     */
    HandleResult scrollHorizontal(MotionEvent event, float distX);
}
