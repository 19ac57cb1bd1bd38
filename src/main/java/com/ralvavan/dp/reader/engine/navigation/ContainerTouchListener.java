/*
 * Callback contract through which a layout container reports touch-down and touch-up gestures with
 * their type and direction (touch-up also carries the touch point), a start signal, and glass pane
 * bar changes.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.BarEntry;
import com.ralvavan.dp.reader.model.Constants;

public interface ContainerTouchListener 
{

	public void onTouchUp(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 touchPoint);
	public void onTouchDown(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction);
	public void onStart();

	/**
	 * Called with the new glass pane bar.
	 */
	public void onGlassPaneChanged(BarEntry bar);
}
