/*
 * Shows adapter items as pages laid end to end along one axis, keeping only the pages near the
 * visible window attached as children and recycling the rest. The scroll position is one number,
 * currentOffset, which is 0 at page 0 and drops by one page length per page. pageToOffset and
 * offsetToPage convert between pages and offsets, using the fixed pageSize unless it is -1, and
 * the view's width or height otherwise. Touches pass through a GestureDetector: drags call
 * setOffset directly, while releases and flings end in moveToPage, driven by a Scroller polled
 * every 16 ms, or by an AnimationMultiple whose end snaps to the nearest page. settlePage finishes
 * each move by notifying the listener and storing currentPage.
 */
package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class PagedView extends ViewGroup implements
		AnimationMultiple.AnimationMultipleListener, GestureDetector.OnGestureListener {

	/**
	 * Runs scrollRunnable repeatedly while a smooth scroll is in progress; onDown removes it from
	 * the queue.
	 */
	protected final Handler handler = SafeHandler.getInstance()
			.createHandler();
	/**
	 * Pages currently added as children, keyed by adapter position; setOffset and onLayout keep
	 * only the range around the visible window.
	 */
	protected SparseArray<View> attachedViews = new SparseArray<View>();
	/**
	 * Detached pages waiting to be handed back to the adapter as convertView by obtainView.
	 */
	protected Queue<View> recycledViews = new LinkedList<View>();
	protected Scroller scroller;
	protected OnPagedItemClickListener itemClickListener;
	/**
	 * True while the last touch event had more than one pointer; onScroll ignores drags while it
	 * is set.
	 */
	private boolean multiTouch;
	protected AnimationMultiple animation;
	private int currentPage;
	protected int gravity;
	private GestureDetector gestureDetector;
	private PagedView.OnPagedViewChangeListener pageChangeListener;
	private BaseAdapter adapter;
	/**
	 * Taken from adapter.getCount() in setAdapter; pageToOffset(pageCount - 1) is the lowest
	 * offset that onScroll and onFling accept.
	 */
	protected int pageCount;
	/**
	 * Scroll position along the axis in pixels: 0 at page 0 and -page * page length when a page is
	 * aligned, so it is negative once scrolled forward.
	 */
	protected int currentOffset;
	/**
	 * How many pages fit in the visible size, set in onSizeChanged; it widens the range of pages
	 * kept attached.
	 */
	protected int visiblePageCount;
	/**
	 * Target of a running smooth scroll, or -1 when none is running; settlePage resets it.
	 */
	private int pendingPage = -1;
	/**
	 * Scratch list for recycleOutOfRange, kept as a field so each call reuses it.
	 */
	private List<Integer> removedKeys = new ArrayList<Integer>();
	/**
	 * LinearLayout.HORIZONTAL or VERTICAL; setOrientation accepts only these two values.
	 */
	protected int orientation;
	/**
	 * Fixed page length in pixels along the axis, or -1 to use this view's full width or height.
	 */
	protected int pageSize;
	private int maxFlingVelocity;
	/**
	 * Scrolls start with y fixed at 0, so getCurrX carries the offset for both orientations. Each
	 * tick moves the pages and reposts itself; once the scroller finishes, the move settles on
	 * pendingPage.
	 */
	protected Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			Scroller scroller = PagedView.this.scroller;
			if (!scroller.isFinished()) {
				scroller.computeScrollOffset();
				setOffset(scroller.getCurrX());
				handler.postDelayed(this, 16);
			} else {
				settlePage(pendingPage);
			}
		}
	};
	protected boolean layoutEnabled;
	/**
	 * setAdapter resets currentPage to 0 and rebuilds every child, so the page is saved first,
	 * restored afterwards, and the offset moved back to it.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int currentPage = PagedView.this.currentPage;
			setAdapter(adapter);
			PagedView.this.currentPage = currentPage;
			setOffset(pageToOffset(currentPage));
		}

		@Override
		public void onInvalidated() {
		}
	};

	public PagedView(Context context) {
		this(context, null);
	}

	/**
	 * Detaches each attached page whose position lies outside first..last inclusive and queues it
	 * for reuse by obtainView.
	 */
	private void recycleOutOfRange(int first, int last) {
		SparseArray<View> recycleViews = this.attachedViews;
		List<Integer> removedKeys = this.removedKeys;

		removedKeys.clear();
		int size = recycleViews.size();
		for (int i = 0; i < size; i++) {
			int pos = recycleViews.keyAt(i);
			if (pos < first || pos > last) {
				View removedView = recycleViews.valueAt(i);
				removeView(removedView);
				recycledViews.add(removedView);
				removedKeys.add(pos);
			}
		}

		// Keys are deleted only after the scan, because deleting from the SparseArray inside the
		// loop would shift the indices that keyAt and valueAt walk.
		size = removedKeys.size();
		for (int i = 0; i < size; i++) {
			recycleViews.delete(removedKeys.get(i));
		}
	}

	/**
	 * Clamps cPage to 0..pageCount-1. Already at its offset, the move only settles. Smooth moves
	 * go through the scroller and scrollRunnable; instant ones go through setOffset, then
	 * settlePage. Example: page length 250, currentOffset -300, cPage 2 gives target -500 and a
	 * delta of -200.
	 */
	private void moveToPage(int cPage, boolean smoothScroll) {
		int destinationPage = Math.max(0, Math.min(cPage, pageCount - 1));

		int destinationOffset = pageToOffset(destinationPage);
		destinationOffset -= currentOffset;
		if (destinationOffset == 0) {
			settlePage(destinationPage);
			return;
		}

		if (smoothScroll) {
			pendingPage = destinationPage;

			scroller.startScroll(currentOffset, 0, destinationOffset, 0);
			handler.post(scrollRunnable);
		} else {
			setOffset(currentOffset + destinationOffset);
			settlePage(destinationPage);
		}
	}

	/**
	 * Measures a page at one page length along the axis and the full view size across it, narrowed
	 * by the child's layout params. It then places the page relative to the current scroll.
	 */
	private void layoutPage(View view, int position) {
		if (view == null) {
			return;
		}

		LayoutParams layoutParams = view.getLayoutParams();
		// Children without params are measured as filling the width and wrapping the height; the
		// default is not set on the view.
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int width = getWidth();
		int height = getHeight();

		if (pageSize != -1) {
			if (orientation == LinearLayout.HORIZONTAL)
				width = pageSize;
			else
				height = pageSize;
		}

		int widthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		widthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0,
				layoutParams.width);
		heightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0,
				layoutParams.height);

		view.measure(widthSpec, heightSpec);

		// Screen position of the page: with page length 250 and currentOffset -300, page 2 gets
		// -300 - (-500) = 200.
		int offset = currentOffset - pageToOffset(position);

		// Centered gravity with a fixed page size moves every page so the aligned one sits in the
		// middle; width 1000 and page size 250 add 375.
		if (gravity == Gravity.CENTER && pageSize != -1) {
			int paddingOffset;
			if (orientation == LinearLayout.HORIZONTAL)
				paddingOffset= ((getWidth() - pageSize) / 2);
			else
				paddingOffset= ((getHeight() - pageSize) / 2);
			offset += paddingOffset;
		}

		int left = 0;
		int top = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			left = offset;
		else
			top = offset;

		view.layout(left, top, left + view.getMeasuredWidth(),
				top + view.getMeasuredHeight());
	}

	/**
	 * Defaults: one visible page, left gravity, horizontal orientation and page size -1, meaning
	 * the view's own size.
	 */
	private void init() {
		Context context = getContext();
		scroller = new Scroller(context, new DecelerateInterpolator());
		maxFlingVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();

		gestureDetector = new GestureDetector(getContext(), this);
		multiTouch = false;

		visiblePageCount = 1;
		gravity = Gravity.LEFT;
		orientation = LinearLayout.HORIZONTAL;
		pageSize = -1;
		layoutEnabled = true;

		animation = new AnimationMultiple();
		animation.addAnimationMultipleListener(this);

		animation.setAnimationEasing(Easing.BACK_OUT);
	}

	/**
	 * Passes a recycled view, if any, to the adapter as convertView, then adds the result as a
	 * child under position. A null result throws NullPointerException. A view other than
	 * convertView is only logged, and the unused convertView has already left the queue.
	 */
	private View obtainView(int position) {
		View convertView = recycledViews.poll();
		View view = adapter.getView(position, convertView, this);
		view = Objects.requireNonNull(view,
				"PagedAdapter.getView must return a non-null View");

		if (convertView != null && view != convertView) {
			Log.w("PagedView",
					"Not reusing the convertView may impact PagedView performance.");
		}
		addView(view);
		attachedViews.put(position, view);
		return view;
	}

	protected void notifyScrolled() {
		PagedView.OnPagedViewChangeListener listener = pageChangeListener;
		if (listener != null) {
			listener.onPageScrolled(this);
		}
	}

	protected void notifyScrollEnded() {
		PagedView.OnPagedViewChangeListener listener = pageChangeListener;
		if (listener != null) {
			listener.onPageScrollEnded(this);
		}
	}

	protected int getMinScroll() {
		return 0;
	}

	/**
	 * Distance from first to last page, e.g. 250 * (5 - 1) = 1000; an adapter must be set.
	 */
	protected int getMaxScroll() {
		int maxScroll = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			maxScroll = getWidth();
		else
			maxScroll = getHeight();

		if (pageSize != -1) {
			maxScroll = pageSize;
		}
		return maxScroll * (adapter.getCount() - 1);
	}

	/**
	 * Fling animation frames; only the first animated value is used, as the offset.
	 */
	@Override
	public void onAnimationMultipleChanged(Object arg0, float[] floatTab) {
		setOffset((int) floatTab[0]);
		notifyScrolled();
	}

	/**
	 * Snaps to the page nearest the animation's final offset, e.g. -760 with page length 250
	 * rounds 3.04 to page 3. The scroll is posted to the view's queue rather than started here.
	 */
	@Override
	public void onAnimationMultipleEnded(Object arg0) {
		final int finalOffset = (int) ((AnimationMultiple) arg0)
				.getFinalVal(0);
		post(new Runnable() {
			@Override
			public void run() {
				int pageSize = 0;
				if (orientation == LinearLayout.HORIZONTAL)
					pageSize = getWidth();
				else
					pageSize = getHeight();
				if (PagedView.this.pageSize != -1) {
					pageSize = PagedView.this.pageSize;
				}
				smoothScrollToPage(Math.round((float) Math
						.abs(finalOffset) / pageSize));
			}
		});
	}

	@Override
	public void onAnimationMultipleStarted(Object arg0) {

	}

	@Override
	public void onAnimationMultipleStopped(Object arg0) {

	}

	/**
	 * A new touch stops any running scroller or fling animation, so the finger takes over from the
	 * current offset. Returning true makes onTouchEvent claim the down event, so the rest of the
	 * gesture is delivered.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Scroller scroller = this.scroller;
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
			handler.removeCallbacks(scrollRunnable);
		}
		if (animation != null && animation.isAnimationRunning()) {
			animation.stopAnimation();
		}
		notifyScrolled();
		return true;
	}

	/**
	 * Without a fixed page size, a fling moves one page from the current or pending page: positive
	 * velocity goes back, negative goes forward. With a fixed size, the distance grows with the
	 * square of the velocity. It is clamped to the content, rounded to a whole page and animated
	 * over 1000 ms.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int finalAxeValue = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			finalAxeValue = (int) velocityX;
		else
			finalAxeValue = (int) velocityY;

		if (pageSize == -1)
			if (finalAxeValue > 0) {
				smoothScrollToPage(getActualCurrentPage() - 1);
			} else {
				smoothScrollToPage(getActualCurrentPage() + 1);
			}
		else {
			int velocity = finalAxeValue;

			int direction = velocity < 0 ? -1 : 1;

			// Velocity squared over three times the maximum, signed by direction: maximum 8000 and
			// velocity -4000 give -1 * -0.5 * -4000 / 3 = -666.7.
			float finalPosition = currentOffset + direction * ((float) velocity / maxFlingVelocity) * velocity / 3;
			// Clamped between 0, page 0, and the last page's offset.
			if (finalPosition > 0) {
				finalPosition = 0;
			}
			if (finalPosition < pageToOffset(pageCount - 1)) {
				finalPosition = pageToOffset(pageCount - 1);
			}

			int pageSize = 0;
			if (orientation == LinearLayout.HORIZONTAL)
				pageSize = getWidth();
			else
				pageSize = getHeight();
			if (this.pageSize != -1) {
				pageSize = this.pageSize;
			}
			// Nearest page to the clamped end: -916.7 with page length 250 rounds 3.67 to page 4.
			int pageToMinWidth = Math.round(Math.abs(finalPosition)
					/ pageSize);

			if (pageToMinWidth < 0)
				pageToMinWidth = 0;
			else if (pageToMinWidth > pageCount - 1) {
				pageToMinWidth = pageCount - 1;
			}

			finalPosition = -1 * pageToMinWidth * pageSize;

			animation.startAnimation(currentOffset, finalPosition, 1000);
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Recomputes which pages surround the current offset, recycles the rest, attaches missing ones
	 * and lays all of them out. Does nothing while layout is disabled or there are no pages; an
	 * adapter must be set.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!layoutEnabled) {
			return;
		}
		int pageSize = 0;
		if (pageCount <= 0) {
			return;
		}

		setOffset(currentOffset);

		int firstPageIndex = offsetToPage(currentOffset);

		if (orientation == LinearLayout.HORIZONTAL)
			pageSize = getWidth();
		else
			pageSize = getHeight();
		if (this.pageSize != -1) {
			pageSize = this.pageSize;
		}

		// Page holding the last pixel of a one-page window: offset -300 and length 250 give offset
		// -549, page 2.
		int lastPageIndex = offsetToPage(currentOffset - pageSize + 1);
		// Centered pages keep half the visible count, rounded up, on each side; otherwise the
		// range extends visiblePageCount pages forward only. visiblePageCount 4 with centered
		// gravity widens it by 2 each way.
		if (gravity == Gravity.CENTER && this.pageSize != -1) {
			firstPageIndex -= Math.ceil(visiblePageCount / 2f);
			lastPageIndex += Math.ceil(visiblePageCount / 2f);
		} else {
			lastPageIndex += visiblePageCount;
		}

		if (lastPageIndex >= adapter.getCount()) {
			lastPageIndex = adapter.getCount() - 1;
		}
		if (firstPageIndex < 0) {
			firstPageIndex = 0;
		}
		recycleOutOfRange(firstPageIndex, lastPageIndex);

		View view;
		for (int i = firstPageIndex; i <= lastPageIndex; i++) {
			view = attachedViews.get(i);
			if (view == null) {
				view = obtainView(i);
			}

			layoutPage(view, i);
		}
	}

	/**
	 * Takes a dimension from the current page only when its mode is UNSPECIFIED; that page is
	 * attached and measured for the purpose. The height is never below the suggested minimum.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		BaseAdapter adapter = this.adapter;
		int count = adapter == null ? 0 : adapter.getCount();

		if (count > 0) {
			int contentWidth = 0;
			int contentHeight = 0;

			if (widthMode == MeasureSpec.UNSPECIFIED
					|| heightMode == MeasureSpec.UNSPECIFIED) {
				View view = attachedViews.get(currentPage);
				if (view == null) {
					view = obtainView(currentPage);
				}
				measureChild(view, widthMeasureSpec, heightMeasureSpec);
				contentWidth = view.getMeasuredWidth();
				contentHeight = view.getMeasuredHeight();
			}

			if (widthMode == MeasureSpec.UNSPECIFIED) {
				widthSize = contentWidth;
			}
			if (heightMode == MeasureSpec.UNSPECIFIED) {
				heightSize = contentHeight;
			}
		}

		setMeasuredDimension(widthSize,
				Math.max(getSuggestedMinimumHeight(), heightSize));
	}

	/**
	 * Only the page index is restored; onSizeChanged derives the offset from currentPage.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		this.currentPage = ss.currentPage;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.currentPage = this.currentPage;
		return ss;
	}

	/**
	 * Drags move the pages by the axis distance while a single pointer is down. The detector
	 * reports distance as old minus new position, so it is subtracted. A move that would leave the
	 * range from 0 to the last page's offset is dropped, not clamped.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		if (!multiTouch) {
			int next = 0;
			int currentOffset = 0;
			if (orientation == LinearLayout.HORIZONTAL) {
				next = (int) distanceX;
				currentOffset = this.currentOffset - next;
			} else {
				next = (int) distanceY;
				currentOffset = this.currentOffset - next;
			}

			if (currentOffset <= 0 && currentOffset >= pageToOffset(pageCount - 1)) {
				setOffset(currentOffset);
				notifyScrolled();
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds the scrolled distance to the tap coordinate and divides by the page length: tap 100 at
	 * offset -300 with length 250 gives page 1. The click is dispatched only when that page is
	 * attached.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int x = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			x = (int) e.getX();
		else
			x = (int) e.getY();

		int pageSize = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			pageSize = getWidth();
		else
			pageSize = getHeight();
		if (this.pageSize != -1) {
			pageSize = this.pageSize;
		}

		x = (int) ((Math.abs(x) + Math.abs(currentOffset)) / (float) pageSize);
		final int position = x;

		View view = attachedViews.get(position);
		if (view != null) {
			dispatchItemClick(view, position);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Realigns the offset to currentPage for the new size and recounts the visible pages, e.g.
	 * height 800 and page size 250 give ceil(3.2) = 4.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!layoutEnabled) {
			return;
		}

		currentOffset = pageToOffset(currentPage);

		if (pageSize != -1) {
			int visibleSize = 0;
			if (orientation == LinearLayout.HORIZONTAL)
				visibleSize = w;
			else
				visibleSize = h;

			visiblePageCount = (int) Math.ceil(visibleSize
					/ (float) pageSize);
		} else {
			visiblePageCount = 1;
		}
	}

	/**
	 * An up or cancel the detector did not handle, such as a drag ending without a fling, snaps to
	 * the page nearest offset / page length. Events with several pointers set multiTouch and are
	 * left unhandled; the next single-pointer event clears it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int pointerCount = event.getPointerCount();
		if (pointerCount == 1) {
			boolean handled = gestureDetector.onTouchEvent(event);

			int action = event.getAction();

			if (!handled && (action == MotionEvent.ACTION_UP | action == MotionEvent.ACTION_CANCEL)) {
				setOffset(currentOffset);
				int pageSize = 0;
				if (orientation == LinearLayout.HORIZONTAL)
					pageSize = getWidth();
				else
					pageSize = getHeight();
				if (this.pageSize != -1) {
					pageSize = this.pageSize;
				}
				smoothScrollToPage(Math.round((float) Math
						.abs(currentOffset) / pageSize));

				handled = true;
			}
			multiTouch = false;
			return handled;
		}
		multiTouch = true;
		return false;
	}

	/**
	 * Offset at which the page is aligned with the start, e.g. page 3 with length 250 gives -750.
	 */
	protected int pageToOffset(int page) {
		int pageSize = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			pageSize = getWidth();
		else
			pageSize = getHeight();
		if (this.pageSize != -1) {
			pageSize = this.pageSize;
		}

		return -page * pageSize;
	}

	/**
	 * Unregisters from the old adapter, drops all children and the recycle queue, and resets page,
	 * offset and pending page. It then registers with the new adapter. Passing null leaves an
	 * empty view.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}

		recycledViews.clear();
		attachedViews.clear();
		removeAllViews();

		this.adapter = adapter;
		pendingPage = -1;
		currentPage = 0;
		currentOffset = 0;

		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
			// pageCount becomes 0 when the adapter is set to null.
			pageCount = this.adapter.getCount();
		} else {
			pageCount = 0;
		}

		requestLayout();
		invalidate();
	}

	/**
	 * Only two values are kept: left-like and unknown gravities become LEFT, and any center value
	 * becomes CENTER.
	 */
	public void setGravity(int gravity) {
		if (gravity == Gravity.LEFT || gravity == Gravity.TOP
				|| gravity == Gravity.START) {
			this.gravity = Gravity.LEFT;
		} else if (gravity == Gravity.CENTER_VERTICAL
				|| gravity == Gravity.CENTER_HORIZONTAL
				|| gravity == Gravity.CENTER) {
			this.gravity = Gravity.CENTER;
		} else {
			this.gravity = Gravity.LEFT;
		}
		invalidate();
		requestLayout();
	}

	/**
	 * Recycles pages outside the range around offset and attaches missing ones. New pages are laid
	 * out against the old currentOffset, so they are shifted by delta like the rest; currentOffset
	 * changes only after the loop. An adapter must be set.
	 */
	protected void setOffset(int offset) {

		if (offset == currentOffset) {
			return;
		}

		int firstPageIndex = offsetToPage(offset);

		int pageSize = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			pageSize = getWidth();
		else
			pageSize = getHeight();
		if (this.pageSize != -1) {
			pageSize = this.pageSize;
		}

		int lastPageIndex = offsetToPage(offset - pageSize + 1);
		if (gravity == Gravity.CENTER && this.pageSize != -1) {
			firstPageIndex -= Math.ceil(visiblePageCount / 2f);
			lastPageIndex += Math.ceil(visiblePageCount / 2f);
		} else {
			lastPageIndex += visiblePageCount;
		}

		if (lastPageIndex >= adapter.getCount()) {
			lastPageIndex = adapter.getCount() - 1;
		}
		if (firstPageIndex < 0) {
			firstPageIndex = 0;
		}
		recycleOutOfRange(firstPageIndex, lastPageIndex);

		View view;
		int delta = offset - currentOffset;
		for (int i = firstPageIndex; i <= lastPageIndex; i++) {
			view = attachedViews.get(i);
			if (view == null) {
				view = obtainView(i);
				layoutPage(view, i);
			}
			if (orientation == LinearLayout.HORIZONTAL)
				view.offsetLeftAndRight(delta);
			else
				view.offsetTopAndBottom(delta);
		}

		currentOffset = offset;

		invalidate();
	}

	public void setOrientation(int orientation) {
		if (orientation == LinearLayout.HORIZONTAL
				|| orientation == LinearLayout.VERTICAL) {
			this.orientation = orientation;
			invalidate();
			requestLayout();
		}
	}

	/**
	 * Inverse of pageToOffset, truncating toward zero: -300 with length 250 gives page 1. Returns
	 * 0 while the view has no size, even with a fixed page size.
	 */
	protected int offsetToPage(int offset) {
		int pageSize = 0;
		if (orientation == LinearLayout.HORIZONTAL)
			pageSize = getWidth();
		else
			pageSize = getHeight();
		if (pageSize == 0) {
			return 0;
		}

		if (this.pageSize == -1)
			return -offset / pageSize;
		else
			return -offset / this.pageSize;
	}

	/**
	 * Takes effect on the next layout; visiblePageCount is recomputed only in onSizeChanged.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		requestLayout();
	}

	public PagedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Same as {@link #getCurrentPage()} but if the pagedView is moving the pendingPage will be returned (instead of the old
	 * currentPage).
	 */
	private int getActualCurrentPage() {
		return pendingPage == -1 ? currentPage : pendingPage;
	}

	public void jumpToPage(int position) {
		moveToPage(position, false);
	}

	public void smoothScrollToPage(int position) {
		moveToPage(position, true);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Page under the scroll position, which changes during drags and animations; getCurrentPage
	 * changes only when a move settles.
	 */
	public int getCurrentPageWithScroll() {
		return offsetToPage(currentOffset);
	}

	protected OnPagedViewChangeListener getOnPageChangeListener() {
		return pageChangeListener;
	}

	public final OnPagedItemClickListener getOnPagedItemClickListener() {
		return itemClickListener;
	}

	public int getPageCount() {
		return pageCount;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	public void setOnPageChangeListener(PagedView.OnPagedViewChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnPagedItemClickListener(OnPagedItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * The listener runs from a posted Runnable, after the touch handling returns.
	 */
	protected void dispatchItemClick(final View view, final int position) {
		if (itemClickListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					PagedView.this.itemClickListener.onItemClick(view, position);
				}
			});
		}
	}

	/**
	 * Reports scroll end and clears pendingPage. Only when the page differs does it call
	 * onPageChanged, and it does so before storing the new index, so listeners still see the old
	 * one through getCurrentPage.
	 */
	protected void settlePage(int newPageIndex) {
		notifyScrollEnded();

		pendingPage = -1;
		int oldPage = currentPage;
		if (oldPage != newPageIndex) {
			OnPagedViewChangeListener l = pageChangeListener;
			if (l != null) {
				l.onPageChanged(this, oldPage, newPageIndex);
			}
			currentPage = newPageIndex;
		}
	}

	public View getAttachedView(int page) {
		return this.attachedViews.get(page);
	}

	/**
	 * Adds the current page to the superclass state; writeToParcel and the Parcel constructor must
	 * use the same order.
	 */
	static class SavedState extends BaseSavedState {
		int currentPage;

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(currentPage);
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			currentPage = in.readInt();
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public interface OnPagedItemClickListener {

		void onItemClick(View v, int pagePosition);

	}

	public interface OnPagedViewChangeListener {

		/**
		 * <p>
		 * This method is called when {@link PagedView} changes its selected page.
		 * </p>
		 * 
		 * @param pagedView
		 *            the PagedView which changed a page
		 * @param oldPosition
		 *            the previous position (page) selected
		 * @param newPosition
		 *            the new selected position (page)
		 */
		void onPageChanged(PagedView pagedView, int oldPosition,
				int newPosition);

		/**
		 * Called whenever the {@link PagedView} is scrolled.
		 * 
		 * @param pagedView
		 *            the {@link PagedView} which scrolled
		 */
		void onPageScrolled(PagedView pagedView);

		/**
		 * Called from settlePage at the end of every move, whether or not the page changed.
		 */
		void onPageScrollEnded(PagedView pagedView);
	}

}
