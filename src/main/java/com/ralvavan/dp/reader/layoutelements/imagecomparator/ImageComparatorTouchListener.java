/*
 * Routes touch gestures on the image comparator element. Touches in the bottom selector strip are
 * forwarded as synthetic MotionEvents to the before gallery on the left half or the after gallery
 * on the right half. Other gestures scroll the comparison, toggle the selectors or refresh. An
 * OnDown in a strip zone sends ACTION_DOWN and sets that zone's active flag. scrollHorizontal then
 * feeds ACTION_MOVE to the active gallery, and TouchUp sends ACTION_UP and clears the flag.
 * screenLocation is shared scratch state that holds the element's or a gallery's screen position,
 * so it is reloaded before each use.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell.HandleResult;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

/**
 * Manage the different View move inside the ImageComparator
 *
 */
public class ImageComparatorTouchListener extends LayoutElementEventWellListener<ImageComparatorElement> {

    private Point2 touchPoint = new Point2();
    private int[] screenLocation = new int[2];
    private Rect windowRect = new Rect();
    /**
     * Stamped on each gallery ACTION_DOWN and reused as the down time of the later MOVE, UP and
     * CANCEL events, so the gallery sees them as one gesture.
     */
    private long lastDownTime = 0;
    /**
     * Set by an OnDown in the matching zone and cleared by TouchUp or by a cancel. While a flag is
     * set, horizontal scrolls go to that gallery instead of seeking.
     */
    private boolean beforeGalleryActive = false;
    private boolean afterGalleryActive = false;

    public ImageComparatorTouchListener(ImageComparatorElement layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean acceptsGesture(GestureType gestureType, Direction direction) {
        return false;
    }

    private boolean dispatchGalleryTouch(GalleryAbsSpinnerNoInteraction gallery, int action, float x, float y) {
        // Overwrites screenLocation with the gallery's position, which makes the event coordinates
        // gallery-local. For example, a touch at x 500 with the gallery at screen x 300 arrives at
        // x 200.
        gallery.getLocationOnScreen(screenLocation);
        // The trailing 0 is the meta state. obtain draws from a shared pool, which is why the
        // event is recycled once the gallery has handled it.
        MotionEvent galleryEvent = MotionEvent.obtain(lastDownTime, SystemClock.uptimeMillis(), action, x - screenLocation[0], y - screenLocation[1], 0);
        boolean consumed = gallery.simulateTouchEvent(galleryEvent);
        galleryEvent.recycle();
        return consumed;
    }

    private boolean isInAfterZone() {
        if (layoutElement.hasMultipleImages() && layoutElement.isSelectorsVisible()) {
            // The right half of the selectors strip, widened by one pixel on each side because the
            // comparisons are strict. With width 800, height 600 and a strip of 100, x from 400 to
            // 800 and y from 500 to 600 pass.
            int x0 = layoutElement.getWidth() / 2 - 1;
            int y0 = layoutElement.getHeight() - layoutElement.getSelectorsContainer().getHeight() - 1;
            int x1 = layoutElement.getWidth() + 1;
            int y1 = layoutElement.getHeight() + 1;
            return touchPoint.x > x0 && touchPoint.y > y0 && touchPoint.x < x1 && touchPoint.y < y1;
        } else {
            return false;
        }
    }

    private boolean isInBeforeZone() {
        if (layoutElement.hasMultipleImages() && layoutElement.isSelectorsVisible()) {
            // Mirrors the after zone on the left half, with x from 0 to width/2. The column at
            // exactly width/2 lies in both zones, and the before zone wins there because
            // handleGesture tests it first.
            int x0 = -1;
            int y0 = layoutElement.getHeight() - layoutElement.getSelectorsContainer().getHeight() - 1;
            int x1 = layoutElement.getWidth() / 2 + 1;
            int y1 = layoutElement.getHeight() + 1;
            return touchPoint.x > x0 && touchPoint.y > y0 && touchPoint.x < x1 && touchPoint.y < y1;
        } else {
            return false;
        }
    }

    /**
     * Verify that the touch point is outside the left or right margin. The margin width is 15 percent of the visible screen width.
     * If the layout element is not wider than the screen, this method always returns true.
     */
    private boolean isOutsideEdgeZone(Point2 touchPoint) {
        // Example: a visible width of 1000 gives a 150-pixel margin, so x from 1 to 149 and from
        // 851 to 999 count as edge touches and the method returns false.
        layoutElement.getWindowVisibleDisplayFrame(windowRect);
        int windowWidth = windowRect.right - windowRect.left;
        if (layoutElement.getWidth() > windowWidth) {
            int marginPx = (int) (windowWidth * 0.15);
            return !((touchPoint.x > 0 && touchPoint.x < marginPx) || (touchPoint.x > windowWidth - marginPx && touchPoint.x < windowWidth));
        } else {
            return true;
        }
    }

    private boolean isInBottomZone() {
        if (layoutElement.hasMultipleImages()) {
            int x0 = 0;
            // The lower quarter of the element; for example, height 600 gives y from 451 to 599.
            // Unlike the selector zones, this test does not require the selectors to be visible.
            int y0 = (int) (layoutElement.getHeight() * 0.75);
            int x1 = layoutElement.getWidth();
            int y1 = layoutElement.getHeight();
            return touchPoint.x > x0 && touchPoint.y > y0 && touchPoint.x < x1 && touchPoint.y < y1;
        } else {
            return false;
        }
    }

    private void setRelativeTouchPoint(double touchX, double touchY) {
        // Relative to whatever screenLocation last holds, so callers reload it from the element
        // first.
        touchPoint.x = (int) (touchX - screenLocation[0]);
        touchPoint.y = (int) (touchY - screenLocation[1]);
    }

    @Override
    public HandleResult scrollHorizontal(MotionEvent ev, float distanceX) {
        HandleResult result = HandleResult.NotHandled;
        // Gestures with more than one pointer stay NotHandled.
        if (ev.getPointerCount() == 1) {
            layoutElement.getLocationOnScreen(screenLocation);
            setRelativeTouchPoint(ev.getX(), ev.getY());
            if (beforeGalleryActive) {
                if (dispatchGalleryTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_MOVE, ev.getX(), ev.getY())) {
                    result = HandleResult.Handled;
                }
            } else if (afterGalleryActive) {
                if (dispatchGalleryTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_MOVE, ev.getX(), ev.getY())) {
                    result = HandleResult.Handled;
                }
            } else {
                // Compares exact classes, so a subclass of LayoutContainer takes the distance
                // branch.
                if (layoutElement.getParent().getClass().equals(LayoutContainer.class)) {
                    // the parent is a LayoutContainer: seek to the touch point
                    layoutElement.onTouchSeek(touchPoint);
                } else {
                    // otherwise seek by the scrolled distance
                    layoutElement.seekByDistance(distanceX);
                }
                result = HandleResult.Handled;
            }
        }
        return result;
    }

    @Override
    public boolean handleGesture(GestureType gestureType, Direction direction, Point2 touchPoint) {
        // The base class decides first whether the gesture is handled. The zone logic below can
        // only turn that into false, never into true.
        boolean isGestureHandled = super.handleGesture(gestureType, direction, touchPoint);
        // TouchUp closes any open gallery session before the zone tests run and regardless of the
        // base result, so a finger lifted outside the strip still ends the gallery's gesture.
        if (gestureType == GestureType.TouchUp) {
            if (beforeGalleryActive) {
                dispatchGalleryTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_UP, (float) touchPoint.x, (float) touchPoint.y);
                beforeGalleryActive = false;
            }
            if (afterGalleryActive) {
                dispatchGalleryTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_UP, (float) touchPoint.x, (float) touchPoint.y);
                afterGalleryActive = false;
            }
        }
        if (isGestureHandled) {
            layoutElement.getLocationOnScreen(screenLocation);
            // Refreshes the element-relative copy in this.touchPoint. The parameter keeps the
            // coordinates as received, and it is that parameter which the galleries and
            // isOutsideEdgeZone are given.
            updateTouchPoint(touchPoint);
            if (isInBeforeZone() && layoutElement.isSelectorsVisible()) {
                // the touch occurs inside the Before gallery bottom zone
                if (gestureType == GestureType.OnDown && !beforeGalleryActive) {
                    lastDownTime = SystemClock.uptimeMillis();
                    dispatchGalleryTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_DOWN, (float) touchPoint.x, (float) touchPoint.y);
                    beforeGalleryActive = true;
                } else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed) {
                    // handled by the gallery
                } else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale) {
                    // gesture can't be handled by the gallery so action is cancelled locally in the gallery
                    dispatchGalleryTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_CANCEL, (float) touchPoint.x, (float) touchPoint.y);
                    // Clearing the flag stops scrollHorizontal from forwarding further moves, and
                    // the gesture is reported as unhandled.
                    beforeGalleryActive = false;
                    isGestureHandled = false;
                } else {
                    isGestureHandled = false;
                }
            } else if (isInAfterZone() && layoutElement.isSelectorsVisible()) {
                // the touch occurs inside the After gallery bottom zone
                if (gestureType == GestureType.OnDown && !afterGalleryActive) {
                    lastDownTime = SystemClock.uptimeMillis();
                    dispatchGalleryTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_DOWN, (float) touchPoint.x, (float) touchPoint.y);
                    afterGalleryActive = true;
                } else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed) {
                    // handled by the gallery
                } else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale) {
                    // gesture can't be handled by the gallery so action is cancelled locally in the gallery
                    dispatchGalleryTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_CANCEL, (float) touchPoint.x, (float) touchPoint.y);
                    afterGalleryActive = false;
                    isGestureHandled = false;
                } else {
                    isGestureHandled = false;
                }
            } else if (!layoutElement.isMissingImage()) {
                // the touch doesn't occur inside an area processed by any of the 2 previous cases
                if (gestureType == GestureType.ScrollHorizontal) {
                    // horizontal scrolling is handled only away from the screen edges
                    isGestureHandled = isOutsideEdgeZone(touchPoint);
                    if (isGestureHandled) {
                        layoutElement.hideSelectors();
                        layoutElement.fadeOutLabels();
                    }
                } else if (gestureType == GestureType.SingleTapUpConfirmed) {
                    if (isInBottomZone()) {
                        layoutElement.showSelectors();
                    } else {
                        layoutElement.hideSelectors();
                        layoutElement.fadeOutLabels();

                        // Seeks with the element-relative copy, not the parameter.
                        layoutElement.onTouchSeek(this.touchPoint);
                    }
                } else if (gestureType == GestureType.DoubleTap && layoutElement.hasValidContent()) {
                    layoutElement.refresh();
                } else {
                    isGestureHandled = false;
                }
            } else {
                isGestureHandled = false;
            }
        }
        return isGestureHandled;
    }

    /**
     * Correct only after the element's screen location has been loaded into screenLocation, as
     * handleGesture does just before calling it.
     */
    private void updateTouchPoint(Point2 touchPoint) {
        setRelativeTouchPoint(touchPoint.x, touchPoint.y);
    }
}
