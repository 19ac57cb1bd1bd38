/*
 * Lays its children end to end along one axis and pages between them, with each child treated as
 * one screen. A touch drag scrolls the content within the bounds of the last child. On release,
 * the fling velocity picks a neighbouring page, or else the nearest page is chosen, and
 * snapToScreen starts a Scroller animation toward it. computeScroll moves the view along that
 * animation on every frame. When the animation ends, computeScroll commits the target as the
 * current screen and notifies the listener. Page offsets are computed as index times the layout's
 * own width or height, so they assume every page is exactly the size of the layout.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class PagerLayout extends ViewGroup {
	private OnScreenSwitchListener _onScreenSwitchListener;
	
	protected int _currentScreen;
	/**
	 * Target page of a pending snap. INVALID_SCREEN means no snap is pending, and computeScroll
	 * resets it to that value once it has committed the target.
	 */
	protected int _nextScreen = INVALID_SCREEN;
	protected Scroller _scroller;
	protected VelocityTracker _velocityTracker;
	protected float _lastMotionX;
	protected float _lastMotionY;

	protected final static int TOUCH_STATE_REST = 0;
	protected final static int TOUCH_STATE_SCROLLING = 1;

	protected int _touchState = TOUCH_STATE_REST;
	protected int _touchSlop;
	protected int _maximumVelocity;
	
	protected Orientation _orientation;

	protected static final int SNAP_VELOCITY = 1000;
	protected static final int INVALID_SCREEN = -1;
	private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;
	
	public PagerLayout(Context context) {
		super(context);
		init();
	}

	public PagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		_scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		_touchSlop = configuration.getScaledTouchSlop();
		_maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		
		_orientation = Orientation.HORIZONTAL;
	}
	
	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation is running, and postInvalidate
		// schedules another frame that calls this method again. Once the animation is done, the
		// stored target is clamped again before being committed, in case children were removed
		// while it ran.
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidate();
		} else if (_nextScreen != INVALID_SCREEN) {
			_currentScreen = Math.max(0, Math.min(_nextScreen, getChildCount() - 1));
			
			if(_onScreenSwitchListener != null) {
				_onScreenSwitchListener.onScreenSwitched(this, _currentScreen);
			}
			
			_nextScreen = INVALID_SCREEN;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Visible children are placed one after another starting at zero, while GONE children take
		// no space. On the cross axis each child starts at zero and keeps its measured size.
		int childLeft = 0;
		int childTop = 0;
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				
				if(_orientation == Orientation.HORIZONTAL){
					final int childRight = childLeft + childWidth;
					child.layout(childLeft, 0, childRight, child.getMeasuredHeight());
					childLeft = childRight;
				} else {
					final int childBottom = childTop + childHeight;
					child.layout(0, childTop, child.getMeasuredWidth(), childBottom);
					childTop = childBottom;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
        
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the parent's own measure specs, so under exact specs every page
			// matches the layout size, which the index-times-size page offsets depend on.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int x = 0;
		int y = 0;
		
		// Recomputes the scroll offset from the new size so that the current page stays in view,
		// for example page 2 at width 800 scrolls to x 1600.
		if(_orientation == Orientation.HORIZONTAL){
			x = _currentScreen * w;
		} else {
			y = _currentScreen * h;
		}

		scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!_scroller.isFinished()) {
				_scroller.abortAnimation();
			}
			_lastMotionX = x;
			_lastMotionY = y;
			_touchState = _scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// With a touch slop of 16 px, a 20 px horizontal move in HORIZONTAL mode switches to
			// scrolling, while vertical movement alone never does. The last position is updated
			// only once scrolling, so the slop is measured from the down point.
			final int xDiff = (int) Math.abs(x - _lastMotionX);
			final int yDiff = (int) Math.abs(y - _lastMotionY);
			
			final boolean xMoved = xDiff > _touchSlop;
			final boolean yMoved = yDiff > _touchSlop;
			if ((xMoved  && _orientation == Orientation.HORIZONTAL) || (yMoved && _orientation == Orientation.VERTICAL)) {
				_touchState = TOUCH_STATE_SCROLLING;
			}

			if (_touchState == TOUCH_STATE_SCROLLING) {
				// Deltas are the old position minus the new one, so moving the finger left gives a
				// positive deltaX, which scrolls toward later pages.
				final int deltaY = (int)(_lastMotionY - y);
				final int deltaX = (int)(_lastMotionX - x);
				_lastMotionX = x;
				_lastMotionY = y;
				
				int scrollX = getScrollX();
				int scrollY = getScrollY();
				
				int deltaXCorrected = 0;
				int deltaYCorrected = 0;

				if(_orientation == Orientation.HORIZONTAL){
					// Clamps the drag to the content bounds. With scrollX 30 and deltaX -50 the
					// correction is -30, stopping at zero. Going forward, if the last child's
					// right edge is 3000, scrollX is 1900 and the width is 1000, then 100 px
					// remain, so a deltaX of 150 becomes 100.
					if (deltaX < 0) {
						if (scrollX > 0) {
							deltaXCorrected = Math.max(-scrollX, deltaX);
						}
					} else if (deltaX > 0) {
						final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
						if (availableToScroll > 0) {
							deltaXCorrected = Math.min(availableToScroll, deltaX);
						}
					}
				} else {
					if (deltaY < 0) {
						if(scrollY > 0){
							deltaYCorrected = Math.max(-scrollY, deltaY);
						}
					} else if (deltaY > 0) {
						final int availableToScroll = getChildAt(getChildCount() - 1).getBottom() - scrollY - getHeight();
						if (availableToScroll > 0) {
							deltaYCorrected = Math.min(availableToScroll, deltaY);
						}
					}
				}
				scrollBy(deltaXCorrected, deltaYCorrected);
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (_touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = _velocityTracker;
				// Velocity is measured in pixels per second and capped at the system maximum fling
				// speed. A positive value means the finger moved right or down, so it selects the
				// previous page. Above SNAP_VELOCITY the gesture goes to a neighbour page, and
				// otherwise the nearest page wins.
				velocityTracker.computeCurrentVelocity(1000, _maximumVelocity);
				
				int velocityX = (int) velocityTracker.getXVelocity();
				int velocityY = (int) velocityTracker.getYVelocity();
				
				int snapScreen = -1;
				if (_orientation == Orientation.HORIZONTAL){
					if (velocityX > SNAP_VELOCITY && _currentScreen > 0) {
						snapScreen = _currentScreen - 1;
					} else if (velocityX < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
						snapScreen = _currentScreen + 1;
					}
				} else {
					if (velocityY > SNAP_VELOCITY && _currentScreen > 0) {
						snapScreen = _currentScreen - 1;
					} else if (velocityY < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
						snapScreen = _currentScreen + 1;
					}
				}
				if (snapScreen >= 0) {
					snapToScreen(snapScreen);
				} else {
					snapToDestination();
				}

				// The tracker is recycled only after a scrolling gesture. Otherwise it stays
				// allocated and keeps its recorded movements into the next gesture.
				if (_velocityTracker != null) {
					_velocityTracker.recycle();
					_velocityTracker = null;
				}
			}
			_touchState = TOUCH_STATE_REST;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture starts no snap, so the content stays wherever the drag left it.
			_touchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}
	
	public void setCurrentScreen(final int currentScreen) {
		// The index is clamped to a valid child, and with no children it becomes 0. The jump is
		// immediate and the listener is called synchronously rather than after an animation.
		_currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
		
		int x = 0;
		int y = 0;
		
		if(_orientation == Orientation.HORIZONTAL){
			x = _currentScreen * getWidth();
		} else {
			y = _currentScreen * getHeight();	
		}

		scrollTo(x, y);
		
		if(_onScreenSwitchListener != null) {
			_onScreenSwitchListener.onScreenSwitched(this, _currentScreen);
		}
		
		invalidate();
	}
	
	public int getCurrentScreen() {
		return _currentScreen;
	}
	
	public void setOrientation(final Orientation orientation) {
		_orientation = orientation;
		this.requestLayout();
	}
	
	public Orientation getOrientation() {
		return _orientation;
	}
	
	protected void snapToDestination() {
		if(_orientation == Orientation.HORIZONTAL){
			final int screenWidth = getWidth();
			// Adding half a page before the integer division rounds to the nearest page. At width
			// 1000, scrollX 1600 gives 2100/1000 = 2, and scrollX 1400 gives 1900/1000 = 1.
			final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
			snapToScreen(whichScreen);
		} else {
			final int screenHeight = getHeight();
			final int whichScreen = (getScrollY() + (screenHeight / 2)) / screenHeight;
			snapToScreen(whichScreen);
		}
	}
	
	public void snapToScreen(int whichScreen) {
		// A call made while an animation is still running is dropped, so the first target wins.
		if (!_scroller.isFinished()) {
			return;
		}
		int DxOrDy;
		int durationMilis;

		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		_nextScreen = whichScreen;

		int startX = 0;
		int startY = 0;
		int scrollXtoX = 0;
		int scrollYtoY = 0;
		
		if(_orientation == Orientation.HORIZONTAL){
			startX = getScrollX();
			DxOrDy = whichScreen * getWidth();
			scrollXtoX = DxOrDy - getScrollX();
			// The duration is proportional to the distance, so a full page takes 500 ms and 300 px
			// of a 1000 px page takes 150 ms.
			durationMilis = (int) (((float) Math.abs(scrollXtoX)) / (getWidth()) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
		} else {
			startY = getScrollY();
			DxOrDy = whichScreen * getHeight();
			scrollYtoY = DxOrDy - getScrollY();
			durationMilis = (int) (((float) Math.abs(scrollYtoY)) / (getHeight()) * ANIMATION_SCREEN_SET_DURATION_MILLIS);
		}
		// The other axis gets a zero delta. invalidate leads to computeScroll, which drives the
		// animation and finally commits _nextScreen.
		_scroller.startScroll(startX, startY, scrollXtoX, scrollYtoY, durationMilis);
		
		invalidate();
	}
	
	/**
	 * Called from setCurrentScreen immediately, and from computeScroll once a snap animation has
	 * finished.
	 */
	public interface OnScreenSwitchListener {
        void onScreenSwitched(PagerLayout view, int screen);
	}
	
	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		_onScreenSwitchListener = onScreenSwitchListener;
	}
	
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}
}
