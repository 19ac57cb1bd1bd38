/*
 * Maps GestureDetector callbacks onto the player view: side-zone touches step through the comic,
 * and center-zone gestures toggle the action bar or zoom. Zoomed views are panned or flung.
 * updateZones must run before touch handling, because every tap, down and scroll test reads the
 * zone rectangles. The fields doubleTapped, canFling and state carry decisions from one callback
 * to the next. For example, a single tap that exits zoom records SingleTapUp, which onDoubleTap
 * then checks.
 */
package com.ralvavan.playerscreen.screenview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestion des gestes sur la vue du lecteur : les zones gauche et droite
 * changent de scene, la zone centrale agit sur la barre d'action et le zoom.
 */

public class PlayerGestureHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, MotionTracker.MotionListener{

	/**
	 * Of these values, this class assigns only None, Down, Fling, Scroll, DoubleTap and
	 * SingleTapUp.
	 */
	public enum GestureState {
		None, ScaleBegin, ScaleEvent, ScaleEnd, Down, Fling, LongPress, Scroll, ShowPress, SingleTapUp, DoubleTap, DoubleTapEvent, SingleTapConfirmed
	}
	
	
	private GestureState state;
	
	private AFPlayerView playerView;
	
	/**
	 * While true, onFling and onScroll neither fling nor pan the zoomed view.
	 */
	private boolean locked;
	
	/**
	 * Set by onDown while zoomed, or by onScroll when a center drag starts a zoom; fling and pan
	 * both require it.
	 */
	private boolean canFling;
	
	/**
	 * Set when a double tap zooms in, so that the next onDown skips the zone stepping and clears
	 * the flag.
	 */
	boolean doubleTapped = false;
	
	/**
	 * These zones stay null until updateZones builds them from the view's screen bounds.
	 */
	private Rect leftZone;
	private Rect centerZone;
	private Rect rightZone;

	public PlayerGestureHandler(final AFPlayerView playerView) {
		super();
		this.playerView = playerView;
		
		this.locked = false;
		this.canFling = false;
		
		this.state = GestureState.None;
	}

	@SuppressLint("NewApi")
	private void hideActionBar() {
		// The view's context is cast to Activity, so the view must be hosted directly by an
		// activity.
		Activity activity = (Activity) playerView.getContext();

		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
	
	@SuppressLint("NewApi")
	private void toggleActionBar() {
		Activity activity = (Activity) playerView.getContext();
		
		ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
        	if (actionBar.isShowing()) {
    			actionBar.hide();
    		}
    		else {
    			actionBar.show();
    		}
        }
	}
	
	public void updateZones() {
		Rect _boundsScreen = playerView.getBoundsScreen();
		
		// Narrow screens get fixed 100 px side strips. For example, a bounds right edge of 300
		// gives left 0-100, center 100-200 and right 200-300. These positions assume the bounds
		// start at x 0.
		if (_boundsScreen.width() < 400) {
			
			this.leftZone = new Rect(0, 
					0, 
					100, 
					_boundsScreen.bottom);
			
			this.centerZone = new Rect(100, 
					0, 
					_boundsScreen.right - (100), 
					_boundsScreen.bottom);
			
					
			this.rightZone = new Rect(_boundsScreen.right - (100), 
					0, 
					_boundsScreen.right, 
					_boundsScreen.bottom);
		}
		else {
		
			int divison = 4;
			
			// Integer division gives a quarter of the width, truncated. A 1080 px screen yields
			// 270, so left is 0-270, center 270-810 and right 810-1080.
			int width = _boundsScreen.width() * 1 / divison;
			
			this.leftZone = new Rect(0, 
					0, 
					width, 
					_boundsScreen.bottom);
			
			this.centerZone = new Rect(width, 
					0, 
					_boundsScreen.right - (width), 
					_boundsScreen.bottom);
			
					
			this.rightZone = new Rect(_boundsScreen.right - (width), 
					0, 
					_boundsScreen.right, 
					_boundsScreen.bottom);
		}
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		
		// A double tap only zooms from the unzoomed state. The SingleTapUp check skips a double
		// tap that arrives right after a single tap has exited zoom.
		if (playerView.isNavigationEnabled() && !playerView.isZoomed()) {
		// On vérifie que l'état est différent du SingleTapUp
			if (state != GestureState.SingleTapUp) {
				int rawX = (int) e.getX();
				int rawY = (int) e.getY();
				
				if (centerZone.contains(rawX, rawY)) {
					this.hideActionBar();
					
					// Zooms onto the page and scene currently held by the navigation controller.
					this.playerView.zoomOnScene(this.playerView.getComicNavigationController().getPage().getName(), this.playerView.getComicNavigationController().getScene().getName());
					
					this.doubleTapped = true;
					this.state = GestureState.DoubleTap;
					
					return true;
				}
				
			}
		}
		
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (playerView.isNavigationEnabled()) {
			// When the view is zoomed or a double tap has just zoomed it, this touch must not step
			// scenes. Clearing doubleTapped here limits that suppression to one down event.
			if (playerView.isZoomed() || this.doubleTapped) {
				if (this.doubleTapped) {
					this.doubleTapped = false;
				}
				
				if (playerView.isZoomed()) {
					canFling = true;
					// Touching down during a fling stops it, so the finger takes over the pan.
					if (playerView.isFlinging()) {
						playerView.stopFling(true);
					}
				}
			}
			else {
				int rawX = (int) e.getX();
				int rawY = (int) e.getY();
				// On est sur la zone de gauche ?
				if (leftZone.contains(rawX, rawY)) {
					playerView.getComicNavigationController().stepBack();
				}
				// On est sur la zone de droite ?
				else if (rightZone.contains(rawX, rawY)) {
					playerView.getComicNavigationController().stepForward();
				}
			}
			
			this.state = GestureState.Down;
		}
		
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling moves the zoomed view only when navigation is on, the handler is unlocked and
		// canFling was set by an earlier down or zoom start.
		if (playerView.isNavigationEnabled() && playerView.isZoomed() && !locked && canFling) {
			playerView.fling(velocityX, velocityY);
			
			this.state = GestureState.Fling;
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Only one-finger drags are handled. The zone test uses the start event e1, so a drag that
		// begins in the center zone starts the zoom even if it later leaves that zone.
		if (playerView.isNavigationEnabled() && MotionTracker.pointerCount(e2) == 1) {
			int rawX = (int) e1.getX();
			int rawY = (int) e1.getY();
			if (centerZone.contains(rawX, rawY) && !playerView.isZoomed()) {
				hideActionBar();
				playerView.startZoom();
				
				canFling = true;
			}
			
			// If startZoom has just made the view zoomed, this same call goes on to pan it.
			if (playerView.isZoomed() && !locked && canFling) {
				playerView.pan(distanceX, distanceY);
				
				this.state = GestureState.Scroll;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (playerView.isNavigationEnabled()) {
			// While zoomed, any confirmed single tap exits zoom wherever it lands. The state is
			// recorded as SingleTapUp for onDoubleTap to check.
			if (playerView.isZoomed()) {
				playerView.exitZoom();
				this.state = GestureState.SingleTapUp;
				return true;
			}
			else {
				int rawX = (int) e.getX();
				int rawY = (int) e.getY();
				
				// When not zoomed, only center-zone taps are consumed; side taps were already
				// handled in onDown.
				if (centerZone.contains(rawX, rawY)) {
					this.toggleActionBar();
					
					return true;
				}
			}
		}
		
		return false;
	}

	public GestureState getState() {
		return state;
	}

}
