package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.pelnonix.stackbar.TouchEventReceiver.Direction;
import com.ralvavan.dp.reader.gui.pelnonix.stackbar.TouchEventReceiver.GestureType;
import com.ralvavan.dp.reader.model.Constants.Point2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This wrapper class dispatch touch events to the {@link TouchEventReceiver} views it contains in the correct order.
 * 
 */
public class GestureDispatchView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{

    /**
     * Receivers are kept in dispatch order: the first one to return true from handleGesture takes
     * the gesture.
     */
    private List<TouchEventReceiver> receivers;
    private TouchEventReceiver scaleReceiver = null;
    private TouchEventReceiver scrollHReceiver = null;
    private TouchEventReceiver scrollVReceiver = null;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean scrollPending;

    /**
     * Reused for every event, so a returned point changes on the next conversion and must not be
     * kept.
     */
    private Point2 touchPoint = new Point2();
    private int[] screenOffset = new int[2];
    private boolean scaleEnded = false;

    /**
     * Constructor
     * 
     * @param context
     */
    public GestureDispatchView(Context context)
    {
        super(context);

        receivers = Collections.synchronizedList(new ArrayList<TouchEventReceiver>());

        // Init vars
        scaleReceiver = null;
        scrollHReceiver = null;
        scrollVReceiver = null;

        // Create gesture detector
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setOnDoubleTapListener(this);

        // True until the first scroll of a gesture picks its receivers.
        scrollPending = true;

        makeTransparent();
    }

    /**
     * Convert the coordinate of the screen
     * 
     * @param x
     * @param y
     * @return
     */
    public Point2 toScreenCoords(final float x, final float y)
    {
        touchPoint.x = x;
        touchPoint.y = y;

        getLocationOnScreen(screenOffset);

        touchPoint.x += screenOffset[0];
        touchPoint.y += screenOffset[1];

        // Returns the shared point instance, shifted into screen coordinates.
        return touchPoint;
    }

    /**
     * Dispatch horizontal scroll
     * 
     * @param distanceX
     * @param point
     * @return
     */
    public boolean dispatchHorizontalScroll(float distanceX, Point2 point)
    {
        boolean result = false;

        Direction direction = Direction.None;
        if (distanceX < 0)
        {
            direction = Direction.Right;
        }
        else if (distanceX > 0)
        {
            direction = Direction.Left;
        }

        // A receiver that already owns the other axis takes this axis too, so one view can pan
        // both ways; its handleGesture result is ignored.
        scrollHReceiver = null;

        if (scrollVReceiver != null)
        {
            result = true;
            scrollHReceiver = scrollVReceiver;
            scrollHReceiver.handleGesture(GestureType.ScrollHorizontal, direction, point);
        }

        if (scrollHReceiver == null)
        {
            for (TouchEventReceiver receiver : receivers)
            {
                if (receiver != null)
                {
                    // Receivers are asked in order; the first one to accept becomes the owner of
                    // this axis.
                    result = receiver.handleGesture(GestureType.ScrollHorizontal, direction, point);
                    if (result)
                    {
                        scrollHReceiver = receiver;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Dispatch vertical scroll
     * 
     * @param distanceY
     * @param point
     * @return
     */
    public boolean dispatchVerticalScroll(float distanceY, Point2 point)
    {
        boolean result = false;

        Direction direction = Direction.None;
        if (distanceY < 0)
        {
            direction = Direction.Bottom;
        }
        else if (distanceY > 0)
        {
            direction = Direction.Top;
        }

        scrollVReceiver = null;

        if (scrollHReceiver != null)
        {
            result = true;
            scrollVReceiver = scrollHReceiver;
            scrollVReceiver.handleGesture(GestureType.ScrollVertical, direction, point);
        }

        if (scrollVReceiver == null)
        {
            for (TouchEventReceiver receiver : receivers)
            {
                if (receiver != null)
                {
                    result = receiver.handleGesture(GestureType.ScrollVertical, direction, point);
                    if (result)
                    {
                        scrollVReceiver = receiver;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reset the scrolling target
     */
    public void resetScrollTargets()
    {
        // Set scroll pending for next scroll
        scrollPending = true;

        // Send the endGesture for horizontal
        if (scrollHReceiver != null)
        {
            scrollHReceiver.endGesture(GestureType.ScrollHorizontal, Direction.None);
        }

        // Send the endGesture for vertical
        if (scrollVReceiver != null)
        {
            scrollVReceiver.endGesture(GestureType.ScrollVertical, Direction.None);
        }
    }

    /**
     * Dispatch the touch up
     * 
     * @param point
     */
    public void dispatchTouchUp(Point2 point)
    {
        // Send the touchUp to horizontal
        if (scrollHReceiver != null)
        {
            scrollHReceiver.handleGesture(GestureType.TouchUp, Direction.None, point);
        }
        // Send the touchUp to vertical
        else if (scrollVReceiver != null)
        {
            scrollVReceiver.handleGesture(GestureType.TouchUp, Direction.None, point);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // Just dispatch the message to all receivers in order
        for (TouchEventReceiver receiver : receivers)
        {
            if (receiver != null)
            {
                if (receiver.handleGesture(GestureType.DoubleTap, Direction.None, toScreenCoords((int)e.getX(), (int)e.getY())))
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Just dispatch the message to all receivers in order
        for (TouchEventReceiver receiver : receivers)
        {
            if (receiver != null)
            {
                if (receiver.handleGesture(GestureType.OnDown, Direction.None, toScreenCoords(e.getX(), e.getY())))
                    break;
            }
        }
        // Always true so the GestureDetector keeps tracking the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Send the fling to the receiver currently scrolling
        if (scrollHReceiver == scrollVReceiver && scrollHReceiver != null)
        {
            scrollHReceiver.fling(velocityX, velocityY);
            return true;
        }

        // Try to send the fling to the horizontal view
        if (scrollHReceiver != null && scrollVReceiver == null)
        {
            scrollHReceiver.fling(velocityX, velocityY);
            return true;
        }
        // Try to send the fling to the vertical view
        else if (scrollHReceiver == null && scrollVReceiver != null)
        {
            scrollVReceiver.fling(velocityX, velocityY);
            return true;
        }

        // The fling has not been handled
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        TouchEventReceiver receiver = scaleReceiver;
        if (receiver != null)
        {
            return receiver.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        // Try to find owner
        for (TouchEventReceiver receiver : receivers)
        {
            // Unlike the other loops, a null receiver here is not skipped.
            if (receiver.handleGesture(GestureType.Scale, Direction.None,
                    toScreenCoords((int)detector.getFocusX(), (int)detector.getFocusY())))
            {
                scaleReceiver = receiver;
                break;
            }
        }

        // Always return true, because we can't stop the scaling anyway
        // when it has began.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        TouchEventReceiver receiver = scaleReceiver;
        if (receiver != null)
        {
            receiver.endGesture(GestureType.Scale, Direction.None);
        }
        scaleReceiver = null;
        scaleEnded = true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean result = false;

        // After a pinch, single-finger events are swallowed until the next single-pointer event
        // clears the flag, so the leftover finger does not scroll.
        if (!scaleEnded)
        {
            boolean horizontalResult = false;
            boolean verticalResult = false;

            Point2 point = toScreenCoords((int)e2.getX(), (int)e2.getY());

            if (scrollPending)
            {
                scrollHReceiver = null;
                scrollVReceiver = null;

                // Detect the normal scroll direction
                if (Math.abs(distanceX) > Math.abs(distanceY))
                {
                    horizontalResult = dispatchHorizontalScroll(distanceX, point);
                    verticalResult = dispatchVerticalScroll(distanceY, point);
                }
                else
                {
                    verticalResult = dispatchVerticalScroll(distanceY, point);
                    horizontalResult = dispatchHorizontalScroll(distanceX, point);
                }

                // Not a pending scroll anymore
                scrollPending = false;
            }

            // Horizontal case
            if (scrollHReceiver != null)
            {
                horizontalResult = scrollHReceiver.scrollHorizontally(e2, distanceX);

                // The current receiver can't handle this anymore, look for another one
                if (!horizontalResult)
                {
                    horizontalResult = dispatchHorizontalScroll(distanceX, point);
                }
            }

            // Vertical case
            if (scrollVReceiver != null)
            {
                verticalResult = scrollVReceiver.scrollVertically(e2, distanceY);

                // The current receiver can't handle this anymore, look for another one
                if (!verticalResult)
                {
                    verticalResult = dispatchVerticalScroll(distanceY, point);
                }
            }

            // Non-short-circuit or: both axes are always evaluated.
            result = horizontalResult | verticalResult;
        }
        else
        {
            result = true;
        }

        return result;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        if (!scaleEnded)
        {
            // Just dispatch the message to all receivers in order
            for (TouchEventReceiver receiver : receivers)
            {
                if (receiver != null)
                {
                    boolean result = receiver.handleGesture(GestureType.SingleTapUp, Direction.None,
                            toScreenCoords((int)e.getX(), (int)e.getY()));

                    if (result)
                        return result;
                }
            }

            // No receiver handled the call
            return false;
        }
        else
            return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e)
    {
        if (!scaleEnded)
        {
            for (TouchEventReceiver receiver : receivers)
            {
                if (receiver != null)
                {
                    boolean result = receiver.handleGesture(GestureType.SingleTapUpConfirmed, Direction.None,
                            toScreenCoords((int)e.getX(), (int)e.getY()));

                    if (result)
                        return result;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The end of the gesture is sent before the detector sees ACTION_UP, so receivers snap
        // before onFling starts its fling.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP)
        {
            resetScrollTargets();
            dispatchTouchUp(toScreenCoords((int)event.getX(), (int)event.getY()));
        }

        // Choose which gesture controller will treat the point
        if (event.getPointerCount() > 1)
        {
            return scaleDetector.onTouchEvent(event);
        }
        else if (event.getPointerCount() == 1)
        {
            boolean result = gestureDetector.onTouchEvent(event);

            if (scaleEnded)
            {
                scaleEnded = false;
            }
           

            return result;
        }

        // Default case, event has not been catched
        return false;
    }

    /**
     * Make the view "transparent". Touch event will come trough it, and the rest will be dispatched in order
     */
    private void makeTransparent()
    {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Add a new {@link TouchEventReceiver} at the top
     * 
     * @param receiver
     */
    public void addReceiver(TouchEventReceiver receiver)
    {
        // Inserted at index 0, so the receiver added last is asked first.
        if (receiver != null)
            receivers.add(0, receiver);
    }

    /**
     * Empty the collection of receiver in the well
     */
    public void clearReceivers()
    {
        receivers.clear();
    }

    /**
     * Set the list of the receivers in dispatch order.
     * 
     * @param viewList
     *            the receiver list in dispatch order
     */
    public void setViewToReceiveEventsInOrder(List<TouchEventReceiver> viewList)
    {
        // The given list replaces the synchronized one, so later changes to the caller's list
        // affect dispatch.
        receivers = viewList;
    }
}
