/*
 * Event well that behaves like PanZoomImageViewEventWell except that Scale gestures are reported
 * unhandled; every other gesture goes to the parent's handleGesture.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants.Point2;

public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell {

	public PanNoZoomImageViewEventWell(Context context) {
		super(context);
	}

	@Override
	public boolean handleGesture(GestureType gesture, Direction direction,
			Point2 point) {
		if (gesture != GestureType.Scale) {
			return super.handleGesture(gesture, direction, point);
		}
		
		return false;
	}
	
}
