/*
 * Turns confirmed single taps into reader bar toggles. A tap made outside loading and animation
 * and accepted by the optional TapFilter is offered to the gesture listener as a synthetic
 * ACTION_UP event. If the listener does not consume it, the ReaderBarsController is asked to
 * toggle. The touch-down and gesture callbacks are empty.
 */
package app.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderBarsController;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

public class SingleTapGestureHandler extends BaseGestureHandler
{
    private ReaderBarsController readerController;

    private ReaderActivity activity;
    private int pageGroup;
    private TapFilter filter;

    public SingleTapGestureHandler(final ReaderActivity activity,
                                   ReaderBarsController readerController, GestureDetector.OnGestureListener listener,
                                   BaseGestureHandler.TapFilter filter)
    {
        super(listener);
        this.activity = activity;
        this.readerController = readerController;
        pageGroup = activity.getDocument().getReadingConfig().getMode();
        this.filter = filter;
    }

    @Override
    public void onTouchDown(final LayoutContainer container, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction)
    {

    }

    @Override
    public void onTouchUp(final LayoutContainer container, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction, Constants.Point2 point)
    {
        try {
            // Only SingleTapUpConfirmed counts, and not while the container's navigation manager
            // is loading or its animations are running; such taps are dropped without hiding the
            // stack bar.
            if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed) && !container.getNavigationManager().isLoading() && !container.getAnimationsManager().isAnimating()) {
                container.invalidate();

                boolean ok = false;
                // A null filter accepts the tap anywhere.
                if(filter != null)
                {
                    ok = filter.shouldHandle(container, point);
                }
                else
                {
                    ok = true;
                }

                // The tap is in the region requested
                if(ok)
                {
                    boolean handled = false;
                    if(gestureListener != null)
                    {
                        handled = gestureListener.onSingleTapUp(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
                    }
                    // With no listener, handled stays false and the bars toggle.
                    if(!handled)
                    {
                        readerController.requestToggle();
                    }
                }

                // The stack bar is hidden for every qualifying tap, whether or not the filter
                // accepted it.
                activity.hideStackBar();
            }
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed, so a failure in any earlier step skips the
            // remaining ones without reaching the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureEnd(ITouchEventWell eventWell, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction)
    {

    }

    @Override
    public void onGesture(final ITouchEventWell eventWell, final ITouchEventWell.GestureType type, final ITouchEventWell.Direction direction, Constants.Point2 first)
    {

    }
}
