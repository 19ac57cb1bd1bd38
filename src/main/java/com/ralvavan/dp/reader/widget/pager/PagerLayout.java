package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.utils.EventListenerList;

import reader.pageturn.BasePageTransformer;
import reader.pageturn.TransformerFactory;

import java.util.EventListener;

public class PagerLayout extends ViewGroup {

	private static String TAG = "PagerLayout";

	/**
	 * The interface to implement to do some action when the scroll state is
	 * changed.
	 */
	public static interface OnScrollListener {

		/**
		 * This method is called when the PagerLayout has scrolled.
		 * 
		 * @param initialX
		 *            The initial x position when the scroll starts.
		 * @param initialY
		 *            The initial y position when the scroll starts.
		 * @param l
		 *            The new x position.
		 * @param t
		 *            The new y position.
		 * @param oldl
		 *            The old x position.
		 * @param oldt
		 *            The old y position.
		 */
		void onScrolled(int initialX, int initialY, int l, int t, int oldl, int oldt);
	}

	/**
	 * The basic action listener. These methods are called when an event occurs
	 * on PagerLayout instance.
	 */
	public static interface PagerListener extends EventListener {

		/**
		 * Notifies the listener when the drag ended.
		 */
		void onTouchReleased();

		/**
		 * A listener method that monitors when page is being dragged.
		 * 
		 * @param scrollX
		 * @param scrollY
		 */
		boolean onPageDragged(float scrollX, float scrollY);

		/**
		 * Notifies the listener when the well asks for scrolling.
		 * 
		 * @param pager
		 * @param index
		 *            The index of the tmpNextScreen.
		 * @param well
		 *            The well which uses the listener.
		 * @param duration
		 *            The scroll duration.
		 */
		boolean onPageScrollRequested(PagerLayout pager, int index, ITouchEventWell well, float duration);

		/**
		 * Notifies the listener when a well start scrolling.
		 * 
		 * @param pager
		 * @param index
		 *            The index of the tmpNextScreen.
		 * @param well
		 *            The well which uses the listener.
		 */
		void onPageScrollStarted(PagerLayout pager, int index, ITouchEventWell well);

		/**
		 * Notifies the listener when the current page is reselected.
		 * 
		 * @param index
		 * @param pager
		 * @param well
		 *            The well which uses the listener.
		 */
		void onPageReselected(PagerLayout pager, int index, ITouchEventWell well);

		/**
		 * Notifies the listener when a well has finished the scrolling process.
		 * 
		 * @param pager
		 * @param index
		 *            The index of the new current page.
		 * @param well
		 *            The well which uses the listener.
		 */
		void onPageSelected(PagerLayout pager, int index, ITouchEventWell well);

	}

	private boolean snapEnabledWhenScaled;

	protected int orientation;

	protected float lastMotionX;
	protected float lastMotionY;

	protected int touchSlop;
	protected int maximumVelocity;
	protected int currentScreen;
	protected int targetScreen = -1;
	protected int marginViews;
	protected boolean inversedReading;
	protected boolean activatedDefaultTouchEvent;

	protected int touchState = 0;
	protected Rect bounds;
	protected Rect scrollBounds;
	protected EventListenerList listeners = new EventListenerList();
	protected Scroller scroller;
	protected ITouchEventWell well;
	private int initialXScrollStarted;
	private int initialYScrollStarted;

	protected VelocityTracker velocityTracker;

	protected OnScrollListener scrollListener;

	protected PagerAdapter adapter;

	protected int tmpNextScreen = -1;

	protected BasePageTransformer pageTransformer;

	protected boolean pageTransformationEnabled;

	protected boolean transitionLocked = false;

	public PagerLayout(Context context) {
		super(context);
		init();
	}

	private void init() {

		initialXScrollStarted = 0;
		initialYScrollStarted = 0;
		snapEnabledWhenScaled = true;
		bounds = new Rect(0, 0, 0, 0);
		scrollBounds = new Rect();

		// move smoothly at beginning and end of scroll
		scroller = new Scroller(getContext(), new DecelerateInterpolator(2));

		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		orientation = 0;
		inversedReading = false;
		marginViews = 0;
		activatedDefaultTouchEvent = true;

		setPageTransformationEnabled(true);

		pageTransformer = TransformerFactory.getInstance().getTransformer(DocumentSettings.TransitionType.NONE);
	}

	/**
	 * Used to scroll the view to an absolute page.
	 * 
	 * @param index
	 *            The index of the page to scroll to.
	 * @param dispatch
	 *            Whether or not to notify the listener.
	 */
	public void jumpToScreen(int index, boolean dispatch) {

		// The index is clamped into the valid range. With no children it becomes 0.
		currentScreen = Math.min(index, (getChildCount() - 1));
		currentScreen = Math.max(0, currentScreen);

		int x = 0;
		int y = 0;

		if (dispatch) {
			// The scroll-started notification is sent before the jump and the selection after it.
			// Both pass a null well.
			dispatchPageScrollStarted(null, currentScreen);
		}

		if (!inversedReading) {
			if (orientation != 0) {
				y = (currentScreen * getHeight()) + currentScreen * marginViews;
			} else {
				x = (currentScreen * getWidth()) + currentScreen * marginViews;
			}
		} else {
			if (orientation != 0) {
				y = -((currentScreen * getHeight()) + currentScreen * marginViews);
			} else {
				x = -((currentScreen * getWidth()) + currentScreen * marginViews);
			}
		}

		scrollTo(x, y);

		if (dispatch) {
			dispatchPageSelected(null, currentScreen);
		}

		invalidate();
	}

	public void transformPages() {
		if (pageTransformer != null) {

			pageTransformer.setOrientation(getOrientation());

			// Camera distance is only raised for transformers with a custom drawing order.
			// Otherwise it is set to 0 times the size.
			float density = pageTransformer.isCustomDrawingOrder() ?
					getContext().getResources().getDisplayMetrics().density * 2f : 0f;

			View currentScreenChild = getChildAt(currentScreen);

			if (getOrientation() == 0) {
				float position;
				if (currentScreenChild != null && currentScreenChild.getVisibility() != View.GONE) {
					// Position is the page offset from the viewport in page units: 0 is fully
					// shown and -1 or 1 is one page away. Only the current page and the transient
					// next page are transformed.
					position = (currentScreenChild.getLeft() - getScrollX()) / (float) currentScreenChild.getWidth();
					pageTransformer.transformPage(currentScreenChild, position);
					currentScreenChild.setCameraDistance(currentScreenChild.getWidth() * density);
				}

				View tmpNextChild = getChildAt(tmpNextScreen);
				if (tmpNextChild != null && tmpNextChild.getVisibility() != View.GONE) {
					position = (tmpNextChild.getLeft() - getScrollX()) / (float) tmpNextChild.getWidth();
					pageTransformer.transformPage(tmpNextChild, position);
					tmpNextChild.setCameraDistance(tmpNextChild.getWidth() * density);
				}
			} else {
				float position;
				if (currentScreenChild != null && currentScreenChild.getVisibility() != View.GONE) {
					position = (currentScreenChild.getTop() - getScrollY()) / (float) currentScreenChild.getHeight();
					pageTransformer.transformPage(currentScreenChild, position);
					currentScreenChild.setCameraDistance(currentScreenChild.getHeight() * density);
				}

				View tmpNextChild = getChildAt(tmpNextScreen);
				if (tmpNextChild != null && tmpNextChild.getVisibility() != View.GONE) {
					position = (tmpNextChild.getTop() - getScrollY()) / (float) tmpNextChild.getHeight();
					pageTransformer.transformPage(tmpNextChild, position);
					tmpNextChild.setCameraDistance(tmpNextChild.getHeight() * density);
				}
			}
		}
	}

	/**
	 * Aborts the current scroll animation and locks page transitions until
	 * {@link #unlockTransitions()} is called.
	 */
	public void abortScroll() {

		// abortScroll sets the lock before stopping the animation, so the next computeScroll sees
		// it. Only unlockTransitions clears it.
		transitionLocked = true;

		scroller.abortAnimation();

	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame scrolls and schedules another frame. Selection is
		// only resolved once the animation reports it is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (targetScreen != currentScreen && targetScreen != -1) {

			// When transitions are locked by abortScroll, parallax and transformer cleanup are
			// skipped, but the page is still selected below.
			if (!transitionLocked) {
				getAdapter().clearParallaxAt(getContext(), currentScreen, tmpNextScreen);
				if (pageTransformationEnabled && tmpNextScreen != -1) {
					transformPages();
					setTmpNextScreen(-1);
				}
			}

			// targetScreen is clamped again because children may have been removed while the
			// animation ran.
			currentScreen = Math.min(targetScreen, (getChildCount() - 1));
			currentScreen = Math.max(0, currentScreen);
			dispatchPageSelected(well, currentScreen);
			// Resetting to -1 makes sure the selection is dispatched once, not on every later
			// computeScroll.
			targetScreen = -1;
		} else if (targetScreen == currentScreen && targetScreen != -1) {
			dispatchPageReselected(well, currentScreen);
			targetScreen = -1;
		} else if (tmpNextScreen == currentScreen && targetScreen == -1 && pageTransformationEnabled && !transitionLocked) {
			// if transition from current screen to itself, we need to reset tmpNextScreen.
			// This happens when scroll drag is too short and released.
			if (pageTransformer != null) {
				pageTransformer.transformPage(getChildAt(currentScreen), 0.0f);
				setTmpNextScreen(-1);
			}
		}
	}

	/**
	 * Track ours motion.
	 * 
	 * @param event
	 */
	public void trackMotion(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	protected void updateScrollBounds() {

		int count = getChildCount();

		if (count > 0) {

			final View last = getChildAt(count - 1);

			scrollBounds.left = 0;
			scrollBounds.top = 0;
			// scrollBounds ends at the last page's origin, which is the furthest scroll position.
			// bounds covers the full content extent, which is mirrored in inversed reading. Both
			// keep their old values when there are no children.
			scrollBounds.right = last.getLeft();
			scrollBounds.bottom = last.getTop();

			if (!inversedReading) {

				bounds.left = 0;
				bounds.top = 0;
				bounds.right = last.getRight();
				bounds.bottom = last.getBottom();

			} else {

				bounds.left = last.getLeft();
				bounds.top = last.getTop();
				bounds.right = getWidth();
				bounds.bottom = getHeight();

			}
		}
	}

	/**
	 * Initializes the PageTransformer from the adapter if none is set, or
	 * falls back to the default one.
	 */
	public void initializePageTransformer() {
		// A transformer is built per transition only while a next page is pending. With no pending
		// page the default one is restored.
		if (tmpNextScreen != -1) {
			// An existing transformer is kept. It is only replaced by one from the adapter when
			// the field is null.
			if (pageTransformer == null) {
				if (getAdapter() != null) {
					pageTransformer = getAdapter().createPageTransformer(getContext(), currentScreen, tmpNextScreen);
				} else {
					Log.e(TAG, "null adapter in initializePageTransformer. Adapter can't be null.");
					setDefaultPageTransformer();
				}

				// The adapter may return null, in which case the default transformer is used.
				if (pageTransformer != null) {
					pageTransformer.setOrientation(getOrientation());
				} else {
					setDefaultPageTransformer();
				}
			}
		} else {
			setDefaultPageTransformer();
		}
	}

	protected void setDefaultPageTransformer() {
		pageTransformer = TransformerFactory.getInstance().getTransformer(DocumentSettings.TransitionType.NONE);
		if (pageTransformer != null) {
			pageTransformer.setOverlayEnabled(false);
			pageTransformer.setOrientation(getOrientation());
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		int childLeft = 0;
		int childTop = 0;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {

			final View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {

				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();

				if (!inversedReading) {

					if (orientation == 0) {
						// Children are laid out edge to edge along the axis with marginViews
						// between them. GONE children take no space.
						child.layout(childLeft, 0, childLeft + w, h);
						childLeft += w + marginViews;
					} else {
						child.layout(0, childTop, w, childTop + h);
						childTop += h + marginViews;
					}

				} else {

					if (orientation == 0) {
						// In inversed reading, pages run toward negative coordinates, so page i
						// starts at -(i * (size + margin)).
						final int pos = -childLeft;
						child.layout(pos, 0, pos + w, h);
						childLeft += w + marginViews;
					} else {
						final int pos = -childTop;
						child.layout(0, pos, w, pos + h);
						childTop += h + marginViews;
					}
				}
			}
		}

		updateScrollBounds();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured with the pager's own specs, so every page is exactly one viewport
		// in size. For that reason the specs must be EXACTLY.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		int size = getChildCount();
		for (int i = 0; i < size; ++i) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		// Listeners get the start position of the last animated scroll, so they can measure
		// progress from it.
		notifyScrollChanged(initialXScrollStarted, initialYScrollStarted, l, t, oldl, oldt);

		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int x = 0;
		int y = 0;

		// The scroll is rebuilt from currentScreen using the new size, so the same page stays in
		// view after a resize or rotation.
		if (!inversedReading) {
			if (orientation != 0) {
				y = (currentScreen * h) + currentScreen * marginViews;
			} else {
				x = (currentScreen * w) + currentScreen * marginViews;
			}
		} else {
			if (orientation != 0) {
				y = -((currentScreen * h) + currentScreen * marginViews);
			} else {
				x = -((currentScreen * w) + currentScreen * marginViews);
			}
		}

		scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// When default touch handling is off, events are left to the caller.
		if (!activatedDefaultTouchEvent) {
			return false;
		}

		trackMotion(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		boolean result = false;

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			// Remember where the motion event started
			lastMotionX = x;
			lastMotionY = y;
			// A touch that lands during an animation stops it. The state is then 0 because the
			// abort finishes the scroller.
			touchState = scroller.isFinished() ? 0 : 1;

			result = true;
			break;

		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) Math.abs(x - lastMotionX);
			int deltaY = (int) Math.abs(y - lastMotionY);

			boolean xMoved = deltaX > touchSlop;
			boolean yMoved = deltaY > touchSlop;

			// A drag only starts once movement along the paging axis exceeds the touch slop. After
			// that every move scrolls.
			if ((xMoved && orientation == 0) || (yMoved && orientation == 1)) {
				touchState = 1;
			}

			if (touchState == 1) {

				final int deltaYMotion = (int) (lastMotionY - y);
				final int deltaXMotion = (int) (lastMotionX - x);

				lastMotionX = x;
				lastMotionY = y;
				int scrollX = getScrollX();
				int scrollY = getScrollY();

				deltaX = 0;
				deltaY = 0;

				if (!inversedReading) {

					if (orientation != 0) {

						if (deltaYMotion < 0) {
							// up direction by drawing
							if (scrollY > 0) {
								// The delta is clamped so the scroll stays between page 0 and the
								// last page's end.
								deltaY = Math.max(-scrollY, deltaYMotion);
							}
						} else if (deltaYMotion > 0) {
							// down direction by drawing
							final int availableToScroll = getChildAt(getChildCount() - 1).getBottom()
							        - scrollY - getHeight();
							if (availableToScroll > 0) {
								deltaY = Math.min(availableToScroll, deltaYMotion);
							}
						}

					} else {
						// left direction for a free scrolling

						if (deltaXMotion < 0) {
							// right direction for a constrained scrolling
							if (scrollX > 0) {
								deltaX = Math.max(-scrollX, deltaXMotion);
							}
						} else if (deltaXMotion > 0) {
							// left direction for a constrained scrolling
							final int availableToScroll = getChildAt(getChildCount() - 1).getRight()
							        - scrollX - getWidth();
							if (availableToScroll > 0) {
								deltaX = Math.min(availableToScroll, deltaXMotion);
							}
						}
					}
				} else {

					if (orientation != 0) {

						if (deltaYMotion < 0) {
							// up direction by drawing
							final int max = getChildAt(getChildCount() - 1).getTop() - scrollY;
							if (max < 0) {
								deltaY = Math.max(max, deltaYMotion);
							}
						} else if (deltaYMotion > 0) {
							// down direction by drawing
							if (scrollY < 0) {
								deltaY = Math.min(-scrollY, deltaYMotion);
							}
						}

					} else {
						// left direction for a free scrolling

						if (deltaXMotion < 0) {
							// right direction for a constrained scrolling
							final int max = getChildAt(getChildCount() - 1).getLeft() - scrollX;
							if (max < 0) {
								deltaX = Math.max(max, deltaXMotion);
							}
						} else if (deltaXMotion > 0) {
							// left direction for a constrained scrolling
							if (scrollX < 0) {
								deltaX = Math.min(-scrollX, deltaXMotion);
							}
						}
					}
				}

				scrollBy(deltaX, deltaY);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == 1) {
				// Take the MotionEvent's Velocity
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				final int velocityX = (int) velocityTracker.getXVelocity();
				final int velocityY = (int) velocityTracker.getYVelocity();

				int targetScreen = -1;

				if (!inversedReading) {

					if (orientation == 0) {
						// 700 pixels per second is the fling threshold, measured over a 1000 ms
						// window. A fling moves at most one page, and slower releases snap to the
						// nearest page.
						if (velocityX > 700 && currentScreen > 0) {
							// Fling hard enough to move left
							targetScreen = currentScreen - 1;
						} else if (velocityX < -700 && currentScreen < getChildCount() - 1) {
							// Fling hard enough to move right
							targetScreen = currentScreen + 1;
						}
					} else {
						if (velocityY > 700 && currentScreen > 0) {
							// Fling hard enough to move left
							targetScreen = currentScreen - 1;
						} else if (velocityY < -700 && currentScreen < getChildCount() - 1) {
							// Fling hard enough to move right
							targetScreen = currentScreen + 1;
						}
					}
				} else {

					if (orientation == 0) {
						// In inversed reading the fling directions are swapped, because the next
						// page lies on the negative side.
						if (velocityX < -700 && currentScreen > 0) {
							// Fling hard enough to move left
							targetScreen = currentScreen - 1;
						} else if (velocityX > 700 && currentScreen < getChildCount() - 1) {
							// Fling hard enough to move right
							targetScreen = currentScreen + 1;
						}
					} else {
						if (velocityY < -700 && currentScreen > 0) {
							// Fling hard enough to move left
							targetScreen = currentScreen - 1;
						} else if (velocityY > 700 && currentScreen < getChildCount() - 1) {
							// Fling hard enough to move right
							targetScreen = currentScreen + 1;
						}
					}
				}

				if (targetScreen != -1) {
					smoothScrollToScreen(targetScreen);
				} else {
					scrollToNearestPage();
				}

				// The tracker is only recycled after a drag. Taps keep it until
				// recycleVelocityTracker is called.
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = 0;
			break;
		}

		// Every event reaches this point with result false and is reported as consumed, so the
		// gesture keeps coming to this view.
		if (!result) {
			result = true;
		}

		return result;
	}

	/**
	 * Scrolls to the nearest page using the given well. Clients who want a
	 * more precise control could use animateToPage(ITouchEventWell well, int
	 * index, long time)
	 * 
	 * @param well
	 */
	public void scrollToNearestPage(ITouchEventWell well) {
		if (!inversedReading) {
			if (orientation == 0) {

				int width = getWidth();
				if (width > 0) {
					// Adding half a page before the integer division rounds to the nearest page.
					// With width 1000 and margin 20, scrollX 1600 gives 2100 / 1020 = page 2. A
					// zero width is skipped to avoid dividing by zero.
					animateToPage(well, (getScrollX() + width / 2) / (width + marginViews), 650);
				}
			} else {

				int height = getHeight();
				if (height > 0) {
					animateToPage(well, (getScrollY() + height / 2) / (height + marginViews), 650);
				}
			}
		} else {

			if (orientation == 0) {

				int width = getWidth();
				if (width > 0) {
					// In inversed reading the scroll offsets are negative, so they are negated to
					// get a non-negative page index.
					animateToPage(well, (-getScrollX() + width / 2) / (width + marginViews), 650);
				}
			} else {

				int height = getHeight();
				if (height > 0) {
					animateToPage(well, (-getScrollY() + height / 2) / (height + marginViews), 650);
				}
			}
		}
	}

	/**
	 * Scrolls to the nearest page without a well. Clients who want a more
	 * precise control could use animateToPage(ITouchEventWell well, int
	 * index, long time)
	 */
	public void scrollToNearestPage() {
		scrollToNearestPage(null);
	}

	/**
	 * Scroll animation speed is fixed to 650.
	 * 
	 * @param snapIndex
	 *            The index of the screen for the viewSwitcher to snap to.
	 */
	public void smoothScrollToScreen(int snapIndex) {
		animateToPage(null, snapIndex, 650);
	}

	/**
	 * Scroll animation speed is dependent to time.
	 * 
	 * @param snapIndex
	 *            The index of the screen for the viewSwitcher to snap to.
	 * @param time
	 *            The scroll speed. A high time means a slow movement and a low
	 *            time means a fast movement.
	 */
	public void smoothScrollToScreen(int snapIndex, long time) {
		animateToPage(null, snapIndex, time);
	}

	/**
	 * Scrolls to the nearest view at index.
	 * 
	 * <p>
	 * The scrolling is dependent to the parameter time.
	 * 
	 * @param well
	 *            The well that requires scrolling.
	 * @param index
	 *            The index of the page to scroll to.
	 * @param time
	 *            The time of the scrolling. The speed of the scrolling is
	 *            dependent to this parameter. The bigger the time, the slower
	 *            will be the scrolling.
	 */
	public void animateToPage(ITouchEventWell well, int index, long time) {

		// we do not want any scrolling during a scrolling, so
		// irrespective of
		// the type of scrolling (immediate or gradual), we return
		// immediately if are currently scrolling "gradually"
		// (the boolean updates to false only when fling terminates)

		if (!scroller.isFinished()) {
			return;
		}

		this.well = well;

		// The index is clamped into 0..childCount-1. With no children this gives 0, so
		// targetScreen is never -1 after this point.
		int newIndex = Math.min(index, getChildCount() - 1);
		newIndex = Math.max(0, newIndex);
		targetScreen = newIndex;

		// tmpNextScreen is only set when the page really changes, so a transformer is not rebuilt
		// for a snap back to the same page.
		if (targetScreen != currentScreen) {
			setTmpNextScreen(targetScreen);
		}

		if (targetScreen != currentScreen) {

			dispatchPageScrollStarted(well, targetScreen);

		}

		final int startX = getScrollX();
		final int startY = getScrollY();

		// distance between two pages, margin included
		final int isHorizontal = orientation == 0 ? 1 : 0;
		final int offset = (isHorizontal != 0 ? getWidth() : getHeight()) + marginViews;
		final int factor = inversedReading ? -1 : 1;
		// Delta is the signed distance from the current scroll to the target page. For example,
		// with width 1000, margin 20 and index 2 in normal reading from scrollX 500, delta is 2 *
		// 1020 - 500 = 1540. In inversed reading the target offset is negative.
		final int delta = newIndex * offset * factor - (isHorizontal != 0 ? startX
		        : startY);
		// Duration scales with the distance in page units: moving 1.5 pages with time 650 gives
		// 975 ms, and a zero delta gives a zero duration.
		final int duration = (int) (((float) Math.abs(delta)) / offset * time);
		final int newScrollX = isHorizontal != 0 ? delta : startX;
		final int newScrollY = isHorizontal != 0 ? startY : delta;

		initialXScrollStarted = startX;
		initialYScrollStarted = startY;

		scroller.startScroll(startX, startY, newScrollX, newScrollY, duration);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Every scroll, whether from a drag, an animation or a jump, reapplies the page transforms
		// while a transition is pending.
		if (pageTransformationEnabled && tmpNextScreen != -1) {
			transformPages();
		}
	}

	public void addPagerListener(PagerListener listener) {
		listeners.add(PagerListener.class, listener);
	}

	public void removePagerListener(PagerListener listener) {
		listeners.remove(PagerListener.class, listener);
	}

	public void notifyTouchReleased(ITouchEventWell well, int index) {
		PagerListener[] currentListeners = listeners.getListeners(PagerListener.class);
		for (PagerListener listener : currentListeners) {
			listener.onTouchReleased();
		}
	}

	/**
	 * Call this method to notify listeners that dragging occured.
	 * 
	 * @param well
	 *            The calling well.
	 * @param index
	 *            The current index.
	 * @param scrollX
	 *            The scrollX at the dragging period.
	 * @param scrollY
	 *            The scrollY at the dragging period.
	 */
	public void notifyPageDragged(ITouchEventWell well, int index,
	        float scrollX, float scrollY) {
		PagerListener[] currentListeners = listeners.getListeners(PagerListener.class);
		for (PagerListener atm : currentListeners) {
			atm.onPageDragged(scrollX, scrollY);
		}
	}

	/**
	 * Notifies listeners that the current page was reselected.
	 * 
	 * @param well
	 *            The calling well.
	 * @param index
	 *            The reselected index.
	 */
	public void notifyPageReselected(ITouchEventWell well, int index) {
		PagerListener[] currentListeners = listeners.getListeners(PagerListener.class);
		for (PagerListener atm : currentListeners) {
			atm.onPageReselected(this, index, well);
		}
	}

	public boolean notifyPageScrollRequested(ITouchEventWell well, int index, float duration) {
		boolean result = true;
		PagerListener[] currentListeners = listeners.getListeners(PagerListener.class);
		for (PagerListener atm : currentListeners) {
			// The result is the AND of all listeners. The short-circuit stops calling listeners
			// after the first false.
			result = result && atm.onPageScrollRequested(this, index, well, duration);
		}
		return result;
	}

	/**
	 * Notifies listeners that the scrolling starts.
	 * 
	 * @param well
	 * @param index
	 */
	public void notifyPageScrollStarted(ITouchEventWell well, int index) {
		// The well is kept until notifyPageSelected clears it, so a later computeScroll can report
		// with the same well.
		this.well = well;
		PagerListener[] currentListeners = listeners.getListeners(PagerListener.class);
		for (PagerListener listener : currentListeners) {
			listener.onPageScrollStarted(this, index, well);
		}
	}

	public void notifyPageSelected(ITouchEventWell well, int index) {
		PagerListener[] currentListeners = listeners.getListeners(PagerListener.class);
		for (PagerListener listener : currentListeners) {
			listener.onPageSelected(this, index, well);
		}
		this.well = null;
	}

	public void notifyScrollChanged(int initialXScrollStarted2,
	        int initialYScrollStarted2, int l, int t, int oldl, int oldt) {
		if (scrollListener != null) {
			scrollListener.onScrolled(initialXScrollStarted2, initialYScrollStarted2, l, t,
			        oldl, oldt);
		}
	}

	/**
	 * Return to the pool a previously allocated VelocityTracker.
	 */
	public void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	protected void dispatchPageScrollStarted(ITouchEventWell well, int index) {
		PagerLayout.this.notifyPageScrollStarted(well, index);
	}

	protected void dispatchPageReselected(ITouchEventWell well, int index) {
		PagerLayout.this.notifyPageReselected(well, index);
	}

	protected void dispatchPageSelected(ITouchEventWell well, int index) {
		PagerLayout.this.notifyPageSelected(well, index);
	}

	/**
	 * Animates to the view at the specified index with the default duration.
	 * 
	 * @param well
	 *            The well which uses this method. The well will be notified of
	 *            actions through a listener.
	 * @param snapIndex
	 *            The index of the page to scroll to.
	 */
	public void animateToPage(ITouchEventWell well, int snapIndex) {
		animateToPage(well, snapIndex, 650);
	}

	/**
	 * Do we enable default touch event or do we disable it and let the user
	 * handle it ?
	 * 
	 * @param activatedDefaultTouchEvent
	 */
	public void setActivatedDefaultTouchEvent(boolean activatedDefaultTouchEvent) {
		this.activatedDefaultTouchEvent = activatedDefaultTouchEvent;
	}

	/**
	 * Set the adapter for the pagerlayout
	 * 
	 * @param adapter
	 */
	public void setAdapter(PagerAdapter adapter) {

		this.adapter = adapter;
	}

	/**
	 * Set the adapter for the pagerlayout only. The swapIndexes flag is not
	 * used here.
	 * 
	 * @param adapter
	 */
	public void setAdapterOnly(PagerAdapter adapter, boolean swapIndexes) {
		setAdapter(adapter);
	}

	/**
	 * Set the new current Screen
	 * 
	 * @param index
	 */
	public void setCurrentScreen(int index) {
		jumpToScreen(index, true);
	}

	/**
	 * Set the guttering between pages. Use this method to set an "artificial"
	 * dimension between the pages.
	 * 
	 * @param marginViews
	 *            between the pages if > 0. 0 by default.
	 */
	public void setMarginViews(int marginViews) {
		this.marginViews = marginViews;
	}

	/**
	 * Set the scrollListener
	 * 
	 * @param scrollListener
	 */
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Turn on/off applying PageTransformers.
	 */
	public void setPageTransformationEnabled(boolean enabled) {
		this.pageTransformationEnabled = enabled;
	}

	/**
	 * @return the snap-when-scaled flag.
	 */
	public boolean isSnapEnabledWhenScaled() {
		return snapEnabledWhenScaled;
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public Rect getBounds() {
		return bounds;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public int getInitialXScrollStarted() {
		return initialXScrollStarted;
	}

	public int getInitialYScrollStarted() {
		return initialYScrollStarted;
	}

	/**
	 * Get the marginViews between pages.
	 * 
	 * @return the margin between pages.
	 */
	public int getMarginViews() {
		return marginViews;
	}

	public int getMaximumVelocity() {
		return maximumVelocity;
	}

	public int getOrientation() {
		return orientation;
	}

	public boolean getPageTransformationEnabled() {
		return pageTransformationEnabled;
	}

	public Rect getScrollBounds() {
		return scrollBounds;
	}

	/**
	 * Set the orientation and request a new layout if it changed.
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		// A relayout is only requested when the orientation changes. The current scroll offset is
		// not recomputed here.
		if (this.orientation != orientation) {
			this.orientation = orientation;
			requestLayout();
		}
	}

	/**
	 * Define the snap-when-scaled flag.
	 * 
	 * @param snapEnableWhenScaled
	 */
	public void setSnapEnableWhenScaled(boolean snapEnableWhenScaled) {
		this.snapEnabledWhenScaled = snapEnableWhenScaled;
	}

	public Scroller getScroller() {
		return scroller;
	}

	public void setScrollerInterpolator(Interpolator interpolator) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// The running animation is aborted before the scroller is replaced, so that it does not
		// keep running on the old instance.
		scroller = new Scroller(getContext(), interpolator);
	}

	public int getTmpNextScreen() {
		return tmpNextScreen;
	}

	public void setTmpNextScreen(int tmpNextScreen) {
		// The transformer is reinitialised only on a real change of tmpNextScreen, and not while
		// transitions are locked.
		if (tmpNextScreen != this.tmpNextScreen) {
			this.tmpNextScreen = tmpNextScreen;
			if (pageTransformationEnabled && !transitionLocked) {
				initializePageTransformer();
			}
		}
	}

	public VelocityTracker getVelocityTracker() {
		return velocityTracker;
	}

	/**
	 * Inversed reading direction
	 * 
	 * @return true if the new next page is on the left, false if the next page
	 *         is on the right
	 */
	public boolean isInversedReading() {
		return inversedReading;
	}

	/**
	 * Set the reading direction and request a new layout.
	 */
	public void setInversedReading(boolean inversedReading) {
		this.inversedReading = inversedReading;
		requestLayout();
	}

	/**
	 * Is it the last screen ?
	 */
	public boolean isLastScreen() {
		// With no children this compares currentScreen to -1, so it returns false.
		return (getCurrentScreen() == getChildCount() - 1);
	}

	public void unlockTransitions() {
		transitionLocked = false;
	}

}
