/*
 * Adapts reader-engine gesture callbacks to an Android SimpleOnGestureListener. Only onGesture
 * does anything: for a recognized tap-type gesture it builds a MotionEvent at the gesture point
 * and calls a listener method. Every other container and event-well callback is empty, and the
 * listener's boolean results are ignored.
 */
package app.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ContainerTouchListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.BarEntry;
import com.ralvavan.dp.reader.model.Constants;

public class SimpleGestureAdapter implements ContainerTouchListener, EventWellLayout.EventWellLayoutListener {

    /**
     * Receives the synthesized events. It is not null-checked, so onGesture throws if the
     * constructor was given null.
     */
    private GestureDetector.SimpleOnGestureListener listener;

    public SimpleGestureAdapter(GestureDetector.SimpleOnGestureListener listener) {
        this.listener = listener;
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onGlassPaneChanged(BarEntry entry) {

    }


    @Override
    public void onTouchDown(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {

    }

    @Override
    public void onTouchUp(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 pt) {

    }

    @Override
    public void onGesture(ITouchEventWell eventWall, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 pt) {

        // Each branch builds a fresh event whose down time and event time are both the current
        // uptime, with the point's coordinates cast to float and meta state 0. Gesture types are
        // enum constants, so at most one branch runs per call.
        if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
            listener.onSingleTapConfirmed(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) pt.x, (float) pt.y, 0));
        }
        if(gestureType.equals(ITouchEventWell.GestureType.SingleTapUp)) {
            listener.onSingleTapUp(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) pt.x, (float) pt.y, 0));
        }
        if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap)) {
            listener.onDoubleTap(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) pt.x, (float) pt.y, 0));
        }
        if(gestureType.equals(ITouchEventWell.GestureType.LongPress)){
            listener.onDoubleTap(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN,(float) pt.x,(float) pt.y,0));
        }

    }

    @Override
    public void onGestureEnd(ITouchEventWell eventWall, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {

    }
}
