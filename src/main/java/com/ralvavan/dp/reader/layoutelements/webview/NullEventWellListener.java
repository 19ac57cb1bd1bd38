/*
 * Event well listener for a web layout element that declines everything: it never handles, ends or
 * accepts a gesture.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class NullEventWellListener extends LayoutElementEventWellListener<WebLayoutElement>
{
	public NullEventWellListener( WebLayoutElement layoutElement)
	{
		super(layoutElement);
	}

	@Override
	public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 touchPoint)
	{
		return false;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction)
	{
		return false;
	}

	@Override
	public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction)
	{
		return false;
	}
}
