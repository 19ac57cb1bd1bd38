/*
 * A touch listener for a slice element. It refuses every gesture in acceptsGesture, but in
 * handleGesture claims double taps and both single-tap kinds once the superclass has accepted the
 * event. Only a SingleTapUp forwards its position to the element.
 */
package app.slice;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.slice.SliceElement;
import com.ralvavan.dp.reader.model.Constants;

public class SliceTouchListener extends LayoutElementEventWellListener<SliceElement> {

    public SliceTouchListener(SliceElement layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction) {
        // Returns false for every gesture and direction.
        return false;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction, Constants.Point2 pos) {
        boolean retour = super.handleGesture(gesture, direction, pos);

        // Taps are only examined when the superclass handled the event. Every other gesture type
        // then ends as false.
        if (retour) {
            retour = false;

            // A double tap is reported as handled but triggers nothing.
            if (gesture.equals(ITouchEventWell.GestureType.DoubleTap)) {
                retour = true;
            } else if (gesture.equals(ITouchEventWell.GestureType.SingleTapUp)) {
                // Only the single tap triggers the interaction
                this.getLayoutElement().dispatchTouch(pos);

                retour = true;
            } else if (gesture.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
                // A confirmed single tap is consumed without dispatching again, so one tap reaches
                // the element once.
                retour = true;
            }
        }

        return retour;
    }

}
