/*
 * Turns touch gestures on a karaoke sublayout into taps in element-local coordinates. The base
 * listener gets each gesture first, then its default handling. When the default handling accepts
 * it, the point is shifted by the element's on-screen origin, and only a confirmed single tap is
 * passed to KaraokeSubLayoutElement.onTap.
 */
package app.karaoke;

import android.graphics.Point;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class KaraokeTouchLayout extends SubLayoutEventWellListener {

    /**
     * Both fields are reused for every gesture instead of being allocated per touch.
     */
    private Point localPoint = new Point();
    private int[] screenOffset = new int[2];

    public KaraokeTouchLayout(SubLayoutElement layout) {
        super(layout);
    }

    private void setLocalCoordinates(double xScreen, double yScreen) {
        // Example: a touch at (500, 800) on an element whose screen origin is (100, 200) becomes
        // (400, 600); the int cast drops any fraction.
        localPoint.x = (int) (xScreen - screenOffset[0]);
        localPoint.y = (int) (yScreen - screenOffset[1]);
       }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType type, ITouchEventWell.Direction direction, Constants.Point2 handlePoint) {


        boolean gestureHandled = super.handleGesture(type, direction, handlePoint);

        if (!gestureHandled) {
            gestureHandled = super.handleGestureDefault(type, direction, handlePoint);

            if (gestureHandled) {
                // retrieve element location on screen
                layoutElement.getLocationOnScreen(screenOffset);
                convertTouchToLocal(handlePoint);
                // A gesture taken only by the default handling is reported as not handled, unless
                // it is the confirmed single tap forwarded below.
                gestureHandled = false;
                // The cast in the tap call holds because createEventWell builds this listener with
                // the KaraokeSubLayoutElement itself.
                if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {        // A user has performed a tap action.
                    ((KaraokeSubLayoutElement) getLayoutElement()).onTap(localPoint);
                    gestureHandled = true;
                }


            }
        }

        return gestureHandled;
    }


    private void convertTouchToLocal(Constants.Point2 point2) {
        setLocalCoordinates(point2.x, point2.y);
    }
}
