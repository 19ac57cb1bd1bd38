/*
 * Drives a Glasspane overlay from reader touch events. A confirmed single tap, made outside
 * loading and animation and accepted by the optional TapFilter, goes first to the gesture
 * listener; if the listener does not consume it, the glasspane visibility toggles. Scroll and
 * scale gestures select the active group on touch down, and during the gesture they refresh the
 * group 12 bars and clear the desired group. Each touch and gesture handler prints and swallows
 * exceptions, so they do not propagate to the caller.
 */
package app.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.BarEntry;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.ArrayList;
import java.util.List;

public class GlasspaneGestureHandler extends BaseGestureHandler
{
    private ReaderActivity activity;
    private Glasspane glasspane;
    private int pageGroup;
    private BaseGestureHandler.TapFilter filter;

    public GlasspaneGestureHandler(final ReaderActivity activity,
                                   Glasspane glasspane, GestureDetector.OnGestureListener listener,
                                   BaseGestureHandler.TapFilter filter)
    {
        super(listener);
        this.activity = activity;
        this.glasspane = glasspane;
        pageGroup = activity.getDocument().getReadingConfig().getMode();
        this.filter = filter;
    }

    @Override
    public void onGlassPaneChanged(final BarEntry entry)
    {
        // An entry with a current id is enabled according to the document's bar setting and passed
        // on for group 12. Otherwise the group 12 bars are refreshed and a blank BarEntry is sent
        // with the first flag false.
        if (entry != null && entry.getCurrentId() != null ) {
            entry.setEnabled(activity.getDocument().isBarEnabled());
            glasspane.onEventFlags(12, true, true, entry);
        }
        else {
            List<Integer> layers = new ArrayList<>();
            layers.add( 12 );
            glasspane.refreshBarsForGroups( layers );
            glasspane.onEventFlags( 12, false, true, new BarEntry() );
        }
    }

    @Override
    public void onTouchDown(final LayoutContainer container, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction)
    {
        try {
            // With no glasspane or no listener there is nothing to update, so the touch is
            // ignored.
            if (glasspane == null || gestureListener == null) {
                return;
            }

            // Only scale and scroll gestures that the container has not already handled switch the
            // active group; taps fall through.
            if (!container.isTouchHandled() && (gestureType.equals(ITouchEventWell.GestureType.Scale) || gestureType.equals(ITouchEventWell.GestureType.ScrollHorizontal) || gestureType.equals(ITouchEventWell.GestureType.ScrollVertical))) {
                glasspane.selectActiveGroup();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchUp(final LayoutContainer container, final ITouchEventWell.GestureType gestureType, final ITouchEventWell.Direction direction, Constants.Point2 point)
    {
        try {
            // Taps arriving while the container is loading or animating are ignored entirely,
            // including the reset below.
            if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed) && !container.getNavigationManager().isLoading() && !container.getAnimationsManager().isAnimating()) {
                container.invalidate();

                boolean ok = false;
                // A null filter accepts every position.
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
                    // handled stays false when there is no listener, so the glasspane toggles in
                    // that case too.
                    if(!handled)
                    {
                        glasspane.toggleVisibility();
                    }
                }

                // Runs for every qualifying tap, even one the filter rejected.
                glasspane.dispatchReset();
            }
        }
        catch (Exception e) {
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
        try {
            // Example: a ScrollHorizontal on a PagerLayoutEventWell refreshes group 12 and sets
            // the desired group to -1, while the same scroll on another event well changes nothing
            // here.
            if (eventWell instanceof PagerLayoutEventWell) {
                if (type == ITouchEventWell.GestureType.ScrollHorizontal) {
                    List<Integer> layers = new ArrayList<>();
                    layers.add( 12 );
                    glasspane.refreshBarsForGroups( layers );
                    glasspane.setDesiredGroup(-1);
                }
            }

            // For Scale the refresh is limited to pager event wells, but the desired group is
            // reset to -1 on every event well.
            if (type == ITouchEventWell.GestureType.Scale) {
                if (eventWell instanceof PagerLayoutEventWell) {
                    List<Integer> layers = new ArrayList<>();
                    layers.add( 12 );
                    glasspane.refreshBarsForGroups( layers );
                }

                glasspane.setDesiredGroup(-1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
