/*
 * Turns raw touches into gestures with Android's GestureDetector and ScaleGestureDetector and a
 * ClippingGestureDetector, then offers each gesture to an ordered list of ITouchEventWell objects;
 * for most gestures the first well whose handleGesture returns true takes it. A scroll picks a
 * horizontal and a vertical target on its first onScroll and then feeds every later scroll
 * distance to them until the finger lifts. A pinch picks a scale target in onScaleBegin and can
 * hand it on to a later well. Each accepted gesture is reported to the registered
 * EventWellLayoutListener objects. Per-touch state (targets, directions, firstScroll, panPending,
 * ignoreTaps) is shared by these callbacks and reset in onTouchEvent on the final ACTION_UP; one
 * layout is kept per Context in a static map.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener;
import com.ralvavan.dp.reader.engine.navigation.NavigationEventListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.gesture.ClippingGestureDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layout which generates gestures notification to the
 * {@link com.ralvavan.dp.reader.engine.ITouchEventWell} present in it.
 *
 */
public class EventWellLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ClippingGestureDetector.OnClippingGestureListener
{
    /**
     * Scroll axis
     */
    public enum ScrollAxis
    {
        /**
         * Axis chosen by the first scroll of a touch; onScroll checks it to decide whether a
         * DispatchNotHandled reply from a target restarts target selection.
         */
        Horizontal,
        Vertical,
        Pan
    }

    ;

    /**
     * Listener of EventWellLayout
     */
    public interface EventWellLayoutListener
    {
        /**
         * Called after a well's handleGesture returned true. point2 is the shared object returned
         * by toLocalPoint, so the next conversion overwrites it and a listener must copy it to
         * keep it.
         */
        void onGesture(ITouchEventWell iTouchEventWell, GestureType gestureType, Direction direction, Constants.Point2 point2);

        /**
         * Called after the scroll or scale target's endGesture, whatever that call returned.
         */
        void onGestureEnd(ITouchEventWell iTouchEventWell, GestureType gestureType, Direction direction);
    }

    /**
     * Sets if the clipping is enabled (multi-touch events are also passed to
     * the clipping detector)
     *
     * @param enableClipping <code>true</code> to enable the clipping
     */
    public static void setClippingEnabled(boolean enableClipping)
    {
        // Static, so it applies to every instance; onTouchEvent reads it only for multi-pointer
        // events.
        clippingEnabled = enableClipping;
    }

    /**
     * Tells if the clipping is enable
     *
     * @return <code>true</code> if it's enable
     */
    public static boolean isClippingEnabled()
    {

        return clippingEnabled;
    }

    /**
     * One layout per Context, created by getInstance; the map holds both the Context and the
     * layout until unregisterContext removes them.
     */
    private static final Map<Context, EventWellLayout> instances = new HashMap<Context, EventWellLayout>();

    private static boolean clippingEnabled = false;

    /**
     * Set from the sign of the last horizontal scroll distance in tryScrollHorizontal, passed to
     * endGesture by endScroll and reset to None there.
     */
    private Direction horizontalDirection = Direction.None;
    private Direction verticalDirection = Direction.None;

    /**
     * Cleared by onClippingGesture; while false, onTouchEvent only ends the scroll and returns
     * false.
     */
    private boolean eventsEnabled = true;
    /**
     * One-shot flag: the next onInterceptTouchEvent returns true and clears it.
     */
    protected boolean interceptSuppressed = false;
    /**
     * Set when a pinch ends; while true, SingleTapUp, SingleTapUpConfirmed and onScroll dispatch
     * are skipped. onTouchEvent clears it only after the gesture detector has processed a
     * single-pointer event, so that event is itself still ignored.
     */
    private boolean ignoreTaps = false;

    /**
     * Scratch point reused by each findWellAt call.
     */
    private Constants.Point2 touchPoint = new Constants.Point2();
    /**
     * Reused and returned by every toLocalPoint call, so each caller gets the same object.
     */
    private Constants.Point2 screenPoint = new Constants.Point2();
    private int[] locationOnScreen = new int[2];

    /**
     * List order is priority: earlier wells are offered gestures first. The copy-on-write list
     * lets a well add or remove wells during dispatch without breaking the loop in progress.
     */
    private CopyOnWriteArrayList<ITouchEventWell> wells = new CopyOnWriteArrayList<ITouchEventWell>();

    private CopyOnWriteArrayList<EventWellLayoutListener> listeners = new CopyOnWriteArrayList<EventWellLayoutListener>();

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private ClippingGestureDetector clippingDetector;
    /**
     * Set in onScaleBegin or onScale and cleared in onScaleEnd; null means no well is receiving
     * the pinch.
     */
    private ITouchEventWell scaleTarget = null;
    /**
     * Chosen by the first scroll of a touch and cleared on ACTION_UP; after scrollHorizontalFirst
     * or scrollVerticalFirst both targets hold the same well.
     */
    private ITouchEventWell horizontalTarget = null;
    private ITouchEventWell verticalTarget = null;

    /**
     * Saved before each re-pick so onScroll can tell whether the re-pick moved the scroll to
     * different wells.
     */
    private ITouchEventWell previousHorizontalTarget = null;
    private ITouchEventWell previousVerticalTarget = null;

    /**
     * When true, the next onScroll selects targets. It is set at construction, by endScroll, and
     * when a target replies DispatchNotHandled.
     */
    private boolean firstScroll;
    private boolean positionFromScreen;
    private ScrollAxis scrollAxis;
    /**
     * Set together with firstScroll on a DispatchNotHandled reply. After the re-pick it stays set
     * only if the targets are unchanged and the horizontal one is a
     * LayoutContainerEventWellListener, so the re-pick repeats on the next scroll.
     */
    private boolean panPending;

    /**
     * Last event passed to onDoubleTapEvent; onDown compares against it by identity.
     */
    private MotionEvent lastDoubleTapEvent = null;

    public EventWellLayout(Context context)
    {
        super(context);
        this.scaleDetector = new ScaleGestureDetector(getContext(), this);
        this.clippingDetector = new ClippingGestureDetector(getContext(), this, this);
        this.gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);

        // Makes the first onScroll of the first touch select targets.
        firstScroll = true;

        this.positionFromScreen = false;
        init();
    }

    /**
     * Tries the horizontal axis, then the vertical one. The well that accepts becomes the target
     * of both axes and fixes scrollAxis. Example: distX 12, distY 3; if a well accepts
     * ScrollHorizontal, verticalTarget is set to it, so both deltas go to that one well. If
     * neither axis is accepted, both targets stay null and scrollAxis keeps its old value.
     */
    private boolean scrollHorizontalFirst(Constants.Point2 screenPosition, float distX, float distY)
    {
        boolean handled = tryScrollHorizontal(distX, screenPosition);
        if (!handled)
        {
            handled = tryScrollVertical(distY, screenPosition);
            if (handled)
            {
                this.scrollAxis = ScrollAxis.Vertical;
                horizontalTarget = verticalTarget;

            }
        }
        else
        {
            this.scrollAxis = ScrollAxis.Horizontal;
            verticalTarget = horizontalTarget;
        }
        return handled;
    }

    /**
     * Mirror of scrollHorizontalFirst with the vertical axis tried first; the accepting well again
     * becomes the target of both axes.
     */
    private boolean scrollVerticalFirst(Constants.Point2 screenPosition, float distX, float distY)
    {
        boolean handled = tryScrollVertical(distY, screenPosition);
        if (!handled)
        {
            handled = tryScrollHorizontal(distX, screenPosition);
            if (handled)
            {
                this.scrollAxis = ScrollAxis.Horizontal;
                verticalTarget = horizontalTarget;
            }
        }
        else
        {
            this.scrollAxis = ScrollAxis.Vertical;
            horizontalTarget = verticalTarget;
        }
        return handled;
    }

    /**
     * Lazily creates the layout for a Context; the same Context gets the same layout back until
     * unregisterContext is called.
     */
    public static EventWellLayout getInstance(Context context)
    {
        EventWellLayout eventWellLayout = instances.get(context);
        if (eventWellLayout == null)
        {
            eventWellLayout = new EventWellLayout(context);
            instances.put(context, eventWellLayout);
        }
        return eventWellLayout;
    }

    /**
     * Adds a ITouchEventWell to the EventWellLayout
     */
    public void addWell(ITouchEventWell well)
    {
        // Null is ignored; the well goes last, so it is offered gestures after every existing
        // well.
        if (well != null)
        {
            this.wells.add(well);
        }
    }

    /**
     * Returns -1 for a well that is not in the list, and 0 for null, which is the same value as
     * the index of the first well.
     */
    public int indexOfWell(ITouchEventWell well)
    {
        if (well != null)
        {
            return this.wells.indexOf(well);
        }
        return 0;
    }

    /**
     * Removing and then inserting at the same index keeps the replacement in the old well's
     * priority slot; if oldWell is absent nothing changes.
     */
    public void replaceWell(ITouchEventWell oldWell, ITouchEventWell newWell)
    {
        int index = this.wells.indexOf(oldWell);
        if (index != -1)
        {
            this.wells.remove(oldWell);
            this.wells.add(index, newWell);
        }
    }

    /**
     * Adds a ITouchEventWell at an index (piling order)
     */
    public void addWellAt(int index, ITouchEventWell well)
    {
        // index must be between 0 and the list size, or the list throws IndexOutOfBoundsException.
        if (well != null)
        {
            this.wells.add(index, well);
        }
    }

    /**
     * Add a ITouchEventWell to the first index of the list
     */
    public void addWellFirst(ITouchEventWell well)
    {
        if (well != null)
        {
            // Index 0 is offered every gesture before all other wells.
            this.wells.add(0, well);
        }
    }

    public void removeWell(ITouchEventWell well)
    {
        // Does not touch the current targets, so a removed well can still receive the rest of a
        // gesture already in progress.
        this.wells.remove(well);
    }

    public boolean containsWell(ITouchEventWell well)
    {
        return wells.contains(well);
    }

    public void addListener(EventWellLayoutListener listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(EventWellLayoutListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Also called by onClippingGesture; events stay off until enableEvents.
     */
    public void disableEvents()
    {
        eventsEnabled = false;
    }

    public void enableEvents()
    {
        eventsEnabled = true;
    }

    @Override
    public boolean onDown(final MotionEvent event)
    {
        // For the second press of a double tap, GestureDetector passes the same event object to
        // onDoubleTapEvent before onDown, so that press is not dispatched as OnDown; the stored
        // reference is cleared instead.
        if (lastDoubleTapEvent != event)
        {
            Constants.Point2 localPoint = toLocalPoint((int) event.getX(), (int) event.getY());
            boolean handled = false;
            for (ITouchEventWell well : wells)
            {
                // OnDown does not stop at the first well that accepts: once one has accepted, only
                // LayoutContainerEventWellListener wells are still offered it. handled is
                // overwritten by each call, so with wells [A accepts, B plain, C container
                // refuses, D plain] the wells A, C and D are called and B is skipped.
                if (well != null && (!handled || well instanceof LayoutContainerEventWellListener))
                {
                    ITouchEventWell.GestureType gestureType = GestureType.OnDown;
                    ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                    handled = well.handleGesture(gestureType, direction, localPoint);
                    if (handled)
                    {
                        notifyGesture(well, gestureType, direction, localPoint);
                    }
                }
            }
        }
        else
        {
            lastDoubleTapEvent = null;
        }
        // Returning true makes the detector report the down as handled, so onTouchEvent returns
        // true and the view keeps receiving the moves and the up of this touch.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        boolean handled = false;
        if (!ignoreTaps)
        {
            // The first well that accepts the tap takes it; later wells are not offered it.
            Constants.Point2 localPoint = toLocalPoint((int) event.getX(),
                    (int) event.getY());
            for (ITouchEventWell well : wells)
            {
                if (well != null)
                {
                    ITouchEventWell.GestureType type = GestureType.SingleTapUp;
                    ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                    handled = well.handleGesture(type, direction, localPoint);
                    if (handled)
                    {
                        notifyGesture(well, type, direction, localPoint);
                        break;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent event0, MotionEvent event1, float distX, float distY)
    {
        if (!ignoreTaps)
        {
            // Uses the current event's position, not the position where the touch started.
            Constants.Point2 screenPosition = toLocalPoint(event1.getX(), event1.getY());

            boolean handled = false;
            // Targets are chosen on the first scroll of a touch and again whenever a pan re-pick
            // is pending.
            if (firstScroll || panPending)
            {
                previousHorizontalTarget = horizontalTarget;
                previousVerticalTarget = verticalTarget;
                horizontalTarget = null;
                verticalTarget = null;
                // The larger absolute delta picks the axis tried first, and a tie goes vertical
                // first. Example: distX -8, distY 3 gives 8 > 3, so horizontal is tried first.
                if (Math.abs(distX) > Math.abs(distY))
                {
                    handled = scrollHorizontalFirst(screenPosition, distX, distY);
                }
                else
                {
                    handled = scrollVerticalFirst(screenPosition, distX, distY);
                }
                // A re-pick that lands on different wells ends pan mode.
                if (!firstScroll && (previousHorizontalTarget != horizontalTarget
                        || previousVerticalTarget != verticalTarget))
                {
                    panPending = false;
                }
                // Pan mode continues only while the horizontal target is a layout container
                // listener.
                if (panPending && !(horizontalTarget instanceof LayoutContainerEventWellListener))
                {
                    panPending = false;
                }
                firstScroll = false;
            }

            // Each axis delta goes to its target on every call, including the call that picked it.
            // When both targets are the same well, that well gets both scrollHorizontal and
            // scrollVertical.
            if (horizontalTarget != null)
            {
                ITouchEventWell.HandleResult handleResult = horizontalTarget.scrollHorizontal(event1, distX);
                // DispatchNotHandled on the primary axis, or in Pan, forces target selection on
                // the next scroll, so the gesture can pass to another well mid-drag.
                if (handleResult == ITouchEventWell.HandleResult.DispatchNotHandled
                        && (this.scrollAxis == ScrollAxis.Horizontal || this.scrollAxis == ScrollAxis.Pan))
                {
                    firstScroll = true;
                    panPending = true;
                }
            }
            if (verticalTarget != null)
            {
                ITouchEventWell.HandleResult handleResult = verticalTarget.scrollVertical(event1, distY);
                if (handleResult == ITouchEventWell.HandleResult.DispatchNotHandled
                        && (this.scrollAxis == ScrollAxis.Vertical || this.scrollAxis == ScrollAxis.Pan))
                {
                    firstScroll = true;
                    panPending = true;
                }
            }
            // handled is set only when targets are picked, so later calls return false even when a
            // target consumed the scroll.
            return handled;
        }
        return true;
    }

    /**
     * Runs on every final ACTION_UP and on each event while events are disabled. When both targets
     * are the same well, it receives both ScrollHorizontal and ScrollVertical ends. The targets
     * are left set because endTouch still needs them; onTouchEvent clears them afterwards.
     */
    public void endScroll()
    {
        firstScroll = true;

        if (horizontalTarget != null)
        {
            ITouchEventWell.GestureType gestureType = GestureType.ScrollHorizontal;
            horizontalTarget.endGesture(gestureType, this.horizontalDirection);
            notifyGestureEnd(horizontalTarget, gestureType, horizontalDirection);
        }
        if (verticalTarget != null)
        {
            ITouchEventWell.GestureType gestureType = GestureType.ScrollVertical;
            verticalTarget.endGesture(gestureType, this.verticalDirection);
            notifyGestureEnd(verticalTarget, gestureType, verticalDirection);
        }
        horizontalDirection = verticalDirection = ITouchEventWell.Direction.None;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
        // The first well that accepts the long press takes it.
        Constants.Point2 localPoint = toLocalPoint(event.getX(), event.getY());
        for (ITouchEventWell well : wells)
        {
            if (well != null)
            {
                ITouchEventWell.GestureType gestureType = GestureType.LongPress;
                ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                boolean handled = well.handleGesture(gestureType, direction, localPoint);
                if (handled)
                {
                    notifyGesture(well, gestureType, direction, localPoint);
                    break;
                }

            }
        }
    }

    @Override
    public boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY)
    {
        boolean result = false;
        // A fling is forwarded only when one well holds both axes, and true is returned whatever
        // onFling2 returns. It runs inside the detector's handling of ACTION_UP, before
        // onTouchEvent clears the targets, so they still hold the scroll's well.
        if (horizontalTarget == verticalTarget && horizontalTarget != null)
        {
            horizontalTarget.onFling2(event0, event1, velocityX, velocityY);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        boolean handled = false;
        if (!ignoreTaps)
        {
            Rect r = new Rect();
            // The cast requires the layout to have been created with an Activity context; any
            // other Context throws ClassCastException.
            Window window = ((Activity) getContext()).getWindow();
            // Grab rect of window
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            View content = window.findViewById(android.R.id.content);

            // Get the difference between top of window and the top of the
            // content area.
            int dy = content.getTop() - r.top;
            // Only confirmed single taps get this offset. Example: content top 72 and visible
            // frame top 24 give dy 48, so a tap at y 300 is offered to the wells as y 252.
            int dx = content.getLeft() - r.left;

            Constants.Point2 localPoint = toLocalPoint(event.getX() - dx, event.getY() - dy);
            // The first well that accepts the confirmed tap takes it.
            for (ITouchEventWell well : wells)
            {
                if (well != null)
                {
                    ITouchEventWell.GestureType type = GestureType.SingleTapUpConfirmed;
                    ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                    handled = well.handleGesture(type, direction, localPoint);
                    if (handled)
                    {
                        notifyGesture(well, type, direction, localPoint);
                        break;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent event)
    {
        // The first well that accepts the double tap takes it.
        Constants.Point2 localPoint = toLocalPoint(event.getX(), event.getY());
        boolean handled = false;
        for (ITouchEventWell well : wells)
        {
            if (well != null)
            {
                GestureType gestureType = GestureType.DoubleTap;
                ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                handled = well.handleGesture(gestureType, direction, localPoint);
                if (handled)
                {
                    notifyGesture(well, gestureType, direction, localPoint);
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent event)
    {
        // Records each event of the double-tap sequence for onDown's identity check; returning
        // false leaves the events unconsumed.
        setLastDoubleTapEvent(event);
        return false;
    }

    private void setLastDoubleTapEvent(final MotionEvent event)
    {
        lastDoubleTapEvent = event;

    }

    /**
     * Returns the shared screenPoint. With positionFromScreen set, the view's on-screen origin is
     * added: a view at (0, 80) and a touch at (10, 20) give (10, 100). Otherwise the coordinates
     * pass through unchanged.
     */
    public Constants.Point2 toLocalPoint(float x, float y)
    {
        screenPoint.x = x;
        screenPoint.y = y;
        if (positionFromScreen)
        {
            getLocationOnScreen(locationOnScreen);
            screenPoint.x += locationOnScreen[0];
            screenPoint.y += locationOnScreen[1];
        }
        return screenPoint;
    }

    /**
     * GestureDetector reports distance as the previous position minus the current one, so a finger
     * moving right gives dx < 0 and the direction Right; dx 0 leaves None.
     */
    public boolean tryScrollHorizontal(final float dx, Constants.Point2 localPoint)
    {
        horizontalDirection = ITouchEventWell.Direction.None;
        if (dx < 0)
        {
            horizontalDirection = Direction.Right;
        }
        else if (dx > 0)
        {
            horizontalDirection = Direction.Left;
        }
        horizontalTarget = null;
        boolean handled = false;
        // A pager well that already holds the vertical axis also takes the horizontal one. handled
        // is true even if its handleGesture refuses; only the listener notification depends on
        // that reply.
        if (verticalTarget != null && verticalTarget instanceof PagerLayoutEventWell)
        {
            horizontalTarget = verticalTarget;

            GestureType gestureType = GestureType.ScrollHorizontal;
            if (horizontalTarget.handleGesture(gestureType, horizontalDirection, localPoint))
            {
                notifyGesture(horizontalTarget, gestureType, horizontalDirection, localPoint);
            }
            handled = true;
        }
        // Otherwise the first well that accepts ScrollHorizontal becomes the target, and handled
        // stays false if no well accepts.
        if (horizontalTarget == null)
        {
            for (ITouchEventWell well : wells)
            {
                if (well != null)
                {
                    GestureType gestureType = GestureType.ScrollHorizontal;
                    handled = well.handleGesture(gestureType, horizontalDirection, localPoint);
                    if (handled)
                    {
                        horizontalTarget = well;
                        notifyGesture(horizontalTarget, gestureType, horizontalDirection, localPoint);
                        break;
                    }
                }
            }
        }
        return handled;
    }

    public boolean tryScrollVertical(float dy, Constants.Point2 localPoint)
    {
        // Same sign rule as the horizontal axis: a finger moving down gives dy < 0 and the
        // direction Bottom.
        verticalDirection = ITouchEventWell.Direction.None;
        if (dy < 0)
        {
            verticalDirection = Direction.Bottom;
        }
        else if (dy > 0)
        {
            verticalDirection = Direction.Top;
        }
        verticalTarget = null;
        boolean handled = false;

        if (horizontalTarget != null && horizontalTarget instanceof PagerLayoutEventWell)
        {
            verticalTarget = horizontalTarget;
            GestureType gestureType = GestureType.ScrollVertical;
            if (verticalTarget.handleGesture(gestureType, verticalDirection, localPoint))
            {
                notifyGesture(verticalTarget, gestureType, verticalDirection, localPoint);
            }
            handled = true;
        }
        if (horizontalTarget != null && horizontalTarget instanceof LayoutContainerEventWellListener &&
                // navigation event wells need special treatment
                !(horizontalTarget instanceof NavigationEventListener))
        {

            // A container well that is not a navigation well takes the vertical axis too, but only
            // at a scale of exactly 1.0. At any other scale the list search below picks the
            // vertical target.
            if (((LayoutContainerEventWellListener) horizontalTarget).getLayoutContainer().getScale() == 1.0)
            {
                verticalTarget = horizontalTarget;
                GestureType gestureType = GestureType.ScrollVertical;
                if (verticalTarget.handleGesture(gestureType, verticalDirection, localPoint))
                {
                    notifyGesture(verticalTarget, gestureType, verticalDirection, localPoint);
                }
                handled = true;
            }
        }
        // Reached when neither shortcut applied; the first well that accepts ScrollVertical wins.
        if (verticalTarget == null)
        {
            for (ITouchEventWell well : wells)
            {
                if (well != null)
                {
                    GestureType gestureType = GestureType.ScrollVertical;
                    handled = well.handleGesture(gestureType, verticalDirection, localPoint);
                    if (handled)
                    {
                        verticalTarget = well;
                        notifyGesture(verticalTarget, gestureType, verticalDirection, localPoint);
                        break;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void onClippingGesture(final Rect rect)
    {
        // Sends the clipped rectangle to every RectListener registered with
        // DispatchListenersManager, then turns events off until enableEvents is called.
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<RectListener>(
                RectListener.class)
        {

            @Override
            public void dispatch(RectListener listener)
            {
                listener.onRectChanged(rect);
            }
        });

        disableEvents();
    }

    public boolean dispatchBelowListener(LayoutElementEventWellListener<?> event, MotionEvent motionEvent)
    {
        // Adds the element's on-screen origin to the element-relative touch coordinates;
        // toLocalPoint may then add this layout's origin as well.
        event.getLayoutElement().getLocationOnScreen(locationOnScreen);
        Constants.Point2 localPoint = toLocalPoint(locationOnScreen[0] + (int) motionEvent.getX(),
                locationOnScreen[1] + (int) motionEvent.getY());
        boolean found = false;
        boolean handled = false;
        // Only wells after the given one in list order are hit-tested, and none of them receives a
        // gesture. The method returns false when the given well is not in the list or no later
        // well contains the point.
        for (int i = 0; i < wells.size(); i++)
        {
            ITouchEventWell touchEventWell = wells.get(i);
            if (touchEventWell != null && event == touchEventWell)
            {
                found = true;
            }
            else if (found)
            {
                handled = touchEventWell.containsPoint(localPoint);
                if (handled)
                {
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        if (eventsEnabled)
        {
            try
            {

                // Two or more pointers go to the scale detector, and to the clipping detector when
                // it is enabled; a single pointer goes to the gesture detector.
                if (event.getPointerCount() > 1)
                {
                    handled = this.scaleDetector.onTouchEvent(event);
                    if (clippingEnabled)
                    {
                        handled |= this.clippingDetector.onTouchEvent(event);
                    }
                }
                else if (event.getPointerCount() == 1)
                {
                    handled = this.gestureDetector.onTouchEvent(event);
                    if (ignoreTaps)
                    {
                        ignoreTaps = false;
                    }
                }
                // On the last finger's up: end the scroll, send TouchUp, then clear the targets.
                // endTouch needs the targets, so the clearing must come last.
                if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP)
                {
                    endScroll();
                    endTouch(toLocalPoint(event.getX(), event.getY()));
                    horizontalTarget = null;
                    verticalTarget = null;
                }
            }
            catch (Exception e)
            {
                // Exceptions thrown by wells or detectors are logged and swallowed; the event is
                // not retried, and handled keeps any value set before the throw.
                Log.e("EventWellLayout", e.toString());
                e.printStackTrace();
            }
        }
        else
        {
            // With events disabled, the ignoreTaps flag is still cleared and any scroll targets
            // are still ended, but no gesture is dispatched.
            if (ignoreTaps)
            {
                ignoreTaps = false;
            }
            endScroll();
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Consumes the one-shot flag; returning true makes the parent ViewGroup send this layout
        // the rest of the stream instead of its children.
        if (interceptSuppressed)
        {
            interceptSuppressed = false;
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        boolean handled = false;
        if (scaleTarget != null)
        {
            ITouchEventWell.HandleResult handleResult = scaleTarget.onScale2(detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());
            // DispatchNotHandled hands the pinch to the next well after the current target that
            // accepts Scale at the focus point; that well gets the same factor in this call. If no
            // well accepts, scaleTarget becomes null and onScale returns false for the rest of the
            // pinch.
            if (handleResult == ITouchEventWell.HandleResult.DispatchNotHandled)
            {
                scaleTarget = findNextScaleTarget(detector, scaleTarget);
                handleResult = ITouchEventWell.HandleResult.NotHandled;
                if (scaleTarget != null)
                {
                    handleResult = scaleTarget.onScale2(detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
                }
            }
            // Returning false makes ScaleGestureDetector keep accumulating, so the next factor
            // covers the movement that went unhandled.
            handled = handleResult != ITouchEventWell.HandleResult.NotHandled;
        }
        return handled;
    }

    /**
     * Searches only wells after scaleTarget in list order, and returns null if scaleTarget is not
     * in the list.
     */
    public ITouchEventWell findNextScaleTarget(ScaleGestureDetector detector, ITouchEventWell scaleTarget)
    {
        Constants.Point2 localPoint = toLocalPoint(detector.getFocusX(), detector.getFocusY());
        boolean found = false;
        for (ITouchEventWell well : wells)
        {
            if (!found)
            {
                if (scaleTarget == well)
                {
                    found = true;
                }
            }
            else
            {
                GestureType type = GestureType.Scale;
                ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                boolean handled = well.handleGesture(type, direction, localPoint);
                if (handled)
                {
                    notifyGesture(well, type, direction, localPoint);
                    return well;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        Constants.Point2 localPoint = toLocalPoint(detector.getFocusX(), detector.getFocusY());

        // The first well that accepts Scale at the focus becomes the target; true is returned even
        // when no well accepts, so the pinch continues with no target.
        for (ITouchEventWell well : wells)
        {
            GestureType type = GestureType.Scale;
            ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
            boolean handled = well.handleGesture(type, direction, localPoint);
            if (handled)
            {
                notifyGesture(well, type, direction, localPoint);
                scaleTarget = well;
                break;
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        // Ends the gesture on the target and notifies listeners, then clears the target for the
        // next pinch.
        if (scaleTarget != null)
        {
            GestureType gestureType = GestureType.Scale;
            scaleTarget.endGesture(gestureType, Direction.None);
            notifyGestureEnd(scaleTarget, gestureType, Direction.None);
        }

        scaleTarget = null;
        // The gesture detector saw only the pinch's first touch: a cancel drops the tap it would
        // confirm once the fingers lift. Scrolls stay ignored until the next single-pointer event.
        gestureDetector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        ignoreTaps = true;
    }

    public void endTouch(Constants.Point2 localPoint)
    {
        // TouchUp goes first to the horizontal target, or to the vertical one when no horizontal
        // target is set. When called from onTouchEvent, endScroll has already reset the
        // directions, so the direction passed here is None.
        if (horizontalTarget != null)
        {
            GestureType gestureType = GestureType.TouchUp;
            boolean handled = horizontalTarget.handleGesture(gestureType, horizontalDirection, localPoint);
            if (handled)
            {
                notifyGesture(horizontalTarget, gestureType, horizontalDirection, localPoint);
            }
        }
        else if (verticalTarget != null)
        {
            GestureType gestureType = GestureType.TouchUp;
            boolean handled = verticalTarget.handleGesture(gestureType, verticalDirection, localPoint);
            if (handled)
            {
                notifyGesture(verticalTarget, gestureType, verticalDirection, localPoint);
            }
        }
        for (ITouchEventWell well : wells)
        {
            // The scroll targets are skipped so they never get TouchUp twice; among the other
            // wells, the first that accepts takes it.
            if (well != null && well != horizontalTarget && well != verticalTarget)
            {
                GestureType gestureType = GestureType.TouchUp;
                ITouchEventWell.Direction direction = ITouchEventWell.Direction.None;
                boolean handled = well.handleGesture(gestureType, direction, localPoint);
                if (handled)
                {
                    notifyGesture(well, gestureType, direction, localPoint);
                    break;
                }
            }
        }
    }

    public void notifyGestureEnd(ITouchEventWell target, GestureType gestureType, ITouchEventWell.Direction direction)
    {
        // Listeners are called in registration order; the copy-on-write list lets a listener
        // remove itself during the call.
        for (EventWellLayoutListener eventWellLayoutListener : listeners)
        {
            eventWellLayoutListener.onGestureEnd(target, gestureType, direction);
        }
    }

    public void notifyGesture(ITouchEventWell target, GestureType gestureType, ITouchEventWell.Direction direction,
                              Constants.Point2 localPoint)
    {
        for (EventWellLayoutListener eventWellLayoutListener : listeners)
        {
            eventWellLayoutListener.onGesture(target, gestureType, direction, localPoint);
        }
    }

    /**
     * Finds the first "ITouchEventWell" containing the passed point (in screen
     * coordinates)
     *
     * @return the well found or null
     */
    public ITouchEventWell findWellAt(final float x, final float y)
    {
        // Coordinates are used as given, without toLocalPoint; the first well in priority order
        // that contains the point is returned.
        touchPoint.x = x;
        touchPoint.y = y;
        for (ITouchEventWell well : wells)
        {
            if (well.containsPoint(touchPoint))
            {
                return well;
            }
        }
        return null;
    }

    public void setPositionFromScreen(boolean positionFromScreen)
    {
        this.positionFromScreen = positionFromScreen;
    }

    public void setViewToReceiveEventsInOrder(List<ITouchEventWell> wells)
    {
        // The passed list is copied, so later changes to it do not affect dispatch; the current
        // targets are left as they are.
        this.wells = new CopyOnWriteArrayList<ITouchEventWell>(wells);
    }

    public void suppressNextIntercept()
    {
        interceptSuppressed = true;
    }

    public void unregisterContext()
    {
        // Removes the Context's entry from the static map, so the next getInstance for that
        // Context builds a new layout.
        instances.remove(getContext());
    }

    private void init()
    {
        // Transparent, so the layout does not hide views drawn beneath it.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
