/*
 * Routes touch gestures for a sub-layout element to the child event wells registered with it.
 * handleGesture first asks the base listener, then offers the gesture to children in list order
 * until one accepts, and remembers which child took a horizontal or vertical scroll. Later scroll
 * and fling calls go straight to the remembered child, and endGesture forwards the end to it and
 * clears it. When no child is remembered, scroll calls fall back to the first child that accepts
 * the direction.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

public class SubLayoutEventWellListener extends LayoutElementEventWellListener<SubLayoutElement>
{
	/**
	 * Ordered child wells: earlier entries get first chance at each gesture, and addChild with
	 * prepend puts a child at the front.
	 */
	List<ITouchEventWell> children = new ArrayList<ITouchEventWell>();

	/**
	 * Child that claimed the current horizontal scroll in handleGesture; endGesture for
	 * ScrollHorizontal clears it.
	 */
	private ITouchEventWell horizontalHandler;
	private ITouchEventWell verticalHandler;

	public SubLayoutEventWellListener(SubLayoutElement layoutElement)
	{
		super(layoutElement);
	}

	/**
	 * Gives callers the base class decision alone, without the child dispatch or the Fling and
	 * Scale rules of the override.
	 */
	public boolean handleGestureDefault(GestureType gestureType, Direction direction, Constants.Point2 touchPoint)
	{
		return super.handleGesture(gestureType, direction, touchPoint);
	}

	@Override
	public boolean handleGesture(GestureType gestureType, Direction direction, Constants.Point2 touchPoint)
	{
		boolean handleGesture = super.handleGesture(gestureType, direction, touchPoint);

		if (handleGesture)
		{
			handleGesture = false;
			// Stops at the first child that returns true, so a child later in the list is not
			// asked once an earlier one takes the gesture.
			for (int i = 0; !handleGesture && (i < children.size()); i++)
			{
				ITouchEventWell touchEventWellListener = children.get(i);
				// Without user interaction no child is asked, so only the Fling
				// and Scale rules below can still return true.
				if (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled())
				{
					handleGesture = touchEventWellListener.handleGesture(gestureType, direction, touchPoint);

					if (handleGesture)
					{
						if (gestureType == GestureType.ScrollHorizontal)
						{
							horizontalHandler = touchEventWellListener;
						}

						if (gestureType == GestureType.ScrollVertical)
						{
							verticalHandler = touchEventWellListener;
						}
					}
				}
			}

			// A Fling counts as handled when one and the same non-null child holds both scroll
			// axes. If only one axis has a handler, the two fields differ and this rule adds
			// nothing.
			if (gestureType == GestureType.Fling && horizontalHandler == verticalHandler && null != horizontalHandler)
			{
				handleGesture = true;
			}


			if (gestureType.equals(GestureType.DoubleTap))
			{
				// do nothing intentionnaly
			}

			// A Scale that no child claimed is still taken by the sub-layout itself when both user
			// interaction and scale gestures are enabled; onScale2 then passes it up to the
			// containing layout.
			if (gestureType.equals(GestureType.Scale) && !handleGesture)
			{
				if (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled()  && getLayoutElement().getLayoutElementDescription().isScaleGestureEnable())
				{
					handleGesture = true;
				}
			}
		}

		return handleGesture;
	}

	/**
	 * Claims every gesture type and direction, so the real decision is made in handleGesture and
	 * the scroll methods.
	 */
	@Override
	public boolean acceptsGesture(GestureType gestureType, Direction direction)
	{
		return true;
	}

	@Override
	public HandleResult scrollHorizontal(MotionEvent e, float distanceX)
	{
		// Negative distanceX maps to Right, otherwise Left. For example, distanceX -12 asks
		// whether the child accepts a rightward scroll, and 0 counts as Left.
		ITouchEventWell.Direction scrollDirection = (distanceX < 0) ? ITouchEventWell.Direction.Right : ITouchEventWell.Direction.Left;

		HandleResult result = HandleResult.NotHandled;

		// If the remembered handler refuses this direction, the result is NotHandled and no other
		// child is tried.
		if (null != horizontalHandler)
		{
			if (horizontalHandler.acceptsGesture(ITouchEventWell.GestureType.ScrollHorizontal, scrollDirection))
			{
				result = horizontalHandler.scrollHorizontal(e, distanceX);
			}
		}
		else
		{
			if (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled())
			{
				// Handler for scroll horizontal will take all event gesture of all childs
				boolean ok = false;
				// Only the first child that accepts the direction scrolls, and its result is
				// returned; if none accept, the result stays NotHandled.
				for (int i = 0; !ok && i < children.size(); i++)
				{
					ITouchEventWell currentListener = children.get(i);
					ok = currentListener.acceptsGesture(ITouchEventWell.GestureType.ScrollHorizontal, scrollDirection);
					if (ok)
					{
						result = currentListener.scrollHorizontal(e, distanceX);
					}
				}
			}
		}
		return result;
	}

	@Override
	public HandleResult scrollVertical(MotionEvent e, float distanceY)
	{
		// Same mapping as the horizontal case: negative distanceY is Bottom, zero or positive is
		// Top.
		ITouchEventWell.Direction scrollDirection = (distanceY < 0) ? ITouchEventWell.Direction.Bottom : ITouchEventWell.Direction.Top;

		HandleResult result = HandleResult.NotHandled;
		if (null != verticalHandler)
		{
			if (verticalHandler.acceptsGesture(ITouchEventWell.GestureType.ScrollVertical, scrollDirection))
			{
				result = verticalHandler.scrollVertical(e, distanceY);
			}
		}
		else
		{
			if (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled())
			{
				// Handler for scroll vertical will take all event gesture of all childs
				boolean ok = false;
				for (int i = 0; !ok && i < children.size(); i++)
				{
					ITouchEventWell currentListener = children.get(i);
					ok = currentListener.acceptsGesture(ITouchEventWell.GestureType.ScrollVertical, scrollDirection);
					if (ok)
					{
						ITouchEventWell.HandleResult vertical = currentListener.scrollVertical(e, distanceY);
						result = vertical;
					}
				}
			}
		}

		return result;
	}

	@Override
	public HandleResult onScale2(float focusX, float focusY, float scaleFactor)
	{
		// DispatchNotHandled is returned when interaction or scaling is off; otherwise the scale
		// goes to the current layout container's listener and its result is returned.
		HandleResult retval = HandleResult.DispatchNotHandled;

		if (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled() && getLayoutElement().getLayoutElementDescription().isScaleGestureEnable())
		{
			return getLayoutElement().getCurrentLayoutContainer().getEventWellListener().onScale2(focusX, focusY, scaleFactor);
		}

		return retval;
	}

	@Override
	public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The horizontal handler takes priority, and the vertical one gets the fling only when no
		// horizontal handler is held. The motion events are passed as null, so children receive
		// only the velocities.
		boolean retval = false;
		if (getLayoutElement().getLayoutElementDescription().isUserInteractionEnabled())
		{
			if (null != horizontalHandler)
			{
				retval = horizontalHandler.onFling2(null, null, velocityX, velocityY);
			}
			else if (null != verticalHandler)
			{
				retval = verticalHandler.onFling2(null, null, velocityX, velocityY);
			}
		}
		return retval;
	}

	@Override
	public boolean endGesture(GestureType gestureType, Direction direction)
	{
		// Ending a scroll axis that has a remembered handler goes only to that handler and then
		// forgets it, so the next scroll on that axis is dispatched afresh.
		if (gestureType == GestureType.ScrollHorizontal && horizontalHandler != null)
		{
			boolean ended = horizontalHandler.endGesture(gestureType, direction);
			horizontalHandler = null;
			return ended;
		}

		if (gestureType == GestureType.ScrollVertical && verticalHandler != null)
		{
			boolean ended = verticalHandler.endGesture(gestureType, direction);
			verticalHandler = null;
			return ended;
		}

		// Any other end, or a scroll end with no remembered handler, is offered to children in
		// order until one reports it handled.
		boolean ok = false;
		for (int i = 0; !ok && i < children.size(); i++)
		{
			ok = children.get(i).endGesture(gestureType, direction);
		}
		return ok;
	}

	/**
	 * Duplicates are ignored, so a child already present keeps its position even if prepend is
	 * requested again.
	 */
	public void addChild(ITouchEventWell eventWell, boolean prepend)
	{
		if (!children.contains(eventWell))
		{
			if (prepend)
			{
				children.add(0, eventWell);
			}
			else
			{
				children.add(eventWell);
			}
		}
	}

	public void removeChild(ITouchEventWell eventWell)
	{
		if (children.contains(eventWell))
		{
			children.remove(eventWell);
		}
	}
}
