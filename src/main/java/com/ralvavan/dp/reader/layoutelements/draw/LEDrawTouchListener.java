/*
 * Drives freehand drawing on a DrawLayoutElement2 from touch gestures. An OnDown while brush or
 * eraser is the tool asks the element to start a stroke and sets drawing from its answer;
 * horizontal scroll events then extend the stroke to the pointer, and TouchUp or a Scale gesture
 * refreshes the drawing and clears drawing. Points are turned into element-local coordinates by
 * subtracting the element's screen location, which handleGesture refreshes before use. Gestures
 * are refused when the element is hidden or when isOutsideDisplay holds.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell.HandleResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;

/**
 * LayoutElement's Draw TouchEvent Listener
 * 
 */
public class LEDrawTouchListener extends LayoutElementEventWellListener<DrawLayoutElement2> {
	
	// Attributes
	private boolean drawing = false;
	private int[] _location = new int[2];
	private Point2 localPoint = new Point2();

	// CTor
	public LEDrawTouchListener(DrawLayoutElement2 le) {
		super(le);
	}
	
	/**
	 * @return true if the parent is scaled and the bounds of the layout element overlap the current full screen by more than 95%. false otherwise
	 */
	private boolean isOutsideDisplay() {
        // Returns true only when the parent scale differs from 1.0 and the overlap percentage
        // between a display-sized rect, offset from the bounds origin by the screen location, and
        // the element's bounds is above 95; at scale 1.0 it is always false.
        boolean overlapsDisplay = false;

        // the intersection is only tested when the parentScale is not 1.0
        if (layoutElement.getParentScale() != 1.0) {

            // 1 - get the size of the display
            Point realDisplaySize = DeviceUtils.getDisplaySize(layoutElement.getContext());

            // 2 - create the bounds of the display
            Rect displayRect = new Rect(layoutElement.getBounds().origin.x - _location[0],
                    layoutElement.getBounds().origin.y - _location[1], realDisplaySize.x,
                    realDisplaySize.y);

            // 3 - create the bounds of the layout element
            Rect layoutElementRect = new Rect(layoutElement.getBounds().origin.x, layoutElement.getBounds().origin.y, layoutElement.getWidth(),
                    layoutElement.getHeight());

            // Calculate the percentage of intersection
            double intersectionPercentage = displayRect.getOverlapPercentage(layoutElementRect);

            // Strictly above: an overlap of exactly 95 still lets the gesture through.
            if (intersectionPercentage > 95) {
                overlapsDisplay = true;
            }
        }

        return overlapsDisplay;
	}

	
	private void setLocalCoords(double x, double y) {
		localPoint.x = (int) (x - _location[0]);
		localPoint.y = (int) (y - _location[1]);
	}

	@Override
	public boolean acceptsGesture(GestureType gesture, Direction direction) {
		return false;
	}

	@Override
	public HandleResult scrollHorizontal(MotionEvent e2, float distanceX) {
		// A stroke grows only after an accepted OnDown with brush or eraser; Handled is returned
		// either way.
		if(drawing && isBrushOrEraserTool())
		{
			// Uses raw screen coordinates with the _location stored by the last handleGesture
			// call, since it is not read again here.
			setLocalCoords(e2.getRawX(), e2.getRawY());
			layoutElement.drawStrokeTo(localPoint);
		}
		return HandleResult.Handled;
	}
	
	@Override
	public boolean handleGesture(GestureType gesture, Direction direction, Point2 point) {
		
		boolean handled = super.handleGesture(gesture, direction, point);

		// Don't handle the event if the element has been hidden
		handled = handled && (getLayoutElement().getVisibility() == View.VISIBLE);

        if (handled) {
            // Refreshed before isOutsideDisplay, which also reads _location.
            layoutElement.getLocationOnScreen(_location);
            setLocalCoordsFrom(point);

            if (isOutsideDisplay()) {
                return false;
            }

            if (gesture == GestureType.Scale) {
                drawing = false;
                layoutElement.refreshDrawing();
                return false;
            }

            // The element decides: if handleTouchDown refuses, drawing stays false and the gesture
            // is reported unhandled. An OnDown with another tool matches no branch and stays
            // handled.
            if (gesture == GestureType.OnDown && isBrushOrEraserTool()) {
                drawing = layoutElement.handleTouchDown(localPoint);
                handled = drawing;
            } else if (gesture == GestureType.SingleTapUp) {
                // A tap with brush or eraser draws a move to the tap point and with fill fills
                // there; other tools do nothing but the tap stays handled.
                switch (layoutElement.getTool()) {
                    case BRUSH:
                    case ERASER:
                        layoutElement.handleTouchMove(localPoint);
                        break;
                    case FILL:
                        layoutElement.handleTap(localPoint);
                        break;
                    default:
                        break;
                }
            } else if (gesture == GestureType.TouchUp) {
                layoutElement.refreshDrawing();
                drawing = false;
            }
        }

		return handled;
	}
	
	private boolean isBrushOrEraserTool(){
		return layoutElement.getTool() == LEDrawDescription.Tool.BRUSH || layoutElement.getTool() == LEDrawDescription.Tool.ERASER; 
	}
	
	private void setLocalCoordsFrom(Point2 point) {
		setLocalCoords(point.x, point.y);
	}
}
