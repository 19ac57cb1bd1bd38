/*
 * Handles touch for a PagerLayout, turning gestures into pager drags and tap actions.
 * handleGesture starts a drag when the gesture's axis matches the pager orientation (0 pairs with
 * horizontal, 1 with vertical) and acceptsGesture allows it, and records the axis in
 * horizontalScrolling or verticalScrolling. The scrollHorizontal and scrollVertical calls that
 * follow pass pixel deltas to the subclass drag handlers. endGesture then notifies release and
 * clears the flags. Subclasses implement the drag, reset, scroll-start and container hooks, and an
 * optional ScrollFilter and tap Runnables come in through setters.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.utils.DeviceUtils;

public abstract class PagerLayoutEventWell implements ITouchEventWell {

    /**
     * Set in handleGesture when a scroll along the pager's axis begins, and cleared by endGesture.
     * While one is set, a gesture on the other axis is reported as handled.
     */
    protected boolean horizontalScrolling;
    protected boolean verticalScrolling;
    protected PagerLayout pagerLayout;
    /**
     * Scroll limits reloaded from pagerLayout each time handleGesture runs while not busy, then
     * read by acceptsGesture.
     */
    protected Rect scrollBounds;
    /**
     * Checked by both scroll methods. Only the constructor sets it, to true.
     */
    private boolean enabled;

    public void setSingleTapAction(Runnable singleTapAction) {
        this.singleTapAction = singleTapAction;
    }

    public void setDoubleTapAction(Runnable doubleTapAction) {
        this.doubleTapAction = doubleTapAction;
    }

    private Runnable singleTapAction;
    private Runnable doubleTapAction;

    public void setScrollFilter(ScrollFilter scrollFilter) {
        this.scrollFilter = scrollFilter;
    }

    private ScrollFilter scrollFilter;


    public PagerLayoutEventWell(PagerLayout pagerLayout) {
        scrollBounds = new Rect();
        this.pagerLayout = pagerLayout;
        enabled = true;
    }

    @Override
    public boolean containsPoint(Constants.Point2 point) {
        // Claims every point, so this well never filters by hit area.
        return true;
    }

    @Override
    public HandleResult onScale2(float scale, float focusX, float focusY) {
        return HandleResult.NotHandled;
    }

    @Override
    public HandleResult scrollHorizontal(MotionEvent event, float pixelAmount) {
        // notifyPageScrollRequested is evaluated first, so it runs on every horizontal scroll,
        // even when orientation or enabled then reject it. A false drag result resets touch state
        // and yields DispatchNotHandled.
        boolean res = pagerLayout.notifyPageScrollRequested(this, pagerLayout.getCurrentScreen(), pixelAmount)
                && pagerLayout.getOrientation() == 0 && enabled;
        if (res) {
            res = handleHorizontalDrag(event, (int) pixelAmount);
            if(!res) {
                resetTouchState();
            }
        }
        return res ? HandleResult.Handled : HandleResult.DispatchNotHandled;
    }

    public abstract boolean handleHorizontalDrag(MotionEvent event, int pixelAmount);

    @Override
    public HandleResult scrollVertical(final MotionEvent event, float pixelAmount) {
        boolean res;
        // Unlike the horizontal path, there is no scroll-request notification here; only
        // orientation 1 and enabled are checked.
        res = pagerLayout.getOrientation() == 1 && enabled;
        if (res) {
            res = handleVerticalDrag(event, (int) pixelAmount);
            if(!res) {
                resetTouchState();
            }
        }
        return res ? HandleResult.Handled : HandleResult.DispatchNotHandled;
    }

    public abstract ViewGroup getContainerView();

    public abstract void resetTouchState();

    public abstract boolean handleVerticalDrag(MotionEvent event, int pixelAmount);

    public abstract void startScroll();

    @Override
    public boolean onFling2(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        // The velocities are forwarded to the pager's listeners, and returning false leaves the
        // fling unconsumed.
        pagerLayout.notifyPageDragged(this, pagerLayout.getCurrentScreen(), velocityX, velocityY);
        return false;
    }

    @Override
    public boolean endGesture(GestureType gestureType, Direction dominantAxis) {
        if (pagerLayout != null) {
            boolean res = false;
            // Only a horizontal end on a horizontal pager notifies touch release. A vertical end
            // on a vertical pager just resets touch state.
            if (gestureType == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) {
                pagerLayout.notifyTouchReleased(this, pagerLayout.getCurrentScreen());
                resetTouchState();
                res = true;
            }
            if (gestureType == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
                resetTouchState();
                res = true;
            }
            // The axis flags are cleared at the end of any scroll gesture, even one that did not
            // match the orientation, so a cross-axis claim lasts only until the gesture ends.
            if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
                horizontalScrolling = false;
                verticalScrolling = false;
            }
            return res;
        }
        return false;
    }

    @Override
    public boolean acceptsGesture(GestureType gestureType, Direction dominantAxis) {
        Rect rect = scrollBounds;
        boolean customFilter = true;
        // The optional filter can veto a gesture before the bounds check. With no filter, only
        // canScrollInDirection decides.
        if (scrollFilter != null) {
            customFilter = scrollFilter.accepts(pagerLayout, gestureType, dominantAxis);
        }
        return customFilter && canScrollInDirection(gestureType, dominantAxis, rect);
    }

    /**
     * Decides whether the pager can still move in the gesture's direction, from its scroll offset
     * and on-screen position.
     */
    public boolean canScrollInDirection(GestureType gestureType, Direction dominantAxis, Rect rect) {
        boolean res = false;

        int currentScrollX = pagerLayout.getScrollX();
        int currentScrollY = pagerLayout.getScrollY();
        boolean snapWhenScaled = pagerLayout.isSnapEnabledWhenScaled();
        int[] position = new int[2];
        pagerLayout.getLocationOnScreen(position);

        Point displaySize = DeviceUtils.getDisplaySize(pagerLayout.getContext());

        // A null rect falls back to the pager's current scroll bounds.
        if (rect == null) {
            rect = pagerLayout.getScrollBounds();
        }

        if (!pagerLayout.isInversedReading()) {
            if (pagerLayout.getOrientation() != 1) {
                if (gestureType == GestureType.ScrollHorizontal) {
                    if (dominantAxis == Direction.Left) {
                        // Besides room below rect.right, Left needs snapping when scaled, a pager
                        // no wider than the display, or the pager's right edge on screen. With a
                        // 1080 px display and a 1200 px pager at x = -120, the test is 1081 >=
                        // 1080, so it passes with one pixel of slack.
                        res = currentScrollX < rect.right && (
                                        snapWhenScaled ||
                                        displaySize.x >= pagerLayout.getWidth() ||
                                        displaySize.x + 1 >= pagerLayout.getWidth() + position[0]
                        );
                    } else if (dominantAxis == Direction.Right) {
                        // Right needs room above rect.left and, unless snapping when scaled, a
                        // left edge that is not off the left of the screen.
                        res = currentScrollX > rect.left && (snapWhenScaled || position[0] >= 0);
                    }
                }
            } else { // Vertical
                if (gestureType == GestureType.ScrollVertical) {
                    if (dominantAxis == Direction.Top) {
                        // The same test as the horizontal Left case on the y axis, but with two
                        // pixels of slack.
                        res = currentScrollY < rect.bottom && (
                                        snapWhenScaled ||
                                        displaySize.y >= pagerLayout.getHeight() ||
                                        displaySize.y + 2 >= pagerLayout.getHeight() + position[1]
                        );
                    } else if (dominantAxis == Direction.Bottom) {
                        res = currentScrollY > rect.top && (snapWhenScaled || position[1] >= 0);
                    }
                }
            }
        } else {
            // In inversed reading the bounds swap roles and the scale and position checks are
            // dropped: Left compares against rect.left and Right against rect.right.
            if (pagerLayout.getOrientation() != 1) {
                if (gestureType == GestureType.ScrollHorizontal) {
                    if (dominantAxis == Direction.Left) {
                        res = currentScrollX < rect.left;
                    } else if (dominantAxis == Direction.Right) {
                        res = currentScrollX > rect.right;
                    }
                }
            } else { // Vertical
                if (gestureType == GestureType.ScrollVertical) {
                    if (dominantAxis == Direction.Top) {
                        res = currentScrollY < rect.top;
                    } else if (dominantAxis == Direction.Bottom) {
                        res = currentScrollY > rect.bottom;
                    }
                }
            }
        }

        return res;
    }

    @Override
    public boolean handleGesture(GestureType gestureType, Direction dominantAxis, Constants.Point2 position) {
        if (pagerLayout == null) {
            return false;
        }

        boolean res = false;
        boolean changeIsBusy = false;

        /////////////////////////////////////////////////////////////////////////////
        // Part used to handle article and page navigation
        if(pagerLayout instanceof Pager){
            ILayoutPager layoutPager = ((Pager)pagerLayout).getCurrentLayoutPager();
            if(layoutPager != null && layoutPager.getLayoutContainer() != null){
                LayoutContainer layoutContainer = layoutPager.getLayoutContainer();
                INavigationManager iManager = layoutContainer.getNavigationManager();
                LayoutContainerAnimManager layoutContainerAnimManager = layoutContainer.getAnimationsManager();
                // While the current layout's navigation manager is running and is loading, or its
                // animations manager is animating, the change is busy. Every gesture then returns
                // false, taps included.
                if(iManager != null && iManager.isRunning()) {
                    if (iManager.isLoading() || (layoutContainerAnimManager != null && layoutContainerAnimManager.isAnimating())) { //If navigation layout is running and is loading something
                        changeIsBusy = true;
                    }
                }
            }
        }
        //////////////////////////////////////////////////////////////////////////////

        if(!changeIsBusy) {
            // Reloaded here so that acceptsGesture, which reads the scrollBounds field, sees the
            // current limits.
            scrollBounds = pagerLayout.getScrollBounds();
            if ((gestureType == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) || gestureType == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
                if (gestureType == GestureType.ScrollHorizontal && pagerLayout.getOrientation() == 0) {
                    horizontalScrolling = true;
                }
                if (gestureType == GestureType.ScrollVertical && pagerLayout.getOrientation() == 1) {
                    verticalScrolling = true;
                }

                // If pager can be scrolled
                if ((gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) && acceptsGesture(gestureType, dominantAxis)) {
                    startScroll();
                    res = true;
                }
            }

            // A horizontal gesture during a vertical pager scroll, and the reverse below, is
            // reported as handled even though it moves nothing.
            if (gestureType == GestureType.ScrollHorizontal && verticalScrolling) {
                res = true;
            }

            if (gestureType == GestureType.ScrollVertical && horizontalScrolling) {
                res = true;
            }

            // Tap actions are queued through pagerLayout.post rather than run inside gesture
            // handling. Without a Runnable the tap stays unhandled.
            if (gestureType == GestureType.DoubleTap && doubleTapAction != null) {
                pagerLayout.post(doubleTapAction);
                res = true;
            }

            if (gestureType == GestureType.SingleTapUpConfirmed && singleTapAction != null) {
                pagerLayout.post(singleTapAction);
                res = true;
            }

        }

        return res;
    }

    public abstract AVEDocument.NavigationModeType getNavigationMode();

    public PagerLayout getPagerLayout() {
        return pagerLayout;
    }

    /**
     * An optional extra gate that acceptsGesture consults before the direction check.
     */
    public interface ScrollFilter {
        boolean accepts(PagerLayout pagerLayout, GestureType gestureType, Direction dominantAxis);
    }

}
