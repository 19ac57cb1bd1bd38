/*
 * Base touch handler that ties a layout element to the event well. It claims a point only when the
 * element exists, contains the point on screen, allows user interaction, is shown and is not
 * blocked in fullscreen. On a claimed single tap it runs the element's tap actions while
 * executions remain, and the first claimed gesture of any kind posts one analytics event per
 * listener. Scroll, fling, scale and end-gesture hooks decline by default for subclasses to
 * override.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;

public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell {

    protected T layoutElement;
    /**
     * Starts true and is cleared once the event has been posted. If the context is not an
     * AVEReaderContext it stays true, and the post is tried again on each claimed gesture.
     */
    protected boolean analyticsPending;

    public LayoutElementEventWellListener(T layoutElement) {
        analyticsPending = true;
        this.layoutElement = layoutElement;
    }

    @Override
    public boolean containsPoint(Constants.Point2 point) {
        // The null check comes first so the later calls never run on a missing element; every
        // condition must hold for the point to count.
        boolean containPoint = (layoutElement != null) && (layoutElement.getRectInScreenPhone().contains(point))
                && (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled())
                && (getLayoutElement().isShown()) && !getLayoutElement().isInFullscreenBlocked();
        
        return containPoint;
    }

    public T getLayoutElement() {
        return layoutElement;
    }

    @Override
    public HandleResult scrollHorizontal(MotionEvent boundaryEvent, float distanceX) {
        return HandleResult.NotHandled;
    }

    @Override
    public HandleResult scrollVertical(MotionEvent boundaryEvent, float distanceY) {
        return HandleResult.NotHandled;
    }

    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setLayoutElement(T layoutElement) {
        this.layoutElement = layoutElement;
    }

    @Override
    public boolean handleGesture(GestureType type, Direction direction, Constants.Point2 point2d) {
        // A point outside the element, or on a non-interactive or hidden element, returns false so
        // that other wells can take the gesture.
        if (containsPoint(point2d)) {

            if (type.equals(GestureType.SingleTapUp)) {
                // Needs both a positive remaining execution count and a non-empty action list;
                // consumeTapExecution is called only after the actions have run.
                if (layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0
                        && !layoutElement.getOnTapActions().isEmpty()) {
                    
                    layoutElement.executeActions(layoutElement.getOnTapActions());
                    layoutElement.consumeTapExecution();
                }
            }

            if (analyticsPending && layoutElement.getContext() instanceof AVEReaderContext) {
                EventBusHelper.postEvent((AVEReaderContext)layoutElement.getContext(), 1052,
                        layoutElement.getLayoutElementDescription());
                analyticsPending = false;
            }
            // True for every claimed gesture type, so for example a long press inside the element
            // is consumed even though nothing runs for it.
            return true;
        }

        return false;
    }

    @Override
    public boolean endGesture(GestureType type, Direction direction) {
        return false;
    }

    @Override
    public HandleResult onScale2(float scaleFactor, float focusX, float focusY) {
        return HandleResult.NotHandled;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        String listener = "(" + this.getClass() + ", ";

        result.append(listener);

       // Reads the description id, so a listener whose element is null cannot be printed.
       result.append("LEid: " + layoutElement.getLayoutElementDescription().getId() + ")");

        return result.toString();
    }
}
