/*
 * Computes where content should sit inside a container on each axis. Content larger than the
 * container is clamped so that no gap shows at either edge, and smaller content is centered. The
 * returned point is one shared static object that every call overwrites.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

public class ScrollPositionCalculator
{
	static private Constants.Point2 cachedPoint = new Constants.Point2();

	static public Constants.Point2 computeClampedOrigin(Constants.Rect content, Constants.Rect container)
	{
		double availableWidth = content.size.width;
		double containerWidth = container.size.width;

		double availableHeight = content.size.height;
		double containerHeight = container.size.height;

		cachedPoint.x = content.origin.x;
		cachedPoint.y = content.origin.y;

		// Example: content 1000 wide at x -300 in an 800-wide container at x 0 gives -300 < -200,
		// so x becomes -200; content only 400 wide is centered at x 200.
		if (availableWidth > containerWidth) // element wider than screen
		{
			// clamp to element's right edge
			if ((content.origin.x - container.origin.x) < (containerWidth - availableWidth))
			{
				cachedPoint.x = Math.round(container.origin.x + (containerWidth - availableWidth));
			}
			// clamp to element's left edge
			if ((content.origin.x > container.origin.x))
			{
				cachedPoint.x = Math.round(container.origin.x);
			}
		}
		else
		{
			cachedPoint.x = container.origin.x + (containerWidth / 2 - availableWidth / 2);
		}

		if (availableHeight > containerHeight)
		{
			if ((content.origin.y - container.origin.y) < (containerHeight - availableHeight))
			{
				cachedPoint.y = Math.round(container.origin.y + (containerHeight - availableHeight));
			}

			if ((content.origin.y > container.origin.y))
			{
				cachedPoint.y = Math.round(container.origin.y);
			}
		}
		else
		{
			cachedPoint.y = container.origin.y + (containerHeight / 2 - availableHeight / 2);
		}

		return cachedPoint;
	}
}
