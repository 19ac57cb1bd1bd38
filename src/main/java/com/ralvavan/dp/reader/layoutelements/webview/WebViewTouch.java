/*
 * WebView subclass that decides, for each touch event, whether the web content or the layout
 * engine's event wells receive it. A gesture detector records the time of each down, so when
 * double tap is disabled a second down within 500 ms is swallowed with the rest of its sequence. A
 * down inside the parent container's bounds is first offered to the listeners below the element's
 * own listener; if one takes it, the web view gets no events of that sequence until up or cancel.
 * Touches are ignored while gestures are disabled or the layout element is not visible.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

@TargetApi(19)
public class WebViewTouch extends WebView implements GestureDetector.OnGestureListener
{

	private EventWellLayout eventWellLayout;
	private Constants.Point2 touchPoint;
	/**
	 * Reused buffer for getLocationOnScreen, so no array is allocated per event.
	 */
	private int screenLocation[];
	private LayoutElementEventWellListener<?> listenerRef;
	/**
	 * Set by a down that a listener below claimed and held until the matching up or cancel; while
	 * set, events bypass the web view.
	 */
	private boolean listenerHandledTouch;
	private boolean gestureEnabled;
	private boolean doubleTapEnabled;
	private long lastDownTime;
	private long currentDownTime;
	private long previousDownTime;
	private long tapInterval;
	private GestureDetector gestureDetector;

	public WebViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	protected void initialize()
	{
		screenLocation = new int[2];
		touchPoint = new Constants.Point2();

		gestureEnabled = true;
		listenerHandledTouch = false;

		eventWellLayout = EventWellLayout.getInstance(getContext());
		gestureDetector = new GestureDetector(getContext(), this);
		doubleTapEnabled = true;
		// -1 means no tap interval has been measured yet, so the double-tap check cannot match.
		tapInterval = -1;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		currentDownTime = System.currentTimeMillis();
		// The first down measures from zero, which gives a very large interval that never counts
		// as a double tap.
		tapInterval = currentDownTime - lastDownTime;
		lastDownTime = currentDownTime;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean retVal = false;
		if (isTouchable())
		{
			gestureDetector.onTouchEvent(ev);

			// Example: accepted down at 1000 ms, next down at 1300 gives an interval of 300, so it
			// is swallowed and lastDownTime goes back to 1000. Its up is swallowed too, because
			// the interval stays 300 until the next down. A down at 1600 gives 600 and passes
			// through.
			if (!doubleTapEnabled && tapInterval > -1 && tapInterval <= 500)
			{
				lastDownTime = previousDownTime;
				return true;
			}

			previousDownTime = lastDownTime;

			getLocationOnScreen(screenLocation);
			// Converts the view-relative position to screen coordinates so it can be compared with
			// the parent container's bounds.
			touchPoint.x = screenLocation[0] + ev.getX();
			touchPoint.y = screenLocation[1] + ev.getY();

			if (null != listenerRef)
			{
				// Bounds are checked only on ACTION_DOWN, so later events of a sequence are
				// processed wherever they fall. A down outside the bounds returns false and never
				// reaches the web view.
				if((listenerRef.getLayoutElement().getLayoutContainerParent() != null) && (ev.getAction() != MotionEvent.ACTION_DOWN || listenerRef.getLayoutElement().getLayoutContainerParent().getBoundsWithoutPadding().contains(touchPoint)))
				{
					if (ev.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (null != listenerRef)
						{
							// The down is offered to the wells below this element's listener, and
							// the answer decides where the whole sequence goes.
							listenerHandledTouch = eventWellLayout.dispatchBelowListener(listenerRef, ev);
						}
					}
					if (!listenerHandledTouch)
					{
						retVal = super.onTouchEvent(ev);
					}
					else
					{
						if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP)
						{
							listenerHandledTouch = false;
						}
					}
				}
				else if(listenerRef.getLayoutElement().getLayoutContainerParent() == null)
				{
					retVal = super.onTouchEvent(ev);
				}
			}
			else
			{
				retVal = super.onTouchEvent(ev);
			}
		}
		return retVal;
	}

	private boolean isTouchable()
	{
		boolean retVal = false;

		if (gestureEnabled && listenerRef.getLayoutElement().getVisibility() == View.VISIBLE)
		{
			retVal = true;
		}
		return retVal;
	}

	public boolean getGestureEnable()
	{
		return gestureEnabled;
	}

	/**
	 * The detector's return value is never used, so these callbacks only keep it running; only
	 * onDown's timing takes effect.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	public void setDoubleTapEnable(boolean value)
	{
		doubleTapEnabled = value;
	}


	public void setGestureEnable(boolean value)
	{
		gestureEnabled = value;
	}

	public void setLayoutElementEventWellRef(LayoutElementEventWellListener<?> value)
	{
		listenerRef = value;
	}
}
