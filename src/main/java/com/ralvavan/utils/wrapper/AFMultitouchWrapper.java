package com.ralvavan.utils.wrapper;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the first two pointers of a touch gesture and reports scale
 * gestures to an {@link OnScaleCustomListener}.
 */
public class AFMultitouchWrapper {
	/**
	 * Build.VERSION.SDK is the string form of the API level, parsed here because it predates
	 * SDK_INT.
	 */
	static int getPointerCount(MotionEvent event) {
		if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
			// event.getPointerCount() is supported from SDK Version 5
			return event.getPointerCount();
		} else {
			// Same API behavior
			return 1;
		}
		
	}

	/**
	 * This class stores the state for one pointer, as it is currently down. It
	 * is only valid for pointers that are currently down; when a pointer is up
	 * it should be considered undefined.
	 */
	public static class PointerState {
		/*
		 * The time history of X positions on the screen. If the pointer goes up,
		 * NaN is added.
		 */
		private final List<Float> mXs = new ArrayList<Float>();

		/*
		 * The time history of Y positions on the screen. If the pointer goes up,
		 * NaN is added.
		 */

		private final List<Float> mYs = new ArrayList<Float>();

		/**
		 * Position of the pointer on the screen.
		 */
		private int mCurX;
		private int mCurY;

		/**
		 * Pressure associated with the pointer on the screen.
		 */
		private float mCurPressure;

		/**
		 * Size of the pointer on the screen.
		 */
		private float mCurSize;

		/**
		 * Computed velocity of the pointer.
		 */
		private VelocityTracker mVelocity;

		/**
		 * False if up event of pointer occurred
		 */
		private boolean mCurDown;
	}

	private float mScaleFactor = 1f;

	/**
	 * A list of the PointerState values, indexed by pointer id. A pointer is
	 * added to this list when it goes down.
	 */
	private final List<PointerState> mPointers = new ArrayList<PointerState>();

	@SuppressWarnings("deprecation")
	public AFMultitouchWrapper() {
		// Index 0 is filled up front so the first pointer already has a state and velocity
		// tracker.
		PointerState ps = new PointerState();
		ps.mVelocity = VelocityTracker.obtain();
		mPointers.add(ps);

	}

	public boolean onTouchEvent(MotionEvent event) {

		final int pointerCount = event.getPointerCount();
		// Single-pointer events are left for the caller; only multi-touch gestures are consumed.
		if (pointerCount <= 1) {
			return false;
		}
		final int action = event.getAction();

		// We require exact one-to-one corresponence with pointers,
		// so we must make sure mPointers are big enough
		int N = mPointers.size();

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN: {
			// A pointer is down. Set up the pointers so we can track it.
			@SuppressWarnings("deprecation")
			final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// Grows the list so the index of the new pointer is valid; each new slot gets its own
			// tracker.
			while (N <= index) {
				PointerState ps = new PointerState();
				ps.mVelocity = VelocityTracker.obtain();
				mPointers.add(ps);
				N++;
			}
			final PointerState ps = mPointers.get(index);
			@SuppressWarnings("deprecation")
			VelocityTracker velocity = VelocityTracker.obtain();
			ps.mVelocity = velocity;
			ps.mCurDown = true;
			// this is for the first 2 points
			if (mPointers.size() >= 2) {
				if (mListener != null) {
					// Begin is reported only when exactly the second finger lands, from the
					// positions in this event.
					if (pointerCount == 2) {
						Point point = centerSegment(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
						mPreviousFocusX = point.x;
						mPreviousFocusY = point.y;
						// A zero distance makes the first MOVE keep the current scale instead of
						// dividing by zero.
						mPreviousDistance = 0.0f;// new distance
						Point pointer1 = new Point((int) event.getX(0), (int) event.getY(0));
						Point pointer2 = new Point((int) event.getX(1), (int) event.getY(1));
						mListener.onScaleBegin(mScaleFactor, point.x, point.y, pointer1, pointer2);
					}
				}
			}
		}
		}

		/*
		 * Update the pointer data we're tracking.
		 */
		if (mPointers.size() >= 2) {
			// Only the first two pointers are tracked; pointer ids index mPointers, so an id
			// beyond its size throws and is logged.
			for (int i = 0; i < 2; ++i) {
				try {
					final int id = event.getPointerId(i);
					final PointerState ps = mPointers.get(id);
					ps.mVelocity.addMovement(event);
					// Units of 1 give velocity in pixels per millisecond.
					ps.mVelocity.computeCurrentVelocity(1);
					final int historySize = event.getHistorySize();
					for (int h = 0; h < historySize; h++) {
						ps.mXs.add(event.getHistoricalX(i, h));
						ps.mYs.add(event.getHistoricalY(i, h));

					}
					ps.mXs.add(event.getX(i));
					ps.mYs.add(event.getY(i));
					ps.mCurX = (int) event.getX(i);
					ps.mCurY = (int) event.getY(i);
					ps.mCurPressure = event.getPressure(i);
					ps.mCurSize = event.getSize(i);
				} catch (Exception e) {
					Log.e("AFMultitouchWrapper", e.getMessage());
				}

			}
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			if (mPointers.size() >= 2) {
				if (mListener != null) {
					float focusX = 0;
					float focusY = 0;
					for (int i = 0; i < 2; i++) {
						focusX += mPointers.get(i).mCurX;
						focusY += mPointers.get(i).mCurY;
					}
					focusX /= 2;
					focusY /= 2;
					mPreviousFocusX = focusX;
					mPreviousFocusY = focusY;
					float tmpDistance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY, mPointers.get(1).mCurX, mPointers.get(1).mCurY);
					// The scale factor is the ratio to the previous MOVE, not to the gesture
					// start. Example: 200 px then 220 px gives 1.1.
					if (mPreviousDistance != 0.0f) {
						float moveDistance = tmpDistance / mPreviousDistance;
						mScaleFactor = moveDistance;
					}
					mPreviousDistance = tmpDistance;
					mListener.onScaleEvent(mScaleFactor, focusX, focusY);
				}
			}
		}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			// A non-primary pointer has gone up.
			if (mPointers.size() >= 2) {
				if (mListener != null) {
					if (pointerCount == 2) {
						// This shifts by ACTION_POINTER_ID_SHIFT, unlike the DOWN branch which
						// uses ACTION_POINTER_INDEX_SHIFT.
						PointerState ps = mPointers.get((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
						ps.mXs.add(Float.NaN);
						ps.mYs.add(Float.NaN);
						ps.mCurDown = false;
						// End reports the last scale and focus computed during MOVE.
						mListener.onScaleEnd(mScaleFactor, mPreviousFocusX, mPreviousFocusY);
					}
				}
			}
			break;
		}
		}

		// Every event with two or more pointers counts as handled, whatever its action.
		return true;
	}

	public static float distance(float sx, float sy, float ex, float ey) {
		float dx = sx - ex, dy = sy - ey;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static Point centerSegment(float sx, float sy, float ex, float ey) {
		return new Point((int) ((sx + ex) / 2), (int) ((sy + ey) / 2));
	}

	private float mPreviousFocusX;
	private float mPreviousFocusY;
	private float mPreviousDistance = 0;

	/**
	 * The listener for receiving notifications when gestures occur. If null
	 * (the default) then nothing is reported when gestures happen.
	 * 
	 * @see OnScaleCustomListener
	 */
	private OnScaleCustomListener mListener;

	public static interface OnScaleCustomListener {

		/**
		 * Responds to scaling events for a gesture in progress. Reported by
		 * pointer motion.
		 * 
		 * @param scaleFactor
		 *            ratio between the current and the previous distance of
		 *            the two pointers
		 * @param focusX
		 *            the x coordinate of the center between the pointers
		 * @param focusY
		 *            the y coordinate of the center between the pointers
		 */
		public void onScaleEvent(float scaleFactor, float focusX, float focusY);

		/**
		 * Responds to the beginning of a scaling gesture. Reported by a second
		 * pointer going down.
		 * 
		 * @param scaleFactor
		 *            the current scale factor
		 * @param focusX
		 *            the x coordinate of the center between the pointers
		 * @param focusY
		 *            the y coordinate of the center between the pointers
		 * @param p1
		 *            position of the first pointer
		 * @param p2
		 *            position of the second pointer
		 */
		public void onScaleBegin(float scaleFactor, float focusX, float focusY, Point p1, Point p2);

		/**
		 * Responds to the end of a scaling gesture. Reported by a pointer going
		 * up.
		 * 
		 * @param scaleFactor
		 *            the last scale factor
		 * @param focusX
		 *            the last x coordinate of the center between the pointers
		 * @param focusY
		 *            the last y coordinate of the center between the pointers
		 */
		public void onScaleEnd(float scaleFactor, float focusX, float focusY);
	}

	public OnScaleCustomListener getListener() {
		return mListener;
	}

	public void setOnScaleCustomListener(OnScaleCustomListener listener) {
		mListener = listener;
	}
}
