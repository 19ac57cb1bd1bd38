package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Any user scroll first stops the running container animations, so the gesture is not fought by an
 * animation.
 */
public class NavigationEventListener extends LayoutContainerEventWellListener {

	public NavigationEventListener(LayoutContainer layoutContainer) {
		super(layoutContainer);
	}

	@Override
	public ITouchEventWell.HandleResult scrollHorizontal(MotionEvent currentMove, float  distance) {
		this.layoutContainer.getAnimationsManager().stopAll();
		return super.scrollHorizontal(currentMove, distance);
	}
	
	@Override
	public ITouchEventWell.HandleResult scrollVertical(MotionEvent currentMove, float distance) {
		this.layoutContainer.getAnimationsManager().stopAll();
		return super.scrollVertical(currentMove, distance);
	}
	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction dir) {
		boolean hasEnded = super.endGesture(gestureType, dir);
		// A horizontal scroll with a direction, or any vertical scroll, counts as ended only if
		// the container can still scroll that way.
		if (hasEnded && ((dir != ITouchEventWell.Direction.None && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) || (gestureType == ITouchEventWell.GestureType.ScrollVertical))) {
			hasEnded = this.layoutContainer.canScrollDirection(dir);
		}
		return hasEnded;
	}
	
	@Override
	public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction dir, Constants.Point2 clickPoint) {
		// Double taps and confirmed single taps are not handled as navigation: a double tap is refused here, and a confirmed
		// tap goes on to the container's elements only (a button's click actions run on it), taken when one of them took it.
		if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
			return this.layoutContainer.notifyTouchListeners(gestureType, dir, clickPoint);
		}
		return (!this.isTapGesture(gestureType)) ? super.handleGesture(gestureType, dir, clickPoint) : false;
	}
	
	private boolean isTapGesture(ITouchEventWell.GestureType gestureType) {
		return gestureType == ITouchEventWell.GestureType.DoubleTap || gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed;
	}
}
