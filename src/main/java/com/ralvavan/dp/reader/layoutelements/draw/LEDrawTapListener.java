/*
 * Turns a confirmed single tap on a visible DrawLayoutElement into a pixel touch in the element's
 * own coordinates, reading the element's screen position at each tap and subtracting it from the
 * tap point.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;

/**
 * LayoutElement's Draw TapEvent Listener
 * 
 */
public class LEDrawTapListener extends LayoutElementEventWellListener<DrawLayoutElement> {
	
	// Attributes
	private int[] _location = new int[2];
	private Point2 localPoint = new Point2();

	// CTor
	public LEDrawTapListener(DrawLayoutElement le) {
		super(le);
	}
	
	/**
	 * The int casts truncate: a tap at (130.7, 80.2) on an element placed at (100, 50) gives (30,
	 * 30).
	 */
	private void setLocalCoords(double x, double y) {
		localPoint.x = (int) (x - _location[0]);
		localPoint.y = (int) (y - _location[1]);
	}

	@Override
	public boolean acceptsGesture(GestureType gesture, Direction direction) {
		return false;
	}

	@Override
	public boolean handleGesture(GestureType gesture, Direction direction, Point2 point) {
		boolean aGestureHasBeenDone = super.handleGesture(gesture, direction, point);
		
		// Don't handle the event if the element has been hidden
		aGestureHasBeenDone = aGestureHasBeenDone && (getLayoutElement().getVisibility() == View.VISIBLE);
		
		if (aGestureHasBeenDone) {
			if (gesture == GestureType.SingleTapUpConfirmed) {
				// The position is read again at every tap, so the offset follows the element if it
				// moved.
				layoutElement.getLocationOnScreen(_location);
				setLocalCoordsFrom(point);
				getLayoutElement().onPixelTouched((int) localPoint.x, (int) localPoint.y);
			}
		}

		// The result is the base answer limited to visible elements, whatever the gesture was.
		return aGestureHasBeenDone;
	}

	private void setLocalCoordsFrom(Point2 point) {
		setLocalCoords(point.x, point.y);
	}
}
