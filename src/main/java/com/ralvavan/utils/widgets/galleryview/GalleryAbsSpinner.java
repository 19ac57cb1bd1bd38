package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery-like spinner that scrolls its items horizontally, with optional
 * cover flow, zoom or custom item animations.
 */
public class GalleryAbsSpinner extends AbstractGalleryAbsSpinner implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, OnGalleryScrollChangeListener
{
    @SuppressWarnings("unused")
    private static final boolean LOCAL_LOGV = false;

    /**
     * Duration in milliseconds from the start of a scroll during which we're
     * unsure whether the user is scrolling or flinging.
     */
    private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;

    /**
     * Left and right edges of where views have been placed
     */
    private int _leftMost;
    private int _rightMost;

    private int _spacing = 0;

    // LogCat
    private static final String LOG_TAG = GalleryAbsSpinner.class.getSimpleName();

    // Gallery type
    public static OrderGalleryType COVER_FLOW = OrderGalleryType.COVER_FLOW;
    public static OrderGalleryType GALLERY = OrderGalleryType.GALLERY;
    public static OrderGalleryType ZOOMED_ITEM = OrderGalleryType.ZOOMED_ITEM;
    public static OrderGalleryType HORIZONTAL_LIST_VIEW = OrderGalleryType.HORIZONTAL_LIST_VIEW;

    /**
     * Maximum distance from the center of the gallery.
     */
    private static final int MAX_DISTANCE_FROM_CENTER = 1000;

    /**
     * <p/>
     * Limit the item selected to the center item of the gallery
     */
    private static boolean centerItemSelected = true;

    private static int mMaxZoom = -120;
    private static float _maxRotationAngle = 60;

    private float _imageWidth;
    private float _imageHeight;

    private int _animationDuration = 1000;

    private float _imageReflectionRatio;
    private boolean _withReflection;
    private float _reflectionGap;

    /**
     * Velocity deceleration coeficiant
     */
    private float _velocityDecelerationCoeficiant = 1.f;

    /**
     * Distance to scroll once a blocked layout pass has completed
     */
    private int _distance;
    /**
     * When true, the scroll requested by setSelection(int, int, boolean) is held back until the
     * next layout pass instead of starting at once.
     */
    private boolean _blockLayoutCall;

    /**
     * Counts the full layout passes made while the layout is blocked. It is 0 before the first
     * such pass and reset to 0 when the held scroll is replayed.
     */
    private int _blockTime = 0;

    private OrderGalleryType _galleryType = GALLERY;

    private Class<?> _classAnimation = null;

    private boolean _enableDispatchInterceptTouch;

    private boolean _isTouchEnable = true;

    /**
     * Manages the motion of the gallery
     */
    private final FlingRunnable _flingRunnable = new FlingRunnable();

    protected boolean _startScrollFromGallery = false;

    /**
     * <p/>
     * Boolean to detect if it is the first call for a specific input (touch, onScroll,onDown)
     */
    private boolean _isFirstScroll;

    /**
     * <p/>
     * Gravity for gallery
     */
    private int _gravity;

    /**
     * Instance of {@link GestureDetector} to perform handle touch events
     */
    private final GestureDetector _gestureDetector;

    boolean _isScroll = false;

    int _doubleTapCaptured = 0;

    /**
     * Adapter position of the touched item
     */
    private int _downTouchPosition;

    /**
     * List of view which dispatch scroll
     */
    private List<OnGalleryScrollChangeListener> _viewsToDispatchScroll;

    /**
     * List which contains {@link com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner.OnItemSelectedChangeListener}
     */
    private List<OnItemSelectedChangeListener> _viewsItemChangeListener;

    /**
     * View of the touched item
     */
    private View _downTouchView;

    /**
     * Selected child of the gallery
     */
    private View _selectedChild;

    private boolean _touchIsDispatched = false;

    /**
     * <p/>
     * Opacity of the child when the position selected is different
     */
    private float _unselectedAlpha;

    /**
     * If true, we have received the "invoke" (center or enter buttons) key
     * down. This is checked before we action on the "invoke" key up, and is
     * subsequently cleared.
     */
    private boolean _receivedInvokeKeyDown;

    /**
     * information about the selected item
     */
    private AbstractGalleryAdapterView.AdapterContextMenuInfo _contextMenuInfo;

    /**
     * If true, do not callback to item selected listener.
     */
    private boolean _suppressSelectionChanged;

    /**
     * If true, the running fling stops at its next frame
     */
    private boolean _shouldStopFling;

    private boolean _shouldCallbackDuringFling = true;
    private boolean _shouldCallbackOnUnselectedItemClick = true;
    private boolean _isAutoScrollActivate = true;

    private final Runnable _disableSuppressSelectionChangedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // This lifts the suppression and reports the selection reached during the scroll.
            _suppressSelectionChanged = false;
            selectionChanged();
        }
    };

    private boolean _waitConfirmation = true;

    private View _oldSelectedView;

    private boolean _isTouchFirst = true;

    private class FlingRunnable implements Runnable
    {
        /**
         * Tracks the decay of a fling scroll
         */
        private final Scroller _scroller;

        /**
         * X value reported by _scroller on the previous fling
         */
        private int _lastFlingX;

        public FlingRunnable()
        {
            // This is safe in a field initializer because instance fields are set after the View
            // super constructor has run, so getContext() is already valid.
            _scroller = new Scroller(getContext());
        }

        private void endFling(boolean scrollIntoSlots)
        {
            // forceFinished makes the scroller report finished, which onUp relies on to decide
            // whether to snap into slots.
            _scroller.forceFinished(true);

            if (scrollIntoSlots)
            {
                scrollIntoSlots();
            }
        }

        @Override
        public void run()
        {
            if (getmItemCount() == 0)
            {
                endFling(true);
                return;
            }

            // The flag is cleared every frame, so it only reflects what the fill methods saw
            // during this frame.
            _shouldStopFling = false;

            final Scroller scroller = _scroller;
            boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();

            // Flip sign to convert finger direction to list items direction
            // (e.g. finger moving down means list is moving towards the top)
            int delta = _lastFlingX - x;

            // Pretend that each frame of a fling scroll is a touch scroll
            if (delta > 0)
            {
                // Moving towards the right of the list
                _downTouchPosition = getmFirstPosition();

                // Don't fling more than 1 screen
                delta = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 1, delta);
            } else
            {
                // Moving towards the left of the list
                int offsetToLast = getChildCount() - 1;
                _downTouchPosition = getmFirstPosition() + offsetToLast;

                // Don't fling more than 1 screen
                delta = Math.max(-(getWidth() - getPaddingRight() - getPaddingLeft() - 1), delta);
            }

            trackMotionScroll(delta);

            // _shouldStopFling is set by the fill methods when no child is left. A fling therefore
            // ends at the frame after the strip empties, even if the scroller has more to run.
            if (more && !_shouldStopFling)
            {
                _lastFlingX = x;
                post(this);
            } else
            {
                endFling(true);
            }
        }

        public void startUsingDistance(int distance)
        {
            if (distance == 0)
                return;

            startCommon();

            _lastFlingX = 0;
            // The duration grows with distance. With the default of 1000 ms and a distance of 150
            // px, the scroll lasts 1300 ms.
            _scroller.startScroll(0, 0, -distance, 0, _animationDuration + (2 * Math.abs(distance)));

            post(this);
        }

        public synchronized void startUsingDistance(int distance, int duration)
        {
            if (distance == 0)
                return;

            startCommon();

            _lastFlingX = 0;
            _scroller.startScroll(0, 0, -distance, 0, duration);

            post(this);
        }

        public void startUsingVelocity(int initialVelocity)
        {
            if (initialVelocity == 0)
                return;

            startCommon();

            // A negative velocity starts at Integer.MAX_VALUE so that x can decrease without
            // reaching the lower bound of 0. A positive velocity starts at 0 and grows toward
            // Integer.MAX_VALUE.
            int initialX = _lastFlingX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            _scroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }

        private void startCommon()
        {
            // Remove any pending flings
            removeCallbacks(this);
        }

        public void stop(boolean scrollIntoSlots)
        {
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }
    }

    /**
     * Tracks a motion scroll. In reality, this is used to do just about
     * any movement to items (touch scroll, arrow-key scroll, set an item as
     * selected).
     *
     * @param deltaX Change in X from the previous event.
     */
    synchronized void trackMotionScroll(int deltaX)
    {

        if (getChildCount() == 0)
        {
            return;
        }

        boolean toLeft = deltaX < 0;

        // The order matters. The movement is limited first, then children are moved, then
        // off-screen ones are detached into the recycler, then the exposed side is filled, and
        // only then is the selection recomputed from the final positions.
        int limitedDeltaX = getLimitedMotionScrollAmount(toLeft, deltaX);
        if (limitedDeltaX != deltaX)
        {
            // The above call returned a limited amount, so stop any scrolls/flings
            _flingRunnable.endFling(false);
            onFinishedMovement();
        }

        offsetChildrenLeftAndRight(limitedDeltaX);

        detachOffScreenChildren(toLeft);

        // Items moving left (negative delta) expose empty space on the right, so that side is
        // filled. The reverse applies for positive delta.
        if (toLeft)
        {
            // moved left to get to the right side
            fillToGalleryRight();
        } else
        {
            // moved right to get to the left side
            fillToGalleryLeft();
        }

        // Clear unused views
        getRecycler().clear();

        setSelectionToCenterChild();

        invalidate();
    }

    /**
     * Limits a scroll so that the first or the last item does not move past its resting place.
     *
     * @param motionToLeft Whether the items are moving to the left
     * @param deltaX       The requested scroll amount
     * @return The allowed scroll amount
     */
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX)
    {
        int extremeItemPosition = motionToLeft ? getmItemCount() - 1 : 0;
        // The extreme item limits movement only while it is attached. When it is off screen,
        // getChildAt returns null and the full delta is allowed.
        View extremeChild = getChildAt(extremeItemPosition - getmFirstPosition());

        if (extremeChild == null)
        {
            return deltaX;
        }

        int extremeChildEdge;
        int galleryEdge;
        // In list mode the last item stops when its right edge reaches getRight(). Every other
        // case aligns centers, and in list mode "center" is the left edge against 0.
        if (extremeItemPosition > 0 && _galleryType.equals(HORIZONTAL_LIST_VIEW)
                && extremeItemPosition == getmItemCount() - 1)
        {
            // In a list the last item stops at the right edge of the gallery
            extremeChildEdge = extremeChild.getRight();
            galleryEdge = getRight();
        } else
        {
            extremeChildEdge = getCenterOfView(extremeChild);
            galleryEdge = getCenterOfGallery();
        }

        if (motionToLeft)
        {
            if (extremeChildEdge <= galleryEdge)
            {
                // The extreme child is already at its limit
                return 0;
            }
        } else
        {
            if (extremeChildEdge >= galleryEdge)
            {
                // The extreme child is already at its limit
                return 0;
            }
        }

        int edgeDifference = galleryEdge - extremeChildEdge;

        // Example: moving left with a deltaX of -80, when the extreme child's center sits 60 px
        // right of the gallery center, the difference is -60 and max(-60, -80) allows only -60.
        return motionToLeft ? Math.max(edgeDifference, deltaX) : Math.min(edgeDifference, deltaX);
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.widgets.galleryview.AbstractGalleryAbsSpinner#
     * setSelection(int)
     */
    @Override
    public void setSelection(int position)
    {
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    public void setSelection(int position, int leftMargin,
            boolean blockLayoutCall)
    {
        // The distance is stored negated so that layout can replay it. When not blocking, the same
        // distance starts immediately with duration 0, so it is applied on the first fling frame,
        // capped at one screen.
        _distance = -leftMargin;
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
        _blockLayoutCall = blockLayoutCall;
        if (!_blockLayoutCall)
            _flingRunnable.startUsingDistance(-leftMargin, 0);
    }

    public void startScroll(int distance, int duration)
    {
        // With linked views, when this gallery holds the touch lead and the call did not come from
        // another gallery, the scroll is only forwarded to the listeners. This gallery does not
        // start its own scroll in that branch.
        if (_viewsToDispatchScroll.size() > 0 && !_startScrollFromGallery && _isTouchFirst)
        {
            for (OnGalleryScrollChangeListener onGalleryScrollChangeListener : _viewsToDispatchScroll)
            {
                onGalleryScrollChangeListener.startScrollFromGallery(distance, duration);
            }
        } else
        {
            // Clearing the flag before scrolling means the next local scroll forwards again. A
            // call that arrived through startScrollFromGallery takes this branch, so linked
            // galleries never bounce the scroll back and forth.
            _startScrollFromGallery = false;
            _flingRunnable.startUsingDistance(distance, duration);
        }

    }

    @Override
    public void startScrollFromGallery(int distance, int duration)
    {
        // Setting the flag forces startScroll into the local branch. Without it, two linked
        // galleries would forward to each other endlessly.
        _startScrollFromGallery = true;
        startScroll(distance, duration);
    }

    public void startScroll(int distance)
    {
        if (_viewsToDispatchScroll.size() > 0 && !_startScrollFromGallery && _isTouchFirst)
        {
            for (OnGalleryScrollChangeListener onGalleryScrollChangeListener : _viewsToDispatchScroll)
            {
                onGalleryScrollChangeListener.startScrollFromGallery(distance);
            }
        } else
        {
            _startScrollFromGallery = false;
            _flingRunnable.startUsingDistance(distance);
        }
    }

    @Override
    public void startScrollFromGallery(int distance)
    {
        _startScrollFromGallery = true;
        startScroll(distance);
    }

    public GalleryAbsSpinner(Context context)
    {
        this(context, null);
    }

    /**
     * Gets the amount of unused space on the left for adding child views
     *
     * @param selectedChildsIndex The index of the view to try to left to the center
     * @return The amount of unused space available to the left
     */
    public int viewsSizeLeft(int selectedChildsIndex)
    {
        return 0;
    }

    /**
     * Gets the amount of unused space on the right for adding child views
     *
     * @param selectedChildsIndex The index of the view to try to left to the center
     * @return The amount of unused space available to the right
     */
    public int viewsSizeRight(int selectedChildsIndex)
    {
        return 0;
    }

    public GalleryAbsSpinner(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    private void parseAttributes(Context context, AttributeSet attrs)
    {
    }

    public GalleryAbsSpinner(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);

        // The listener lists are created before anything else can register or iterate them.
        _viewsToDispatchScroll = new ArrayList<OnGalleryScrollChangeListener>();
        _viewsItemChangeListener = new ArrayList<OnItemSelectedChangeListener>();

        parseAttributes(context, attrs);

        _gestureDetector = new GestureDetector(getContext(), this);

        // Long press must be enabled for onLongPress to be called.
        _gestureDetector.setIsLongpressEnabled(true);
    }

    private View makeAndAddView(int position, int offset, int x,
            boolean fromLeft)
    {
        View child;

        if (!ismDataChanged())
        {
            // Recycled views are reused only while the data is unchanged. After a change, a view
            // at the same position may represent a different item, so the adapter is asked again.
            child = getRecycler().get(position);
            if (child != null)
            {
                // Can reuse an already existing View, probably with some tweaking.
                int childLeft = child.getLeft();

                // Remember left and right edges of where views have been placed
                _rightMost = Math.max(_rightMost, childLeft + child.getMeasuredWidth());
                _leftMost = Math.min(_leftMost, childLeft);

                setUpChild(child, offset, x, fromLeft);

                int center = getCenterOfView(child);
                int width = child.getWidth();
                // Outside list mode, the distance passed is the number of whole item widths
                // between the child's center and the gallery center, truncated by integer
                // division. A child 100 px right of center with a width of 200 gives -100/200 = 0.
                // In list mode the child's left edge is passed.
                transformImageBitmap(child, offset, true, _galleryType.equals(HORIZONTAL_LIST_VIEW) ? child.getLeft()
                        : (getCenterOfGallery() - center) / width);

                return child;
            }
        }

        // Nothing found in the recycler -- ask the adapter for a view
        child = getmAdapter().getView(position, null, this);
        // Position the view
        setUpChild(child, offset, x, fromLeft);

        int center = getCenterOfView(child);
        int width = child.getWidth();
        transformImageBitmap(child, offset, true, _galleryType.equals(HORIZONTAL_LIST_VIEW) ? child.getLeft()
                : (getCenterOfGallery() - center) / width);
        return child;
    }

    /**
     * Offset the horizontal location of all children of this view by the specified number of pixels
     *
     * @param offset the number of pixels to offset
     * @see View#offsetLeftAndRight(int)
     */
    private void offsetChildrenLeftAndRight(int offset)
    {
        float numChildren = getChildCount();
        float centerOfGallery = getCenterOfGallery();

        for (int i = (int) (numChildren - 1); i >= 0; i--)
        {
            final View child = getChildAt(i);
            child.offsetLeftAndRight(offset);
            float center = getCenterOfView(child);
            float width = child.getWidth();
            if (center == centerOfGallery)
                transformImageBitmap(child, 0, false, 0);
            else
                transformImageBitmap(child, 0, false,
                        _galleryType.equals(HORIZONTAL_LIST_VIEW) ? center - getCenterOfGallery() : (getCenterOfGallery() - center) / width);
        }
    }

    private int getCenterOfGallery()
    {
        if (!_galleryType.equals(HORIZONTAL_LIST_VIEW))
            return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        else
            return 0;
    }

    /**
     * @param view The view to measure
     * @return The centerOfView of the given view
     */
    private int getCenterOfView(View view)
    {
        if (!_galleryType.equals(HORIZONTAL_LIST_VIEW))
            return view.getLeft() + view.getWidth() / 2;
        else
            return view.getLeft();
    }

    /**
     * Detaches children that are off the screen (i.e.: GalleryAbsSpinner-specific
     * children).
     *
     * @param toLeft Whether to detach children to the left of the Gallery,
     *               or to the right.
     */
    private void detachOffScreenChildren(boolean toLeft)
    {
        // Detached children always form one run at the end being scrolled away from. Each is
        // stored in the recycler under its adapter position, which is first position plus index.
        int numChildren = getChildCount();
        int firstPosition = getmFirstPosition();
        int start = 0;
        int count = 0;
        int viewSize = 0;

        if (toLeft)
        {
            final int galleryLeft = getPaddingLeft();
            for (int i = 0; i < numChildren; i++)
            {

                final View child = getChildAt(i);
                viewSize = child.getRight();
                if (viewSize >= galleryLeft)
                {
                    break;
                } else
                {
                    count++;
                    getRecycler().put(firstPosition + i, child);
                }
            }
        } else
        {
            final int galleryRight = getWidth() - getPaddingRight();
            for (int i = numChildren - 1; i >= 0; i--)
            {
                final View child = getChildAt(i);
                viewSize = child.getLeft();
                if (viewSize <= galleryRight)
                {
                    break;
                } else
                {
                    // The loop counts downward, so start ends at the lowest detached index.
                    start = i;
                    count++;
                    getRecycler().put(firstPosition + i, child);

                }
            }
        }

        detachViewsFromParent(start, count);

        if (toLeft)
        {
            // Only detaching on the left shifts which adapter position child 0 holds.
            setmFirstPosition(getmFirstPosition() + count);
        }
    }

    /**
     * Scrolls the items so that the selected item is in its 'slot' (its
     * centerOfView is the gallery's centerOfView).
     */
    private void scrollIntoSlots()
    {

        if (getChildCount() == 0 || _selectedChild == null)
            return;

        int selectedCenter = 0;
        int targetCenter = 0;

        // When center selection is off, both centers stay 0, so no snap scroll happens and only
        // the end-of-movement work runs.
        if (isCenterItemSelected())
        {

            selectedCenter = getCenterOfView(_selectedChild);
            targetCenter = getCenterOfGallery();

        }

        int scrollAmount = targetCenter - selectedCenter;

        if (scrollAmount == 0)
        {
            onFinishedMovement();
        } else
        {
            startScroll(scrollAmount);
        }

        // Listeners are told the selection is validated on every snap, including when no scroll
        // was needed.
        for (OnItemSelectedChangeListener onItemSelectedChangeListener : _viewsItemChangeListener)
        {
            onItemSelectedChangeListener.onItemValidated(getSelectedItemPosition());
        }
    }

    private void onFinishedMovement()
    {
        // Selection callbacks held back during a fling are delivered once here, after the flag is
        // cleared.
        if (_suppressSelectionChanged)
        {
            _suppressSelectionChanged = false;

            // We haven't been callbacking during the fling, so do it now
            super.selectionChanged();
        }
        invalidate();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp)
    {
        return (lp instanceof LayoutParams);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp)
    {
        return new LayoutParams(lp);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Kill any existing fling/scroll
        _flingRunnable.stop(false);

        // Get the item's view that was touched
        _downTouchPosition = pointToPosition((int) event.getX(), (int) event.getY());

        // Only a non-negative position marks a touched item. The pressed view is the attached
        // child at that position.
        if (_downTouchPosition >= 0)
        {
            _downTouchView = getChildAt(_downTouchPosition - getmFirstPosition());
            _downTouchView.setPressed(true);
        }

        // Reset the multiple-scroll tracking state
        _isFirstScroll = true;

        // Must return true to get matching events for this down event.
        return true;
    }

    @Override
    public void isTouchFirst(boolean isTouchFirst)
    {
        _isTouchFirst = isTouchFirst;
    }

    /**
     * Called when a touch event's action is MotionEvent.ACTION_DOWN.
     *
     * @param v View that initiated the press.
     */
    private void dispatchPress(View v)
    {
        if (v != null)
        {
            v.setPressed(true);
        }

        setPressed(true);
    }

    /**
     * Called when a touch event's action is MotionEvent.ACTION_UP,
     * ACTION_CANCEL, or when is is assumed that the long-press
     * should not occur. This is used to remove the pressed state that
     * {@link #dispatchPress(android.view.View)} sets.
     */
    private void dispatchUnpress()
    {
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            getChildAt(i).setPressed(false);
        }

        setPressed(false);
    }

    @Override
    public void dispatchSetSelected(boolean selected)
    {
        // The selected state is not propagated to the children
    }

    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        // Show the pressed state on the selected child
        if (_selectedChild != null)
        {
            // Only the selected child reflects this gallery's pressed state.
            _selectedChild.setPressed(pressed);
        }
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        return _contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView)
    {

        final int longPressPosition = getPositionForView(originalView);
        if (longPressPosition < 0)
        {
            return false;
        }

        final long longPressId = getmAdapter().getItemId(longPressPosition);
        return dispatchLongPress(originalView, longPressPosition, longPressId);
    }

    @Override
    public boolean showContextMenu()
    {
        // A context menu from keys requires this view to be pressed and an item to be selected.
        if (isPressed() && getmSelectedPosition() >= 0)
        {
            int index = getmSelectedPosition() - getmFirstPosition();
            View v = getChildAt(index);
            return dispatchLongPress(v, getmSelectedPosition(), getmSelectedRowId());
        }

        return false;
    }

    private boolean dispatchLongPress(View view, int position, long id)
    {
        boolean handled = false;

        if (getmOnItemLongClickListener() != null)
        {
            handled = getmOnItemLongClickListener().onItemLongClick(this, view,
                    position, id);
        }

        if (!handled)
        {
            // When no listener handles the long press, the menu info is stored first so that
            // getContextMenuInfo can return it during the context menu call.
            _contextMenuInfo = new AbstractGalleryAdapterView.AdapterContextMenuInfo(view, position, id);
            handled = super.showContextMenuForChild(GalleryAbsSpinner.this);
        }

        return handled;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && _selectedChild != null)
        {
            // Focus is passed to the selected child, when there is one.
            _selectedChild.requestFocus(direction);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean ret = false;
        // Events are always fed to linked views and to the detector here, but the gesture is taken
        // from the children only when intercept dispatch is enabled.
        if (_isTouchFirst && _isTouchEnable)
        {
            for (OnGalleryScrollChangeListener onGalleryScrollChangeListener : _viewsToDispatchScroll)
            {
                onGalleryScrollChangeListener.dispatchTouchEventFromGallery(ev);
            }
            ret = _gestureDetector.onTouchEvent(ev);
        }
        return _enableDispatchInterceptTouch && ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean ret = false;

        if (_isTouchFirst && _isTouchEnable)
        {
            int eventAction = event.getAction();

            // On ACTION_DOWN this gallery takes the touch lead and marks every linked view as a
            // follower. Followers ignore their own touch events and do not forward scrolls until
            // the lead is released.
            if (_isTouchFirst && eventAction == MotionEvent.ACTION_DOWN)
            {
                isTouchFirst(true);
                for (OnGalleryScrollChangeListener onGalleryScrollChangeListener : _viewsToDispatchScroll)
                {
                    onGalleryScrollChangeListener.isTouchFirst(false);
                }
            }

            for (OnGalleryScrollChangeListener onGalleryScrollChangeListener : _viewsToDispatchScroll)
            {
                onGalleryScrollChangeListener.dispatchTouchEventFromGallery(event);
            }

            ret = _gestureDetector.onTouchEvent(event);
            // onUp runs after the gesture detector, so a fling started by onFling is already
            // running and onUp skips the snap. On release every linked view gets the lead back.
            if (_isTouchFirst && eventAction == MotionEvent.ACTION_UP)
            {
                onUp();
                isTouchFirst(true);
                for (OnGalleryScrollChangeListener onGalleryScrollChangeListener : _viewsToDispatchScroll)
                {
                    onGalleryScrollChangeListener.isTouchFirst(true);
                }

            } else
            {
                if (eventAction == MotionEvent.ACTION_UP)
                {
                    onUp();
                } else if (eventAction == MotionEvent.ACTION_CANCEL)
                {
                    onCancel();
                }
            }
        }

        return ret;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        // Taps are handled on either the tap-up or the confirmed single tap, never both, depending
        // on _waitConfirmation.
        if (!_waitConfirmation)
            return handleTapUp();
        else
            return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        if (_waitConfirmation)
            return handleTapUp();
        else
            return false;
    }

    private boolean handleTapUp()
    {
        if (_downTouchPosition >= 0)
        {
            // Scroll to the center, then validate
            scrollToChild(_downTouchPosition - getmFirstPosition());
            if (_shouldCallbackOnUnselectedItemClick || _downTouchPosition == getmSelectedPosition())
            {
                performItemClick(_downTouchView, _downTouchPosition, getmAdapter().getItemId(_downTouchPosition));
            }
            return true;
        }

        return false;
    }

    /**
     * Called when a touch event's action is MotionEvent.ACTION_UP.
     */
    void onUp()
    {
        // A running fling snaps into slots when it ends, so only a stopped motion snaps here.
        if (_flingRunnable._scroller.isFinished())
        {
            scrollIntoSlots();
        }

        dispatchUnpress();
    }

    /**
     * Called when a touch event's action is MotionEvent.ACTION_CANCEL.
     */
    void onCancel()
    {
        onUp();
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        if (_downTouchPosition < 0)
        {
            return;
        }

        long id = getItemIdAtPosition(_downTouchPosition);
        dispatchLongPress(_downTouchView, _downTouchPosition, id);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // This keeps a scrolling ancestor from taking over the gesture once horizontal scrolling
        // has begun.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);

        // With callbacks during fling enabled, any suppression left from an earlier gesture is
        // lifted as soon as scrolling starts.
        if (_shouldCallbackDuringFling)
        {
            // Selection changes are reported while scrolling
            if (_suppressSelectionChanged)
                _suppressSelectionChanged = false;
        } else
        {
            if (_isFirstScroll)
            {
                // We're not notifying the client of selection changes during scroll, so let them know when the
                // user starts scrolling
                if (!_suppressSelectionChanged)
                    _suppressSelectionChanged = true;

                // Post a Runnable to re-enable selection changed
                postDelayed(_disableSuppressSelectionChangedRunnable, SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
            }
        }
        // distanceX is the previous x minus the current x, so it is negated to get the item
        // movement.
        float x = distanceX * -1;
        trackMotionScroll((int) x);
        _isFirstScroll = false;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (!_shouldCallbackDuringFling)
        {
            // We want to suppress selection changes

            // Remove any future code to set _suppressSelectionChanged = false
            removeCallbacks(_disableSuppressSelectionChangedRunnable);

            // This will get reset once we scroll into slots
            if (!_suppressSelectionChanged)
                _suppressSelectionChanged = true;
        }

        // Fling the gallery!
        int velocity = (int) (-velocityX * _velocityDecelerationCoeficiant);
        _flingRunnable.startUsingVelocity(velocity);

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    /**
     * Transform centered item on gallery
     *
     * @param child         the selected child
     * @param childPosition position for the selected child
     * @param transform     transform child if true else no transformation applied
     * @param angle         angle for the selected child
     */
    private void transformImageBitmap(View child, int childPosition, boolean transform,
            float angle)
    {
        // Plain galleries and list views have no transformation unless a custom animation class is
        // set.
        if ((_galleryType.compareTo(GALLERY) == 0 || _galleryType.compareTo(HORIZONTAL_LIST_VIEW) == 0)
                && _classAnimation == null)
            return;

        // A child's animation must be null or an AbsGalleryAnimation; any other type throws
        // ClassCastException here. An animation is attached once and afterwards only its distance
        // is updated.
        AbsGalleryAnimation anim = (AbsGalleryAnimation) child.getAnimation();
        if (transform)
        {
            if (childPosition < 0)
            {
                if (anim == null)
                    anim = createAnimation(child, angle);
                else
                    anim.setDistanceFromCenter(angle);
            } else if (childPosition > 0)
            {
                if (anim == null)
                    anim = createAnimation(child, angle);
                else
                    anim.setDistanceFromCenter(angle);
            } else
            {
                // The view at the selected position always gets distance 0, whatever the computed
                // value.
                if (anim == null)
                    anim = createAnimation(child, 0);
                else
                    anim.setDistanceFromCenter(0);
            }
        } else
        {
            // During scrolling every child is passed with position 0, so each one receives its
            // current distance.
            if (childPosition == 0)
            {
                if (anim == null)
                    anim = createAnimation(child, angle);
                else
                    anim.setDistanceFromCenter(angle);
            }
        }
        if (anim != null && child.getAnimation() == null)
        {
            // A zero duration with fillAfter applies the transformation immediately and keeps it
            // in place.
            anim.setDuration(0);
            anim.setFillAfter(true);
            anim.setInterpolator(new AccelerateInterpolator());
            child.setAnimation(anim);
        }
    }

    /**
     * Generate the transformation defined by gallery type and position
     *
     * @param child        the child to transform
     * @param angle        the angle which will be used to transform the child
     * @return the generated transformation
     */
    private AbsGalleryAnimation createAnimation(View child, float angle)
    {
        AbsGalleryAnimation animation = null;
        // The pivot is half of the layout params size. It is meaningful only when the layout
        // params hold explicit pixel sizes rather than WRAP_CONTENT or MATCH_PARENT.
        float imageHeight = child.getLayoutParams().height;
        float imageWidth = child.getLayoutParams().width;

        switch (_galleryType)
        {
            case COVER_FLOW:
                animation = new RotateGalleryAnimation(angle, imageWidth / 2, imageHeight / 2);
                break;
            case ZOOMED_ITEM:
                animation = new ZoomGalleryAnimation(angle, imageWidth / 2, imageHeight / 2);
                break;
            default:
                if (_classAnimation != null)
                    try
                    {
                        // A custom animation class needs a public constructor taking a View. If
                        // instantiation fails, the error is logged and null is returned, so the
                        // child gets no animation.
                        animation = (AbsGalleryAnimation) _classAnimation.getConstructor(View.class)
                                .newInstance(child);
                        animation.setDistanceFromCenter(angle);
                    } catch (Exception e)
                    {
                        Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
                    }
                break;
        }
        return animation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (Debug.LOGENABLED)
        {
            Log.v("onKeyDown", "onKeyDown");
        }

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (movePrevious())
                {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                // Left and right keys are consumed even when there is no neighbor to move to.
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (moveNext())
                {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                _receivedInvokeKeyDown = true;
                // fallthrough to default handling
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            {
                // A click fires only if the matching key down was seen by this gallery. The
                // pressed look is cleared after the platform pressed-state duration.
                if (_receivedInvokeKeyDown)
                {
                    if (getmItemCount() > 0)
                    {

                        dispatchPress(_selectedChild);
                        postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dispatchUnpress();
                            }
                        }, ViewConfiguration.getPressedStateDuration());

                        int selectedIndex = getmSelectedPosition() - getmFirstPosition();
                        performItemClick(getChildAt(selectedIndex), getmSelectedPosition(),
                                getmAdapter().getItemId(getmSelectedPosition()));
                    }
                }

                // Clear the flag
                _receivedInvokeKeyDown = false;

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    boolean movePrevious()
    {
        if (getmItemCount() > 0 && getmSelectedPosition() > 0)
        {
            scrollToChild(getmSelectedPosition() - getmFirstPosition() - 1);
            return true;
        } else
        {
            return false;
        }
    }

    boolean moveNext()
    {
        // These bounds use adapter positions. The neighbor index passed on is relative to the
        // first attached child.
        if (getmItemCount() > 0 && getmSelectedPosition() < getmItemCount() - 1)
        {
            scrollToChild(getmSelectedPosition() - getmFirstPosition() + 1);
            return true;
        } else
        {
            return false;
        }
    }

    private boolean scrollToChild(int childPosition)
    {
        View child = getChildAt(childPosition);

        if (child != null && _galleryType.compareTo(HORIZONTAL_LIST_VIEW) != 0)
        {
            int scrollDistance = getCenterOfGallery() - getCenterOfView(child);
            startScroll(scrollDistance);

            return true;
        } else if (child != null && _galleryType.compareTo(HORIZONTAL_LIST_VIEW) == 0)
        {

            // In list mode a child that is fully inside the bounds is not scrolled, and false is
            // returned.
            if (getLeft() > child.getLeft() || getRight() < child.getRight())
            {
                int scrollDistance = 0;
                if (Math.abs(getLeft() - child.getLeft()) > Math.abs(getRight() - child.getRight()))
                {
                    scrollDistance = getRight() - child.getRight();
                } else
                {
                    scrollDistance = getLeft() - child.getLeft();
                }
                startScroll(scrollDistance);
                return true;
            }
        }
        return false;
    }

    @Override
    void selectionChanged()
    {
        if (!_suppressSelectionChanged)
        {
            super.selectionChanged();
        }
    }

    /**
     * Looks for the child that is closest to the centerOfView and sets it as the
     * selected child.
     */
    private void setSelectionToCenterChild()
    {

        View selView = _selectedChild;
        if (_selectedChild == null)
            return;

        int galleryCenter = getCenterOfGallery();

        // Common case where the current selected position is correct
        if (selView.getLeft() <= galleryCenter && selView.getRight() >= galleryCenter)
        {
            return;
        }

        int closestEdgeDistance = Integer.MAX_VALUE;
        int newSelectedChildIndex = 0;

        for (int i = getChildCount() - 1; i >= 0; i--)
        {

            View child = getChildAt(i);

            // The scan goes from right to left. A child spanning the center wins at once;
            // otherwise the child with the nearest edge wins, and ties keep the rightmost one. In
            // list mode the center is x = 0.
            if (child.getLeft() <= galleryCenter && child.getRight() >= galleryCenter)
            {
                // This child is in the centerOfView
                newSelectedChildIndex = i;
                break;
            }

            int childClosestEdgeDistance = Math.min(Math.abs(child.getLeft() - galleryCenter), Math
                    .abs(child.getRight() - galleryCenter));
            if (childClosestEdgeDistance < closestEdgeDistance)
            {
                closestEdgeDistance = childClosestEdgeDistance;
                newSelectedChildIndex = i;
            }
        }

        int newPos = getmFirstPosition() + newSelectedChildIndex;

        // Both the current and the next selection are updated so that the next layout does not
        // restore the old position.
        if (newPos != getmSelectedPosition())
        {
            setSelectedPositionInt(newPos);
            setNextSelectedPositionInt(newPos);
            checkSelectionChanged();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The in-layout flag is set only for the duration of this pass.
        setmInLayout(true);
        layout(0, false);
        setmInLayout(false);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.utils.widgets.galleryview.AdapterView#layout(int, boolean)
     */
    @Override
    void layout(int delta, boolean animate)
    {
        // A blocked layout runs in two passes. The first pass lays out normally and, at its end,
        // raises _blockTime to 1. The next pass skips layout entirely, replays the stored
        // _distance as an instant scroll, and clears the block. A blocked pass with _blockTime
        // still 0 falls through to a full layout.
        if (_blockLayoutCall)
        {
            if (_blockTime != 0)
            {
                if (_blockTime > 0)
                {
                    if (Debug.LOGENABLED)
                        Log.v("Layout222222", "Layout" + _distance);
                    _blockLayoutCall = false;
                    _blockTime = 0;
                    _flingRunnable.startUsingDistance(_distance, 0);
                    _distance = 0;
                }
                return;
            }
        }
        if (Debug.LOGENABLED)
            Log.v("Layout", "Layout");
        int childrenLeft = getSpinnerPadding().left;
        int childrenWidth = getRight() - getLeft() - getSpinnerPadding().left
                - getSpinnerPadding().right;
        int childrenCount = getChildCount();

        if (ismDataChanged())
        {
            handleDataChanged();
        }

        // Handle an empty gallery by removing all views.
        int indexDifference = getmOldItemCount() - getCount();
        // An adapter with no items clears all views, and nothing after this point runs.
        if (getmItemCount() == 0)
        {
            resetList();
            return;
        }

        // Update to the new selected position.
        if (getmNextSelectedPosition() >= 0)
        {
            setSelectedPositionInt(getmNextSelectedPosition());
        }

        // All views go in recycler while we are in layout
        recycleAllViews();

        // Clear out old views
        detachAllViewsFromParent();

        _rightMost = 0;
        _leftMost = 0;

        // Make selected view and center it

        /*
         * mFirstPosition will be decreased as we add views to the left later on. The 0 for x will be offset in a couple
         * lines down.
         */
        setmFirstPosition(getmSelectedPosition());
        View sel = null;

        boolean estXOnCenter;

        // In list mode after a data change, this tries to keep an already visible view at its
        // current x instead of recentering. childrenCount here is the child count from before the
        // detach below.
        if (_galleryType.equals(HORIZONTAL_LIST_VIEW) && ismDataChanged())
        {
            int position = getmSelectedPosition();
            View nextSel = null;

            // Near the end of the data, the recycled view at position getCount() anchors the
            // layout. The first position becomes the new count minus the change in count. For
            // example, an old count of 12 and a new count of 10 give position 8.
            if (position + childrenCount - 1 >= getCount() && position - (childrenCount - 1) >= 0)
            {
                position = getCount() - indexDifference;
                nextSel = getRecycler().get(getCount());
            } else
            {
                nextSel = getRecycler().get(getmSelectedPosition());
            }

            if (nextSel != null)
            {

                // A recycled anchor that still overlaps the gallery keeps its own left edge, and
                // no centering offset is applied below.
                estXOnCenter = isInLayout(nextSel);

                int left = nextSel.getLeft();

                setmFirstPosition(position);
                sel = makeAndAddView(position, 0 /* positionToView */, left, true);
            } else
            {
                sel = makeAndAddView(getmSelectedPosition(), 0 /* positionToView */, 0, true);
                estXOnCenter = false;
            }
        } else
        {
            sel = makeAndAddView(getmSelectedPosition(), 0 /* positionToView */, 0, true);
            estXOnCenter = false;
        }

        int offsetLeft;
        boolean isLastItem = false;
        if (!estXOnCenter)
        {
            if (!_galleryType.equals(HORIZONTAL_LIST_VIEW))
            { // Center the selected view
                // This centers the selected view inside the spinner padding. With a left padding
                // of 10, an inner width of 580 and a child width of 200, the result is 10 + 290 -
                // 100 = 200.
                offsetLeft = childrenLeft + (childrenWidth / 2) - (sel.getWidth() / 2);
            } else
            {

            // In list mode a selection in the second half of the adapter, or position 1 with fewer
            // than 3 items, is aligned to the right edge. It is then treated as the last item.
            if ((getmSelectedPosition() == 1 && getmAdapter().getCount() < 3) || (getmSelectedPosition() > getmAdapter().getCount() / 2))
            {
                isLastItem = true;
                offsetLeft = getRight() - sel.getWidth();
            } else
            {
                offsetLeft = 0;
            }
            }
        } else
        {
            offsetLeft = 0;
        }
        sel.offsetLeftAndRight(offsetLeft);

        fillToGalleryRight();
        fillToGalleryLeft();

        boolean widthNot = !isLastItem;
        if (widthNot && _isAutoScrollActivate)
        { // first or last view cannot be at the center
            View rightChild = getChildAt(getChildCount() - 1);
            // While the rightmost child leaves a gap (including spacing) before the right edge and
            // earlier items exist, the whole strip is rebuilt one position earlier. This repeats
            // until the gap closes or position 0 is first, and listeners are told each new first
            // position.
            while (rightChild != null && (rightChild.getRight() + _spacing) < getRight() && getmFirstPosition() != 0)
            {
                recycleAllViews();
                // Clear out old views
                detachAllViewsFromParent();

                setmFirstPosition(getmFirstPosition() - 1);
                View child = makeAndAddView(getmFirstPosition(), 0 /* positionToView */, 0, true);
                child.offsetLeftAndRight(0);

                fillToGalleryRight();
                fillToGalleryLeft();

                for (OnItemSelectedChangeListener onItemSelectedChangeListener : _viewsItemChangeListener)
                {
                    onItemSelectedChangeListener.onItemSelectedChangeInLayout(getmFirstPosition());
                }
                rightChild = getChildAt(getChildCount() - 1);
            }
        }

        // Flush any cached views that did not get reused above
        getRecycler().clear();
        invalidate();
        checkSelectionChanged();

        setmDataChanged(false);
        setmNeedSync(false);
        setNextSelectedPositionInt(getmSelectedPosition());
        updateSelectedItemMetadata();
        // For a right-aligned last item, the selection moves to the first visible position through
        // the overriding setter, so listeners are notified.
        if (isLastItem)
        {
            setmSelectedPosition(getmFirstPosition());
        }
        // This counts the completed pass while blocked, so the next layout call replays the held
        // scroll.
        if (_blockLayoutCall)
        {
            _blockTime++;
        }
    }

    private void fillToGalleryLeft()
    {

        int itemSpacing = _spacing;
        int galleryLeft = getPaddingLeft();

        View prevView = getChildAt(0);
        int curPosition;
        int curRight;

        if (prevView == null)
        {
            // No children available!
            curRight = getRight() - getLeft() - getPaddingRight();
            _shouldStopFling = true;
            curPosition = 0;
        } else
        {

            curPosition = getmFirstPosition() - 1;
            curRight = prevView.getLeft() - itemSpacing;

        }

        // Each view added on the left becomes the new first position. Its offset from the
        // selection is negative.
        while (curRight > galleryLeft && curPosition >= 0)
        {
            prevView = makeAndAddView(curPosition, curPosition - getmSelectedPosition(), curRight, false);

            // Set state for next iteration
            setmFirstPosition(curPosition);
            curRight = prevView.getLeft() - itemSpacing;

            curPosition--;
        }
    }

    /**
     * Fills the gallery to the right of the last child
     */
    private void fillToGalleryRight()
    {
        int itemSpacing = _spacing;
        int galleryRight = getRight() - getLeft() - getPaddingRight();
        int numChildren = getChildCount();
        int numItems = getmItemCount();
        int curLeft;
        int curPosition;

        // Set state for initial iteration
        View prevView = getChildAt(numChildren - 1);

        if (prevView == null)
        {
            // No children available!
            curPosition = getmItemCount() - 1;
            setmFirstPosition(curPosition);
            curLeft = getPaddingLeft();
            _shouldStopFling = true;
        } else
        {
            // The next position follows the last attached child.
            curPosition = getmFirstPosition() + numChildren;
            curLeft = prevView.getRight() + itemSpacing;
        }

        while (curLeft < galleryRight && curPosition < numItems)
        {
            prevView = makeAndAddView(curPosition, curPosition - getmSelectedPosition(), curLeft, true);
            // Set state for next iteration
            curLeft = prevView.getRight() + itemSpacing;
            curPosition++;
        }
    }

    /**
     * Figure out vertical placement based on mGravity
     *
     * @param child        Child to place
     * @param duringMesure Whether the measured sizes are used
     * @return Where the top of the child should be
     */
    private int calculateTop(View child, boolean duringMesure)
    {
        int myHeight = duringMesure ? getMeasuredHeight() : getHeight();
        int childHeight = duringMesure ? child.getMeasuredHeight() : child.getHeight();

        int childTop = 0;

        switch (_gravity)
        {
            case Gravity.TOP:
                childTop = getSpinnerPadding().top;
                break;
            // CENTER and CENTER_VERTICAL place the child the same way. With a height of 300,
            // paddings of 10 and 20, and a child of 100, the space is 170 and the top is 10 + 85 =
            // 95. Any other gravity value, including an unset 0, gives a top of 0.
            case Gravity.CENTER_VERTICAL:
                int availableSpace = myHeight - getSpinnerPadding().bottom
                        - getSpinnerPadding().top - childHeight;
                childTop = getSpinnerPadding().top + (availableSpace / 2);
                break;
            case Gravity.BOTTOM:
                childTop = myHeight - getSpinnerPadding().bottom - childHeight;
                break;
            case Gravity.CENTER:
                int availableSpace2 = myHeight - getSpinnerPadding().bottom
                        - getSpinnerPadding().top - childHeight;
                childTop = getSpinnerPadding().top + (availableSpace2 / 2);
                break;
            default:
                break;
        }
        return childTop;
    }

    /**
     * Sets up the children LayoutParams, measure and position the child at the provided coordinates.
     *
     * @param child     The child to position
     * @param offset    Offset from the selected position
     * @param xCoord    x-coordinate indicating where the child should be placed
     * @param fromLeft  Are we posiitoning views based on the left edge? (i.e., building from left to right)?
     */
    private void setUpChild(View child, int offset, int xCoord, boolean fromLeft)
    {

        // Respect layout params that are already in the view. Otherwise
        // make some up...
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null)
        {
            // With no layout params, the child gets WRAP_CONTENT in both dimensions.
            lp = (LayoutParams) generateDefaultLayoutParams();
        }

        // Views built rightward are appended and views built leftward are inserted at index 0.
        // This keeps child index equal to adapter position minus first position, which every
        // getChildAt(position - first) call relies on.
        addViewInLayout(child, fromLeft ? -1 : 0, lp);

        // Only the view at offset 0 from the selected position is marked selected while being
        // placed.
        child.setSelected(offset == 0);

        // Get measure specs
        int childHeightSpec = ViewGroup.getChildMeasureSpec(getHeightMeasureSpec(), getSpinnerPadding().top
                + getSpinnerPadding().bottom, lp.height);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(getWidthMeasureSpec(), getSpinnerPadding().left
                + getSpinnerPadding().right, lp.width);

        // Measure child
        child.measure(childWidthSpec, childHeightSpec);

        int childLeft;
        int childRight;

        // Position vertically based on gravity setting
        int childTop = calculateTop(child, true);
        int childBottom = childTop + child.getMeasuredHeight();

        int width = child.getMeasuredWidth();
        if (fromLeft)
        {
            childLeft = xCoord;
            childRight = childLeft + width;
        } else
        {
            // When building leftward, xCoord is the child's right edge. Otherwise it is the left
            // edge.
            childLeft = xCoord - width;
            childRight = xCoord;
        }

        child.layout(childLeft, childTop, childRight, childBottom);
    }

    private boolean isInLayout(View child)
    {
        // This is true when the child's horizontal span overlaps the gallery's left-to-right
        // bounds: its left edge is inside, its right edge is inside, or it covers the whole range.
        return (((child.getLeft() >= getLeft()) && (child.getLeft() <= getRight())) ||
                ((child.getRight() <= getRight()) && (child.getRight() >= getLeft())) ||
                ((child.getRight() >= getRight()) && (child.getLeft() <= getLeft())));
    }

    public void setGravity(int gravity)
    {
        if (_gravity != gravity)
        {
            this._gravity = gravity;
            requestLayout();
        }
    }

    public boolean addViewToDispatchScroll(OnGalleryScrollChangeListener onGalleryScrollChangeListener)
    {
        return _viewsToDispatchScroll.add(onGalleryScrollChangeListener);
    }

    public boolean removeViewToDispatchScroll(OnGalleryScrollChangeListener onGalleryScrollChangeListener)
    {
        return _viewsToDispatchScroll.remove(onGalleryScrollChangeListener);
    }

    public boolean addItemSelectedListener(OnItemSelectedChangeListener onItemSelectedChangeListener)
    {
        return _viewsItemChangeListener.add(onItemSelectedChangeListener);
    }

    @Override
    public boolean dispatchTouchEventFromGallery(MotionEvent event)
    {
        return _gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Keys go directly to this view's onKeyDown and onKeyUp rather than to a focused child.
        return event.dispatch(this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The scroll bar is measured in items: one item is visible, the offset is the selected
     * position, and the range is the item count.
     */
    @Override
    protected int computeHorizontalScrollExtent()
    {
        // Only one item is counted as visible
        return 1;
    }

    @Override
    protected int computeHorizontalScrollOffset()
    {
        return getSelectedItemPosition();
    }

    @Override
    protected int computeHorizontalScrollRange()
    {
        return getCount();
    }

    @Override
    public void setmSelectedPosition(int position)
    {
        // Listeners are notified on every call, even when the position does not change.
        super.setmSelectedPosition(position);
        for (OnItemSelectedChangeListener onItemSelectedChangeListener : _viewsItemChangeListener)
        {
            onItemSelectedChangeListener.onItemSelectedChange(position);
        }

    }

    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        // A null adapter also fails instanceof, so null throws as well.
        if (!(adapter instanceof SpinnerAdapter))
        {
            throw new IllegalArgumentException(
                    "The adapter should derive from " + SpinnerAdapter.class.getName());
        }
        super.setAdapter(adapter);
        requestLayout();
    }

    public View getItemSelected()
    {
        return getChildAt(getmSelectedPosition() - getmFirstPosition());
    }

    /**
     * Scrolls the gallery by the given number of pixels, in several steps for large distances
     */
    public synchronized void scrollByPixel(float delta)
    {
        // Large distances are applied in ten equal steps plus the remainder, so views are detached
        // and refilled in smaller increments. For 127 this gives 10 × 12 + 7, and for -127 it
        // gives 10 × -12 - 7.
        if (Math.abs(delta) > 50)
        {
            for (int i = 0; i < 10; i++)
            {
                trackMotionScroll((int) (delta / 10));
            }
            trackMotionScroll((int) delta % 10);
        } else
            trackMotionScroll((int) delta);
    }

    public void setGalleryType(OrderGalleryType galleryType)
    {
        // No layout is requested, so the new type takes effect at the next layout or scroll.
        _galleryType = galleryType;
    }

    public OrderGalleryType getGalleryType()
    {
        return _galleryType;
    }

    @Override
    void setSelectedPositionInt(int position)
    {
        super.setSelectedPositionInt(position);
        updateSelectedItemMetadata();
    }

    private void updateSelectedItemMetadata()
    {
        View oldSelectedChild = _selectedChild;

        int selectedIndex = getmSelectedPosition() - getmFirstPosition();
        // _selectedChild becomes null when the selected position is not attached. The previous
        // child then stays selected.
        View child = _selectedChild = getChildAt(selectedIndex);
        if (child == null)
        {
            return;
        }

        child.setSelected(true);
        child.setFocusable(true);

        if (hasFocus())
        {
            child.requestFocus();
        }

        // Only the selected child stays focusable.
        if (oldSelectedChild != null && oldSelectedChild != child)
        {
            oldSelectedChild.setSelected(false);
            oldSelectedChild.setFocusable(false);
        }
    }

    public boolean isWithReflection()
    {
        return _withReflection;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index)
    {
        // The selected child is drawn last, on top, and the rest keep their order. With 5 children
        // and a selected index of 2, the order is 0, 1, 3, 4, 2.
        int selPos = getmSelectedPosition() - getmFirstPosition();
        if (selPos < 0)
        {
            return index;
        } else if (index == childCount - 1)
        {
            return selPos;
        } else if (index >= selPos)
        {
            return index + 1;
        }

        return index;
    }

    public float getReflectionGap()
    {
        return _reflectionGap;
    }

    public float getImageReflectionRatio()
    {
        return _imageReflectionRatio;
    }

    public float getImageWidth()
    {
        return _imageWidth;
    }

    public float getImageHeight()
    {
        return _imageHeight;
    }

    /**
     * Set the spacing between items in a gallery
     *
     * @param spacing The spacing in pixels between items in the gallery
     */
    public final void setSpacing(int spacing)
    {
        this._spacing = spacing;
    }

    @Override
    int getChildHeight(View child)
    {
        return child.getMeasuredHeight();
    }

    /**
     * Set the alpha of items that are not selected in the gallery.
     *
     * @param unselectedAlpha the alpha for the items that are not selected.
     */
    public void setUnselectedAlpha(float unselectedAlpha)
    {
        this._unselectedAlpha = unselectedAlpha;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t)
    {

        t.clear();
        // Only the selected child is drawn fully opaque. Every other child uses _unselectedAlpha.
        t.setAlpha(child == _selectedChild ? 1.0f : _unselectedAlpha);
        return true;
    }

    public void setReflectionGap(float reflectionGap)
    {
        this._reflectionGap = reflectionGap;
    }

    public void setImageReflectionRatio(float imageReflectionRatio)
    {
        this._imageReflectionRatio = imageReflectionRatio;
    }

    public void setWithReflection(boolean withReflection)
    {
        this._withReflection = withReflection;
    }

    public void setImageWidth(float imageWidth)
    {
        this._imageWidth = imageWidth;
    }

    public void setImageHeight(float imageHeight)
    {
        this._imageHeight = imageHeight;
    }

    public void setTouchEnable(boolean isTouchEnable)
    {
        _isTouchEnable = isTouchEnable;
    }

    public boolean isTouchEnable()
    {
        return _isTouchEnable;
    }

    public enum OrderGalleryType
    {
        /**
         * Gallery CoverFlow type
         */
        COVER_FLOW,
        /**
         * Gallery type
         */
        GALLERY,
        /**
         * Gallery with zoom effect on selected item
         */
        ZOOMED_ITEM,
        /**
         * Gallery type with no select item effect
         */
        HORIZONTAL_LIST_VIEW,
    }

    public interface OnItemSelectedChangeListener
    {
        void onItemSelectedChange(int index);

        void onItemValidated(int index);

        void onItemSelectedChangeInLayout(int index);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams
    {

        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);
        }

        public LayoutParams(int w, int h)
        {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }

    }

    public boolean isCenterItemSelected()
    {
        return centerItemSelected;
    }

    /**
     * This field is static, so the setting applies to every gallery instance at once.
     */
    public void setCenterItemSelected(boolean centerItemSelected)
    {
        GalleryAbsSpinner.centerItemSelected = centerItemSelected;
    }

    public void setAutoScrollActivate(boolean activate)
    {
        _isAutoScrollActivate = activate;
    }

    public boolean isAutoScrollActivate()
    {
        return _isAutoScrollActivate;
    }

    public float getVelocityDecelerationCoeficiant()
    {
        return _velocityDecelerationCoeficiant;
    }

    public void setVelocityDecelerationCoeficiant(float velocityDecelerationCoeficiant)
    {
        _velocityDecelerationCoeficiant = velocityDecelerationCoeficiant;
    }

    public void setAnimationDuration(int animationDuration)
    {
        _animationDuration = animationDuration;
    }

    public void setAnimationClass(Class<?> animationClass)
    {
        _classAnimation = animationClass;
    }

    public void setDoubleTapListenerEnable(boolean enable)
    {
        // onSingleTapConfirmed is only delivered while a double-tap listener is set. With the
        // listener removed, taps reach handleTapUp only when confirmation waiting is off.
        _gestureDetector.setOnDoubleTapListener(enable ? this : null);
    }

    public void setCallbackDuringFling(boolean shouldCallback)
    {
        _shouldCallbackDuringFling = shouldCallback;
    }

    public void setCallbackOnUnselectedItemClick(boolean shouldCallback)
    {
        _shouldCallbackOnUnselectedItemClick = shouldCallback;
    }

    /**
     * Set when a tap on an item is handled
     *
     * @param enable When true, the tap is handled once the single tap is confirmed,
     *               otherwise as soon as the finger is lifted
     */
    public void setWaitForConfirmation(boolean enable)
    {
        _waitConfirmation = enable;
    }

    public boolean isEnableDispatchInterceptTouch()
    {
        return _enableDispatchInterceptTouch;
    }

    public void setEnableDispatchInterceptTouch(boolean enableDispatchInterceptTouch)
    {
        _enableDispatchInterceptTouch = enableDispatchInterceptTouch;
    }

}
