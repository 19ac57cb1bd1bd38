package pager.touch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.SafeHandler;

/**
 * Custom {@link PagerLayoutEventWell} responsible for delegating request to an other {@link PagerLayoutEventWell}
 */
public abstract class DelegatingEventWell extends PagerLayoutEventWell {

    public static enum ElasticMode {
        NONE,
        ELLASTIC,
        ELLASTICONCE
    }

    /**
     * Every query and gesture this class does not handle itself goes to this wrapped well, which
     * owns the actual page behaviour.
     */
    private PagerLayoutEventWell wrappedEventWell;
    protected ITouchEventWell.Direction lastTouchType = ITouchEventWell.Direction.None;
    /**
     * Handler for touch timing, created once per instance when the object is built.
     */
    protected Handler touchHandler = SafeHandler.getInstance().createHandler();
    protected boolean elastic;
    /**
     * -1 means no elastic timing in progress; markTouchStart sets it to the current
     * elapsedRealtime.
     */
    protected long touchStartTime = -1;

    /**
     * Shares the wrapped well's pager layout, so both wells drive the same view; elastic stays
     * false here.
     */
    public DelegatingEventWell(PagerLayoutEventWell wrpd) {
        super(wrpd.getPagerLayout());
        wrappedEventWell = wrpd;
    }

    public DelegatingEventWell(PagerLayoutEventWell wrpd, boolean elast) {
        super(wrpd.getPagerLayout());
        elastic = elast;
        wrappedEventWell = wrpd;
    }

    @Override
    public ITouchEventWell.HandleResult onScale2(float scale, float cx, float cy) {
        // Scaling is never handled here; it always goes straight to the wrapped well.
        return wrappedEventWell.onScale2(scale, cx, cy);
    }

    @Override
    public ViewGroup getContainerView() {
        return wrappedEventWell.getContainerView();
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        return wrappedEventWell.getNavigationMode();
    }

    @Override
    public boolean containsPoint(Constants.Point2 point) {
        return wrappedEventWell.containsPoint(point);
    }

    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // the motion events are not passed on to the wrapped event well
        return wrappedEventWell.onFling2(null, null, velocityX, velocityY);
    }

    @Override
    public ITouchEventWell.HandleResult scrollHorizontal(MotionEvent e2, float delta) {
        // The scrolling flags are inherited; whichever side owns the axis gets the whole scroll.
        ITouchEventWell.HandleResult handle = ITouchEventWell.HandleResult.NotHandled;
        // check if this is desired
        if (horizontalScrolling)
            // we can scroll: use the default behavior
            handle = super.scrollHorizontal(e2, delta);
        else
            // no horizontal scroll: let the wrapped event well handle it
            handle = wrappedEventWell.scrollHorizontal(e2, delta);

        return handle;
    }

    @Override
    public ITouchEventWell.HandleResult scrollVertical(MotionEvent e2, float delta) {
        ITouchEventWell.HandleResult handle = ITouchEventWell.HandleResult.NotHandled;
        // check if this is desired
        if (verticalScrolling)
            // we can scroll: use the default behavior
            handle = super.scrollVertical(e2, delta);
        else
            // no vertical scroll: let the wrapped event well handle it
            handle = wrappedEventWell.scrollVertical(e2, delta);

        return handle;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        // a scroll done by this event well ends here, anything else goes to the wrapped event well
        return horizontalScrolling && gestureType == ITouchEventWell.GestureType.ScrollHorizontal
                || verticalScrolling && gestureType == ITouchEventWell.GestureType.ScrollVertical ? super.endGesture(
                gestureType, direction) : wrappedEventWell.endGesture(gestureType, direction);
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction,
            Constants.Point2 viewPoint) {
        // first let the wrapped event well try
        boolean handled = wrappedEventWell.handleGesture(gestureType, direction, viewPoint);

        // A successful gesture in a new direction drops any pending elastic timer, so that timer
        // only covers one direction.
        if (handled && lastTouchType != direction) {
            lastTouchType = direction;
            touchStartTime = -1;
        }

        // if not we must see if we need to reflect it in the elastic behavoir
        if (!handled) {
            // Only gestures the wrapped well refused reach the elastic handling.
            handled = super.handleGesture(gestureType, direction, viewPoint);
            if (handled && elastic) {
                // give up the elastic block once it has lasted too long
                if (touchStartTime > 0) {
                    long diff = SystemClock.elapsedRealtime() - touchStartTime;
                    // Over 60000 ms the start mark counts as stale and is cleared; the gesture
                    // stays handled.
                    if (diff > 1000 * 60) {
                        touchStartTime = -1;
                    } else if (diff > 700) {
                        horizontalScrolling = false;
                        verticalScrolling = false;

                        touchStartTime = -1;
                        handled = false;
                    }
                }
            }
        }
        return handled;
    }

    protected void markTouchStart() {
        touchStartTime = SystemClock.elapsedRealtime();
    }
}
