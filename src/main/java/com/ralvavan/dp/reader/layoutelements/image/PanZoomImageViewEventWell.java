/*
 * Adapts PanZoomImageView to the ITouchEventWell gesture interface, claiming every point and
 * accepting every gesture. handleGesture only checks whether a scroll could move the image by
 * probing applyLimitX or applyLimitY. scrollHorizontal and scrollVertical do the moving by the
 * part the limits allow and reapply the transform. Scale callbacks set the scale factor at the
 * focus point, flings start an animation that the next OnDown stops, and raw touch events are left
 * unconsumed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * Default implementation for a PanZoomImageView with pan/zoom
 * 
 */
public class PanZoomImageViewEventWell extends PanZoomImageView implements
ITouchEventWell{

	public PanZoomImageViewEventWell(Context context) {
		super(context);
	}
	
	@Override
	public boolean containsPoint(Point2 point) {
		// Claims every point, so position never filters gestures out.
		return true;
	}

	@Override
	public ITouchEventWell.HandleResult onScale2(float scale, float focusX, float focusY) {
		this.setScaleFactor(scale, focusX, focusY);
		return ITouchEventWell.HandleResult.Handled;
	}
	
	@Override
	public ITouchEventWell.HandleResult scrollHorizontal(MotionEvent e, float distanceX) {
			// Negated because a scroll distance runs against the finger: a drag 10 px right gives
			// distanceX -10 and a move of 10.
			float moveX = -distanceX;

			// Only the allowed amount is applied once any
			// movement is possible.
			float possibleMove = applyLimitX(moveX);

			boolean movedByLimits = (possibleMove != 0f);
			
			if(movedByLimits){
				move(possibleMove, 0f);
				applyTransform();
			}
			
			// Reports NotHandled when the limit leaves no movement, so nothing is moved or
			// redrawn.
			return movedByLimits ? HandleResult.Handled : HandleResult.NotHandled;
	}

	
	@Override
	public ITouchEventWell.HandleResult scrollVertical(MotionEvent e, float distanceY) {
		
			float moveY = -distanceY;
			
			float possibleMove = applyLimitY(moveY);
			
			boolean movedByLimits = (possibleMove != 0f);
			
			if (movedByLimits) {
				move(0f, possibleMove);
				applyTransform();
			}
			
			return movedByLimits ? HandleResult.Handled : HandleResult.NotHandled;
	}

	@Override
	public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		startAnimationFling(velocityX, velocityY);
		invalidate();
		return true;
	}
	
	@Override
	public boolean handleGesture(GestureType gesture, Direction direction,
			Point2 point) {
		
		boolean handled = false;
		
		if(gesture == GestureType.ScrollHorizontal) {
			// Probes with a unit step toward the gesture's direction, where Left tests -1 and any
			// other direction +1; nothing moves here.
			float moveX = applyLimitX(direction == Direction.Left ? -1 : 1);
			handled = (moveX != 0f);
		}
		
		if(gesture == GestureType.ScrollVertical) {
			float moveY = applyLimitY(direction == Direction.Top ? -1 : 1);
			handled = (moveY != 0f);
		}
		
		if(gesture == GestureType.Scale) {
			handled = true;
		}
		
		// A new touch stops a running fling.
		if(gesture == GestureType.OnDown) {
			stopAnimationFling();
			handled = true;
		}
		
		return handled;
	}

	@Override
	public boolean acceptsGesture(GestureType gesture, Direction direction) {
		return true;
	}

	@Override
	public boolean endGesture(GestureType gesture, Direction direction) {
		return gesture == GestureType.ScrollHorizontal
				|| gesture == GestureType.ScrollVertical
				|| gesture == GestureType.Scale;
	}
	
	// touch events are not consumed by this view
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
