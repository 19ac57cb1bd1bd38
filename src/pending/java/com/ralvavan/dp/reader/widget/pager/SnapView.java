/*
 * Pages a content view between a center screen and side screens around it by scrolling the group
 * itself, snapping to a screen when a drag or fling ends. Gesture callbacks drive it in order:
 * onGestureStart resets touch state and claims the gesture, onHorizontalScroll or onVerticalScroll
 * feed deltas into the clamped drag methods, and onGestureEnd or onFling choose a target for
 * scrollToScreen. The Scroller animation advances in computeScroll, which commits currentScreen
 * when it finishes. beginSwitch, endSwitch and onScrollFinished share switchState to rotate arrow
 * images and fire OnScreenSwitchListener callbacks once per transition.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

@SuppressLint("ViewConstructor")
public class SnapView extends ViewGroup implements ITouchEventWell {

    /**
     * Placed at the origin and measured with the group's own specs; the side containers are
     * positioned relative to its edges.
     */
    protected View contentView;
    /**
     * Indexed 0 to 4 through getScreen; horizontal paging uses 0, 2 and 4 and vertical paging uses
     * 1, 2 and 3, as computeTargetScreen shows.
     */
    protected View[] screenViews;
    protected FrameLayout topContainer;
    protected FrameLayout leftContainer;
    protected FrameLayout rightContainer;
    protected FrameLayout bottomContainer;
    /**
     * Indexed by the same numbers as the screens: the drag methods pick 0 for left, 1 for top, 3
     * for bottom and 4 for right; null entries are skipped.
     */
    protected ImageView[] arrowViews;

    // 0 = horizontal, 1 = vertical
    protected int orientation;
    /**
     * When true, both pairs of side containers are measured and laid out regardless of
     * orientation.
     */
    protected boolean dualAxis;


    // Index into screenViews; 2 is the center screen
    protected int currentScreen;
    /**
     * Target of the running scroll animation; -1 means computeScroll has nothing left to commit.
     */
    protected int pendingScreen;

    /**
     * The view at currentScreen; the drag methods clamp against its edges.
     */
    protected View currentView;


    protected Scroller scroller;
    /**
     * Fraction of pageSize a scroll must pass to count as a switch, e.g. 0.3 with a pageSize of
     * 1000 gives 300 px.
     */
    protected float thresholdRatio;
    protected int scrollingState;


    /**
     * When true, drags toward either end take the clamped path whatever the current screen,
     * instead of being halved.
     */
    protected boolean circular;


    /**
     * Length of one page in pixels along the paging axis; sets the switch threshold and scales
     * animation duration.
     */
    protected int pageSize;

    private OnScreenSwitchListener switchListener;

    public interface OnScreenSwitchListener {
        public void onScreenChanged(SnapView view, int newScreen, int oldScreen);

        public void onSwitchStart(SnapView view, int screen);

        public void onSwitchEnd(SnapView view, int screen);
    }

    public enum SwitchState {
        DEFAULT,
        SWITCHING,
        SWITCHED
    }

    /**
     * DEFAULT: no switch shown; SWITCHING: arrow rotated and onSwitchStart sent; SWITCHED: the
     * scroll settled on a side screen.
     */
    private SwitchState switchState = SwitchState.DEFAULT;
    /**
     * Last rotate-in animation; resetArrow clears it, so onScrollFinished only waits on an arrow
     * turning toward a switch.
     */
    private RotateAnimation arrowAnimation;

    /**
     * Turns the arrow 180 degrees about its center and holds the end pose; arrows 0 and 1 turn
     * counterclockwise, the others clockwise.
     */
    private void rotateArrow(int arrow, int duration) {
        ImageView view = arrowViews[arrow];
        if (view != null) {
            int factor = arrow < 2 ? -1 : 1;
            RotateAnimation anim = new RotateAnimation(0, factor * 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(duration);
            arrowAnimation = anim;
            view.startAnimation(anim);
        }
    }

    /**
     * Undoes rotateArrow by animating from the same signed 180 degrees back to 0; a duration of 0
     * snaps it back at once.
     */
    private void resetArrow(int arrow, int duration) {
        ImageView view = arrowViews[arrow];
        if (view != null) {
            int factor = arrow < 2 ? -1 : 1;
            RotateAnimation anim = new RotateAnimation(factor * 180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(duration);
            arrowAnimation = null;
            view.startAnimation(anim);
        }
    }

    // Touch interactions support

    ITouchEventWell.GestureType gestureType;
    /**
     * Set in onGestureStart only for a gesture along the paging axis; otherwise it stays None and
     * scrollHorizontalDrag ignores the gesture.
     */
    ITouchEventWell.DragDirection dragDirection;

    /**
     * Scroll offsets at gesture start; the drag methods use them to stop a drag from the center
     * screen crossing back over its starting point.
     */
    int startScrollX;
    int startScrollY;

    Handler handler;
    boolean dragging;
    boolean gestureActive;
    protected boolean leftward, upward;
    /**
     * Set on each gesture start and end so the first scroll callback after either is swallowed.
     */
    private boolean skipNextTouch;

    public int getOrientation() {
        return orientation;
    }

    /**
     * Measuring and layout both depend on orientation, hence the layout request.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    protected SnapView() {
        super(null);
    }

    /**
     * Side containers are measured only for the active axis, or both with dualAxis, with their
     * extent along that axis forced to their layout params' size and the cross extent taken from
     * the parent's spec, so their layout params must already be set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (orientation == 1 || dualAxis) {
            LayoutParams topLP = topContainer.getLayoutParams();
            LayoutParams bottomLP = bottomContainer.getLayoutParams();

            int topHeightSpec = MeasureSpec.makeMeasureSpec(topLP.height, MeasureSpec.EXACTLY);
            topContainer.measure(widthMeasureSpec, topHeightSpec);

            int bottomHeightSpec = MeasureSpec.makeMeasureSpec(bottomLP.height, MeasureSpec.EXACTLY);
            bottomContainer.measure(widthMeasureSpec, bottomHeightSpec);
        }

        if (orientation == 0 || dualAxis) {
            LayoutParams leftLP = leftContainer.getLayoutParams();
            LayoutParams rightLP = rightContainer.getLayoutParams();

            int leftWidthSpec = MeasureSpec.makeMeasureSpec(leftLP.width, MeasureSpec.EXACTLY);
            leftContainer.measure(leftWidthSpec, heightMeasureSpec);

            int rightWidthSpec = MeasureSpec.makeMeasureSpec(rightLP.width, MeasureSpec.EXACTLY);
            rightContainer.measure(rightWidthSpec, heightMeasureSpec);
        }

        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Content sits at the origin and each side container just outside one of its edges, at
     * negative coordinates for top and left, so they show only when the group scrolls.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

        if (orientation == 1 || dualAxis) {
            topContainer.layout(0, -topContainer.getMeasuredHeight(), topContainer.getMeasuredWidth(), 0);
            bottomContainer.layout(0, contentView.getBottom(), bottomContainer.getMeasuredWidth(), contentView.getBottom() + bottomContainer.getMeasuredHeight());
        }

        if (orientation == 0 || dualAxis) {
            leftContainer.layout(-leftContainer.getMeasuredWidth(), 0, 0, leftContainer.getMeasuredHeight());
            rightContainer.layout(contentView.getRight(), 0, contentView.getRight() + rightContainer.getMeasuredWidth(), rightContainer.getMeasuredHeight());
        }

    }

    /**
     * Stops any running snap animation so the new drag starts from where the content is now, and
     * records that offset as the drag's origin.
     */
    protected void resetTouchState() {

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        scrollingState = scroller.isFinished() ? 0 : 1;
        dragDirection = ITouchEventWell.DragDirection.None;

        dragging = true;
        startScrollX = getScrollX();
        startScrollY = getScrollY();
        gestureActive = true;
    }

    /**
     * Picks the target from the offset along the paging axis: with pageSize 1000 and
     * thresholdRatio 0.3, a scrollX of 350 goes to nextScreen, -350 to previousScreen and 200 back
     * to screen 2.
     */
    protected void snapToNearest() {
        int scroll;
        if (orientation == 0) {
            scroll = getScrollX();
        } else {
            scroll = getScrollY();
        }

        if (Math.abs(scroll) >= pageSize * thresholdRatio) {
            int nextScreen;
            if (scroll > 0) {
                nextScreen = nextScreen();
            } else {
                nextScreen = previousScreen();
            }
            scrollToScreen(nextScreen);
        } else {
            scrollToScreen(2);
        }
    }

    /**
     * Positive dx scrolls content toward the right container. At the end screen, or when circular,
     * the move is clamped to the distances left; otherwise overscroll is damped by halving, e.g.
     * dx -30 becomes -15 once scrollX is negative.
     */
    protected void scrollHorizontalDrag(MotionEvent event, int dx) {

        if (orientation != 0 || dragDirection == ITouchEventWell.DragDirection.None) {
            return;
        }

        int scrollX = getScrollX();

        if (dx < 0) {
            if (currentScreen == 4 || circular) {
                if (scrollX > leftContainer.getLeft()) {
                    int scrollLeftDistance = getWidth() + scrollX - currentView.getLeft();
                    int leftEmptyDistance = scrollX - leftContainer.getLeft();
                    // dx is cut to the smaller of the two remaining distances, and becomes 0 once
                    // scrollX reaches the left container's left edge.
                    int minDistanceLeft = Math.min(scrollLeftDistance, leftEmptyDistance);
                    dx = Math.max(-minDistanceLeft, dx);
                } else {
                    dx = 0;
                }
            } else {
                if (scrollX < 0) {
                    dx /= 2;
                }

            }
        } else if (dx > 0) {
            int scrollRightDistance = currentView.getRight() - scrollX;
            int rightEmptyDistance = rightContainer.getRight() - scrollX - getWidth();
            int minDistanceRight = Math.min(scrollRightDistance, rightEmptyDistance);
            if (currentScreen == 0 || circular) {
                if (minDistanceRight > 0) {
                    dx = Math.min(minDistanceRight, dx);
                } else {
                    dx = 0;
                }
            } else {
                // Here the move is halved only once it would exceed the distance left, so the edge
                // resists rather than stops.
                if (dx > minDistanceRight) {
                    dx /= 2;
                }
            }
        } else {
            dx = 0;
        }
        // With dragDirection Right the new offset must stay below startScrollX, otherwise above
        // it.
        boolean drag_direction_is_valid = (dragDirection == ITouchEventWell.DragDirection.Right) ? ((startScrollX - (scrollX + dx)) > 0) :
                ((startScrollX - (scrollX + dx)) < 0);
        // From the center screen a drag that reverses past its start is put back at the start and
        // dropped, so it cannot spill into the opposite side.
        if (!drag_direction_is_valid && currentScreen == 2) {
            scrollTo(startScrollX, startScrollY);
            dx = 0;
        }
        scrollBy(dx, 0);

        // The arrow and threshold test use scrollX read before this event's scrollBy: a negative
        // offset selects arrow 0, any other arrow 4.
        int arrow = scrollX < 0 ? 0 : 4;

        // Crossing the threshold starts a switch and falling back under it ends it; beginSwitch
        // and endSwitch act only on a state change, so repeats are ignored.
        if (Math.abs(scrollX) >= pageSize * thresholdRatio) {
            beginSwitch(arrow);
        } else {
            endSwitch(arrow);
        }
    }

    /**
     * Vertical counterpart of scrollHorizontalDrag: screen 3 or circular clamps upward moves at
     * the top container, screen 1 or circular clamps downward ones at the bottom container, and
     * arrows 1 and 3 mark top and bottom.
     */
    protected void scrollVerticalDrag(MotionEvent event, int dy) {

        if (orientation != 1) {
            return;
        }

        int scrollY = getScrollY();

        if (dy < 0) {
            if (currentScreen == 3 || circular) {
                if (scrollY > topContainer.getTop()) {
                    int scrollTopDistance = getHeight() + scrollY - currentView.getTop();
                    int topEmptyDistance = scrollY - topContainer.getTop();
                    int minDistanceTop = Math.min(scrollTopDistance, topEmptyDistance);
                    dy = Math.max(-minDistanceTop, dy);
                } else {
                    dy = 0;
                }
            } else {
                if (scrollY < 0) {
                    dy /= 2;
                }
            }
        } else if (dy > 0) {
            int scrollBottomDistance = currentView.getBottom() - scrollY;
            int bottomEmptyDistance = bottomContainer.getBottom() - scrollY - getHeight();
            int minDistanceBottom = Math.min(scrollBottomDistance, bottomEmptyDistance);
            if (currentScreen == 1 || circular) {
                if (minDistanceBottom > 0) {
                    dy = Math.min(minDistanceBottom, dy);
                } else {
                    dy = 0;
                }
            } else {
                if (dy > minDistanceBottom) {
                    dy /= 2;
                }
            }
        } else {
            dy = 0;
        }
        boolean drag_direction_is_valid = (dragDirection == ITouchEventWell.DragDirection.Bottom) ?
                (startScrollY - (scrollY + dy)) > 0 :
                (startScrollY - (scrollY + dy)) < 0;
        if (!drag_direction_is_valid && currentScreen == 2) {
            scrollTo(startScrollX, startScrollY);
            dy = 0;
        }

        scrollBy(0, dy);
        int arrow = scrollY < 0 ? 1 : 3;

        if (Math.abs(scrollY) >= pageSize * thresholdRatio) {
            beginSwitch(arrow);
        } else {
            endSwitch(arrow);
        }
    }


    /**
     * Does nothing while an animation runs, so a snap in progress is not interrupted. Moving to a
     * lower index, or to the same one after a lower move, brings the target's left or top edge to
     * the view's; otherwise its right or bottom edge. Duration is distance / pageSize * 100 ms,
     * e.g. 500 px over a 1000 px page takes 50 ms.
     */
    public void scrollToScreen(int screen) {

        if (!scroller.isFinished()) {
            return;
        }

        pendingScreen = screen;
        View screenView = getScreen(screen);

        int startX = getScrollX();
        int startY = getScrollY();
        int dx = 0, dy = 0;
        int duration = 0;

        if (orientation == 0) {
            leftward = currentScreen > pendingScreen || (currentScreen == pendingScreen && leftward);
            if (leftward) {
                dx = screenView.getLeft() - startX;
                leftward = true;
            } else {
                dx = (screenView.getLeft() + screenView.getWidth() - getWidth()) - startX;
                leftward = false;
            }
            duration = (int) ((float) Math.abs(dx) / pageSize * 100);
        } else {
            upward = currentScreen > pendingScreen || (currentScreen == pendingScreen && upward);
            if (upward) {
                dy = screenView.getTop() - startY;
                upward = true;
            } else {
                dy = (screenView.getTop() + screenView.getHeight() - getHeight()) - startY;
                upward = false;
            }
            duration = (int) ((float) Math.abs(dy) / pageSize * 100);
        }

        scroller.startScroll(startX, startY, dx, dy, duration);
        // The target screen number doubles as the arrow index.
        beginSwitch(pendingScreen);
        invalidate();
    }

    /**
     * While the scroller runs, each frame scrolls and posts another invalidate; the first frame
     * after it finishes commits pendingScreen and resets it to -1, so the commit and
     * onScrollFinished happen once per animation.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (pendingScreen != -1) {
            int oldscreen = currentScreen;

            currentScreen = pendingScreen;
            currentView = getScreen(currentScreen);

            onScrollFinished(currentScreen, oldscreen);

            pendingScreen = -1;
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public int nextScreen() {
        return computeTargetScreen(1);
    }

    public int previousScreen() {
        return computeTargetScreen(-1);
    }

    /**
     * Horizontal steps by 2 among 0, 2 and 4, vertical by 1 among 1, 2 and 3; a step leaving that
     * set, or a current screen off the active axis, returns currentScreen, e.g. next from 4 stays
     * 4.
     */
    private int computeTargetScreen(int direction) {
        int target = currentScreen;
        if (orientation == 0 && currentScreen != 1 && currentScreen != 3) {
            target = currentScreen + direction * 2;
            if (target < 0 || target > 4) {
                target = currentScreen;
            }
        } else if (orientation == 1 && currentScreen != 0 && currentScreen != 4) {
            target = currentScreen + direction * 1;
            if (target < 1 || target > 3) {
                target = currentScreen;
            }
        }
        return target;
    }

    // Touch handling
    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType, ITouchEventWell.DragDirection direction) {
        // Only an along-axis gesture is snapped and reported handled; either way the next scroll
        // callback is skipped.
        if ((orientation == 0 && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) ||
                (orientation == 1 && gestureType == ITouchEventWell.GestureType.ScrollVertical)) {
            snapToNearest();
            skipNextTouch = true;
            return true;
        }
        skipNextTouch = true;
        return false;
    }

    /**
     * Single touches are not consumed; only scroll, fling and gesture callbacks act.
     */
    @Override
    public ITouchEventWell.TouchResult onTouch(float x, float y, float pressure) {
        return TouchResult.NotHandled;
    }

    @Override
    public TouchResult onHorizontalScroll(MotionEvent e, float distanceX) {
        boolean handled = false;
        if (orientation == 0 && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
            // The first along-axis scroll after a gesture start or end is consumed without moving.
            if (skipNextTouch) {
                skipNextTouch = false;
                return TouchResult.Handled;
            }
            // distanceX is truncated toward zero to whole pixels.
            scrollHorizontalDrag(e, (int) distanceX);
            handled = true;
        }
        return handled ? ITouchEventWell.TouchResult.Handled : ITouchEventWell.TouchResult.NotHandled;
    }

    @Override
    public TouchResult onVerticalScroll(MotionEvent e, float distanceY) {
        boolean handled = false;
        if (orientation == 1 && this.gestureType == ITouchEventWell.GestureType.ScrollVertical) {
            if (skipNextTouch) {
                skipNextTouch = false;
                return TouchResult.Handled;
            }
            scrollVerticalDrag(e, (int) distanceY);
            handled = true;
        }
        return handled ? ITouchEventWell.TouchResult.Handled : ITouchEventWell.TouchResult.NotHandled;
    }

    /**
     * A fling faster than 700 along the paging axis picks a screen: positive velocity goes to
     * previousScreen and negative to nextScreen; slower flings return false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int target = -1;

        if (orientation == 0) {
            if (velocityX > 700) {
                target = previousScreen();
            } else if (velocityX < -700) {
                target = nextScreen();
            }
        } else {
            if (velocityY > 700) {
                target = previousScreen();
            } else if (velocityY < -700) {
                target = nextScreen();
            }
        }

        if (target != -1) {
            scrollToScreen(target);
            return true;
        }
        return false;
    }

    @Override
    public boolean onGestureStart(ITouchEventWell.GestureType gestureType, ITouchEventWell.DragDirection direction, Constants.PageInfo pageInfo) {
        // Resets before deciding, so a running animation stops for any gesture, claimed or not. A
        // cross-axis gesture is still claimed away from the center screen, but with dragDirection
        // None it does not scroll.
        this.gestureType = gestureType;
        resetTouchState();
        boolean handled = false;
        if (orientation == 0) {
            if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
                handled = true;
                dragDirection = direction;
            } else if (gestureType == ITouchEventWell.GestureType.ScrollVertical &&
                    currentScreen != 2) {
                handled = true;
            }
        } else {
            if (gestureType == ITouchEventWell.GestureType.ScrollVertical) {
                handled = true;
                dragDirection = direction;
            } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal &&
                    currentScreen != 2) {
                handled = true;
            }
        }
        skipNextTouch = true;
        return handled;
    }

    /**
     * Only DEFAULT rotates the arrow and calls onSwitchStart; SWITCHED re-enters SWITCHING
     * silently and SWITCHING ignores repeats, so dragging past the threshold fires one callback.
     */
    protected void beginSwitch(int target) {
        if (switchState == SwitchState.DEFAULT) {
            rotateArrow(target, 300);
            if (switchListener != null)
                switchListener.onSwitchStart(this, target);
            switchState = SwitchState.SWITCHING;
        } else if (switchState == SwitchState.SWITCHED) {
            switchState = SwitchState.SWITCHING;
        }
    }

    /**
     * Acts only from SWITCHING, undoing the arrow and calling onSwitchEnd once.
     */
    protected void endSwitch(int target) {
        if (switchState == SwitchState.SWITCHING) {
            resetArrow(target, 300);
            if (switchListener != null)
                switchListener.onSwitchEnd(this, target);
            switchState = SwitchState.DEFAULT;
        }
    }

    /**
     * Settling on screen 2 snaps the old screen's arrow back at once and clears the state; any
     * other screen marks SWITCHED. The listener runs later on handler, polling every 50 ms until a
     * stored arrow rotation has ended, and receives currentScreen as it is at that time.
     */
    protected void onScrollFinished(int screen, final int oldscreen) {
        if (screen == 2) {
            resetArrow(oldscreen, 0);
            switchState = SwitchState.DEFAULT;
        } else {
            switchState = SwitchState.SWITCHED;
        }

        if (switchListener != null && screen != oldscreen) {
            handler.post(new Runnable() {
                public void run() {
                    // Wait until the arrow rotation animation has ended before notifying
                    if (arrowAnimation != null && !arrowAnimation.hasEnded()) {
                        handler.postDelayed(this, 50);
                    } else {
                        switchListener.onScreenChanged(SnapView.this, currentScreen, oldscreen);
                    }
                }
            });
        }
    }


    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        switchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only stores the view; it must be set before the next measure pass, which uses it.
     */
    public void setView(View view) {
        contentView = view;
    }

    // Accessors
    public View getScreen(int index) {
        // No bounds check: index must lie within screenViews.
        return screenViews[index];
    }

    /**
     * Declines every event through this check, while acceptsGesture below accepts every gesture.
     */
    @Override
    public boolean canHandleEvent(Constants.PageInfo pageInfo) {
        return false;
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.DragDirection direction) {
        return true;
    }
}
