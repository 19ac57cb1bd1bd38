/*
 * Routes touch gestures on an image slideshow to the pager's event well, so scroll, scale and
 * fling forwarding depends on the slideshow description allowing scrolling. The element creates
 * this listener, and sets or clears pagerEventWell through setPagerEventWell. Gestures also drive
 * the element's autoplay. A horizontal scroll cancels it while handled, and endGesture schedules
 * it again. Confirmed taps run click actions, and double taps can open full screen.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell.HandleResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType;
import com.ralvavan.dp.reader.model.layoutelements.LESlideshowDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.List;

public class ImagesCollectionEventWellListener extends LayoutElementEventWellListener<ImagesCollectionElement> {
	
	/**
	 * Set from the element's pager in its constructor and cleared in destroyElement.
	 */
	private PagerLayoutEventWell pagerEventWell;

	public ImagesCollectionEventWellListener(ImagesCollectionElement layoutElement) {
		super(layoutElement);
	}
	
	public void setPagerEventWell(PagerLayoutEventWell pagerEventWell) {
		this.pagerEventWell = pagerEventWell;
	}


	
	@Override
	public boolean acceptsGesture(GestureType gestureType, Direction direction) {
		// Accepts every gesture; each handler below filters by the slideshow's scroll flag.
		return true;
	}
	
	@Override
	public HandleResult onScale2(float scale, float x, float y) {
		LESlideshowDescription slideshow = layoutElement.getLayoutElementDescription();
		if (slideshow.isCanScroll()) {
			return pagerEventWell.onScale2(scale, x, y);
		} 
		
		return HandleResult.NotHandled;
	}
	
	@Override
	public HandleResult scrollHorizontal(MotionEvent e, float distance) {
		
		LESlideshowDescription slideshow = layoutElement.getLayoutElementDescription();
		if (slideshow.isCanScroll()) {
			return pagerEventWell.scrollHorizontal(e, distance);
		} 
		
		return HandleResult.NotHandled;
	}
	
	@Override
	public HandleResult scrollVertical(MotionEvent e, float distance) {
		
		LESlideshowDescription slideshow = layoutElement.getLayoutElementDescription();
		if (slideshow.isCanScroll()) {
			return pagerEventWell.scrollVertical(e, distance);
		} 
		
		return HandleResult.NotHandled;
	}
	
	@Override
	public boolean endGesture(GestureType gesture, Direction direction) {
		
		LESlideshowDescription slideshow = layoutElement.getLayoutElementDescription();

		if (slideshow.isCanScroll()) {
			
			if (gesture == GestureType.ScrollHorizontal) {
				layoutElement.scheduleAutoPlay();
			}
		}
		
		// Forwarded whether or not scrolling is allowed.
		return pagerEventWell.endGesture(gesture, direction);
	}
	
	@Override
	public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		LESlideshowDescription slideshow = layoutElement.getLayoutElementDescription();
		if (slideshow.isCanScroll()) {
			// Only the velocities are forwarded; the pager receives null events.
			return pagerEventWell.onFling2(null, null, velocityX, velocityY);
		}
		
		return false;
	}
	
	@Override
	public boolean handleGesture(GestureType gestureType, Direction direction, Point2 point) {

		// Nothing below runs unless the base class handled the gesture; the flag is then
		// recomputed from false.
		boolean handled = super.handleGesture(gestureType, direction, point);
		
		//We handle the tap action for the pager.
		if (handled) {
			
			handled = false;
			
			if (gestureType == GestureType.SingleTapUpConfirmed) {
				
				List<AveActionDescription> actions = layoutElement.getLayoutElementDescription().getAveActionsByType(TriggerType.Click);
				
				for (AveActionDescription click : actions) {
					layoutElement.executeAction(click);
				}
				
				LayoutElementDescription currentImage = layoutElement.getCurrentLEImageDescription();
				
				if (currentImage != null) {
					List<AveActionDescription> aveActionsByType = currentImage.getAveActionsByType(TriggerType.Click);
					
					for (AveActionDescription click : aveActionsByType) {
						layoutElement.executeAction(click);
					}
					
					// A confirmed tap counts as handled when the slideshow or the current image
					// has at least one click action.
					handled = actions.size() > 0 || aveActionsByType.size() > 0;
				}
			}
			
			LESlideshowDescription slideshow = layoutElement.getLayoutElementDescription();

			if (slideshow.isCanScroll()) {
				if (gestureType == GestureType.ScrollHorizontal) {
					layoutElement.cancelAutoPlay();
				}
				// When scrolling is allowed, the pager's result replaces the tap result computed
				// above.
				handled = pagerEventWell.handleGesture(gestureType, direction, point);
			}
			
			// Opens full screen only if the description allows it, and the double tap is then
			// reported handled.
			if (gestureType.equals(GestureType.DoubleTap) && layoutElement.getLayoutElementDescription().isFullScreen()) {
				layoutElement.openFullScreen();
				handled = true;
			}
			
		}
		
		return handled;
	}

}
