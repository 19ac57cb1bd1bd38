/*
 * Routes touch gestures on a map element. acceptsGesture declines all gesture types, handleGesture
 * reports every gesture as not consumed, and the scroll, scale and end hooks only defer to
 * LayoutElementEventWellListener. When the base class handles a confirmed single tap on an element
 * without map support, a long toast says maps are unavailable; when the base class does not handle
 * the gesture, the element is told so, which closes its menu popup when maps are supported.
 */
package app.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell.HandleResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

import app.reader.stats.StringRes;

public class MapEventWellListener extends LayoutElementEventWellListener<MapLayoutElement> {

	public MapEventWellListener(final MapLayoutElement le) {
		super(le);
	}
	@Override
	public boolean acceptsGesture(GestureType gestureType, Direction direction) {		
		return false;
	}
	
	@Override
	public boolean handleGesture(GestureType gestureType, Direction direction, Constants.Point2 point) {
		if(super.handleGesture(gestureType, direction, point)) {
			final MapLayoutElement me = getLayoutElement();					
			if (gestureType == GestureType.SingleTapUpConfirmed) {
				if(!me.isMapsSupported()) {
					Toast.makeText(me.getContext(), StringRes.MAPS_NOT_SUPPORTED, Toast.LENGTH_LONG).show();						
				}	
			}
		}
		else {
			getLayoutElement().onTouchNotHandled();			
		}
		// Returned for handled and unhandled gestures alike.
		return false;
	}
	
	@Override
	public HandleResult onScale2(float arg0, float arg1, float arg2) {
		return super.onScale2(arg0, arg1, arg2);
	}
	
	@Override
	public HandleResult scrollHorizontal(MotionEvent firstEvent, float absDelta) {		
		return super.scrollHorizontal(firstEvent, absDelta);
	}
	
	@Override
	public HandleResult scrollVertical(MotionEvent firstEvent, float absDelta) {		
		return super.scrollVertical(firstEvent, absDelta);
	}
	
	@Override
	public boolean endGesture(GestureType gestureType, Direction direction) {
		return super.endGesture(gestureType, direction);
	}

}
