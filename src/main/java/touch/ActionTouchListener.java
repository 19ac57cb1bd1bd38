package touch;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;

/**
 * Touch listener of the button element. The base class runs the button's tap actions; a touch on
 * the button also makes it the active one of its channel, on touch down or on release as the
 * description's touch type says.
 */
class ActionTouchListener extends LayoutElementEventWellListener<ButtonLayoutElement> {

    ActionTouchListener(ButtonLayoutElement layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point) {
        boolean handled = super.handleGesture(gestureType, direction, point);
        if (handled) {
            ITouchEventWell.GestureType trigger =
                    layoutElement.getLayoutElementDescription().getTouchType() == ButtonDescription.TouchType.OnTouch
                            ? ITouchEventWell.GestureType.OnDown : ITouchEventWell.GestureType.SingleTapUp;
            if (gestureType == trigger) {
                layoutElement.setActive(true);
            }
        }
        return handled;
    }
}
