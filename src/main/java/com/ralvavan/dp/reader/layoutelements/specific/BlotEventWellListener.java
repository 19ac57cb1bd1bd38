/*
 * Routes touch gestures to a BlotElement. acceptsGesture declines every gesture, and handleGesture
 * keeps only a confirmed single tap up that the superclass handled, which opens the element's
 * dialog.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * EventWellListener for the BlotElement. It accepts no gesture, and a handled single tap up opens the dialog of the
 * {@link com.ralvavan.dp.reader.layoutelements.specific.BlotElement}
 */
public class BlotEventWellListener extends LayoutElementEventWellListener<BlotElement> {
    public BlotEventWellListener(BlotElement layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        return false;
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 position) {
        // The superclass decides first; any other gesture type it handled is reported back as not
        // handled.
        boolean handled = super.handleGesture(gestureType, direction, position);
        if (handled) {
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                layoutElement.showDialog();
            } else {
                handled = false;
            }
        }
        return handled;
    }
}
