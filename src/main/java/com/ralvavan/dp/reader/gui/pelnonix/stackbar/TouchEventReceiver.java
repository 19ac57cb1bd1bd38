package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants.Point2;

/**
 * The interface representing an object that can receive and treat touch events
 *
 */
public interface TouchEventReceiver
{
	/**
	 * Enum which represents the gesture types
	 */
	enum GestureType
	{
		Scale, ScrollHorizontal, ScrollVertical, Fling, SingleTapUp, SingleTapUpConfirmed, TouchUp, DoubleTap, OnDown;
	}
	
	/**
	 * Enum representing gesture direction
	 */
	enum Direction
	{
		Left, Right, Bottom, Top, Front, Back, None;
	}
	
	/**
	 * Handle a specific gesture on a given point in the screen
	 * @param gesture the gesture type
	 * @param direction the direction of the gesture
	 * @param screenPoint the point where the gesture was done in the screen
	 * @return is the gesture successful
	 */
	boolean handleGesture(GestureType gesture, Direction direction, Point2 screenPoint);

	/**
	 * Scale on the receiver
	 * @param scaleFactor
	 * @param focusX
	 * @param focusY
	 * @return
	 */
	boolean scale(float scaleFactor, float focusX, float focusY);

	/**
	 * Scroll horizontally
	 * @param event
	 * @param distanceX
	 * @return
	 */
	boolean scrollHorizontally(MotionEvent event, float distanceX);

	/**
	 * Scroll vertically
	 * @param event
	 * @param distanceY
	 * @return
	 */
	boolean scrollVertically(MotionEvent event, float distanceY);

	/**
	 * End the gesture
	 * @param gesture
	 * @param direction
	 * @return
	 */
	boolean endGesture(GestureType gesture, Direction direction);

	/** 
	 * @param velocityX
	 * @param velocityY
	 * @return
	 */
	boolean fling(float velocityX, float velocityY);
}
