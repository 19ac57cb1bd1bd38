/*
 * Implements onStart, onGlassPaneChanged, onTouchDown and onTouchUp with empty bodies. It can be
 * passed wherever a ContainerTouchListener is required but no reaction to those events is wanted.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.BarEntry;
import com.ralvavan.dp.reader.model.Constants;

public class EmptyNavigationListener implements ContainerTouchListener {
	@Override
	public void onStart() {	}
	
	@Override
	public void onGlassPaneChanged(BarEntry entry) { }

	@Override
	public void onTouchDown(LayoutContainer zone, ITouchEventWell.GestureType gesture,
			ITouchEventWell.Direction gestureDirection) {	}
	
	@Override
	public void onTouchUp(LayoutContainer zone, ITouchEventWell.GestureType gesture,
			ITouchEventWell.Direction gestureDirection, Constants.Point eventCoordinates) { }
}
