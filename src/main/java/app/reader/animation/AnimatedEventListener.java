/*
 * Translates reader engine gestures into touches on an AnimatedLayoutElementView, whose
 * description's direction decides which scroll axis steps the frames. Scroll callbacks are
 * forwarded only along the matching axis, flings are always forwarded, and pinch scaling is
 * refused. handleGesture acts only after the superclass accepts the gesture: a confirmed single
 * tap plays one loop and runs the element's click actions, and scroll or down gestures become a
 * synthetic ACTION_DOWN at the gesture point. endGesture and acceptsGesture always return false.
 */
package app.reader.animation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell.HandleResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType;

import java.util.List;

public class AnimatedEventListener extends LayoutElementEventWellListener<AnimatedLayoutElementView> {

    public AnimatedEventListener(AnimatedLayoutElementView object) {
        super(object);
    }

    @Override
    public HandleResult onScale2(float factor, float centerX, float centerY) {
        return HandleResult.NotHandled;
    }

    // direction 0 scrolls horizontally
    @Override
    public HandleResult scrollHorizontal(MotionEvent e, float distance) {
        if (getLayoutElement().getLayoutElementDescription().getDirection() == 0) {
            // The same event is passed as both start and end, and the single distance is passed
            // for both x and y.
            return (getLayoutElement().onTouchScroll(e, e, distance, distance)) ? HandleResult.Handled : HandleResult.NotHandled;
        }
        return HandleResult.NotHandled;
    }

    // direction 1 scrolls vertically
    @Override
    public HandleResult scrollVertical(MotionEvent e, float distance) {
        if (getLayoutElement().getLayoutElementDescription().getDirection() == 1) {
            return (getLayoutElement().onTouchScroll(e, e, distance, distance)) ? HandleResult.Handled : HandleResult.NotHandled;
        }
        return HandleResult.NotHandled;
    }

    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The original events are not passed on; only the velocities reach the image view.
        return getLayoutElement().onTouchFling(null, null, velocityX, velocityY);
    }

    @Override
    public boolean handleGesture(GestureType aGestureType,
                                    Direction aDirection, Point2 point) {
        boolean ret = false;


        if (super.handleGesture(aGestureType, aDirection, point)) {

            // Returns true for a tap only when at least one click action exists, even though the
            // loop plays regardless.
            if (aGestureType == GestureType.SingleTapUpConfirmed) {
                getLayoutElement().playOneLoop();

                List<AveActionDescription> aveActionsByType = getLayoutElement()
                        .getLayoutElementDescription()
                        .getAveActionsByType(TriggerType.Click);
                for (AveActionDescription aveActionDescription : aveActionsByType) {
                    getLayoutElement().executeAction(aveActionDescription);
                }
                if (aveActionsByType.size() > 0) {
                    ret = true;
                }
            }

            MotionEvent motionEvent = null;

            // Only a scroll along the element's own axis, or an OnDown, can produce a synthetic
            // touch.
            if ((aGestureType == GestureType.ScrollHorizontal && getLayoutElement()
                    .getLayoutElementDescription().getDirection() == 0)
                    || (aGestureType == GestureType.ScrollVertical && getLayoutElement()
                    .getLayoutElementDescription().getDirection() == 1)) {
                if (getLayoutElement().getLayoutElementDescription().getDirection() != -7) {

                    // A scroll is dropped at a boundary when it pushes outward. For example, at
                    // the first frame with direction Right, or at the last frame with direction
                    // Left, no event is made.
                    if (aGestureType == GestureType.ScrollHorizontal	&&
                            (!getLayoutElement().isAtFirstFrame() || !aDirection.equals(Direction.Right)) && (!getLayoutElement()
                                    .isAtLastFrame() || !aDirection.equals(Direction.Left))) {
                        // Down time and event time are both the current wall-clock time, with
                        // pressure and size of 1 and no meta state.
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1,
                                0, 0, 0, 0, 0);

                    } else if (aGestureType == GestureType.ScrollVertical		&&
                            (!getLayoutElement().isAtFirstFrame() || !aDirection.equals(Direction.Bottom)) && (!getLayoutElement()
                                    .isAtLastFrame() || !aDirection.equals(Direction.Top))) {
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 1, 1,
                                0, 0, 0, 0, 0);
                    }
                }
            } else if (aGestureType == GestureType.OnDown
                    && getLayoutElement().getLayoutElementDescription().getDirection() != -7) {

                motionEvent = MotionEvent.obtain(System.currentTimeMillis(),
                        System.currentTimeMillis(), MotionEvent.ACTION_DOWN,
                        (float) point.x, (float) point.y, 1, 1, 0, 0, 0, 0, 0);
            }

            if (motionEvent != null) {
                // The touch-down result replaces any true set earlier by click actions.
                ret = getLayoutElement().onTouchDown(motionEvent);
                // The event came from obtain(), so it is recycled once the image view has handled
                // it.
                motionEvent.recycle();
            }
        }

        return ret;
    }

    @Override
    public boolean endGesture(GestureType aGestureType, Direction aDirection) {
        return false;
    }

    @Override
    public boolean acceptsGesture(GestureType gestureType,
                                     Direction direction) {
        return false;
    }
}
