/*
 * Turns the gestures of one touch event well into actions on a LayoutContainer: pinch zoom,
 * scrolling, flings that either move freely or snap to a page, and taps, long presses and double
 * taps that go to the hit element or animate a zoom. handleGesture decides for each gesture
 * whether the container takes it, and an OnDown inside the bounds stops every running scroll and
 * zoom animation. A scroll the container refuses is offered to the wells of its layout elements.
 * The first one that accepts becomes elementTarget, and scrollHorizontal, scrollVertical, onFling2
 * and endGesture hand off to it until the next OnDown clears it.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.utils.DeviceUtils;

/**
 * Touch event well that forwards gestures to a layout container.
 */
public class LayoutContainerEventWellListener implements ITouchEventWell {

    // set by a scale gesture, cleared on touch up; blocks long press handling meanwhile
    private boolean scaling;

    /**
     * Set only by the constructor; every gesture reads its bounds, scale, managers and section
     * settings from it.
     */
    protected LayoutContainer layoutContainer;

    // the well of an element (a sub-layout's or an image collection's pager) that took a scroll the page could not
    private ITouchEventWell elementTarget;

    public LayoutContainerEventWellListener(LayoutContainer layoutContainer) {
        super();
        this.layoutContainer = layoutContainer;
    }

    /**
     * Pinch zoom is applied only when the container is locked, its section allows zoom and
     * applyZoom reports success. Otherwise a SubLayoutContainer answers DispatchNotHandled and any
     * other container answers NotHandled.
     */
    @Override
    public ITouchEventWell.HandleResult onScale2(float focusX, float focusY, float scaleFactor) {
        ITouchEventWell.HandleResult result = (layoutContainer instanceof SubLayoutContainer) ? HandleResult.DispatchNotHandled : HandleResult.NotHandled;
        if (layoutContainer.isLocked() && layoutContainer.getPageModel().getSectionModel().isCanZoom() && layoutContainer.applyZoom(focusX, focusY, scaleFactor, true)) {
            result = HandleResult.Handled;
        }
        return result;
    }

    @Override
    public ITouchEventWell.HandleResult scrollHorizontal(MotionEvent motionEvent, float dx) {
        // Once an element's well has taken the scroll, the container itself does not move for the
        // rest of the gesture.
        if (elementTarget != null) {
            return elementTarget.scrollHorizontal(motionEvent, dx);
        }
        boolean handled = false;

        // The container scrolls only when onZoomBegin(dx) allows it, and the layout bounds are
        // refreshed only on that branch. A refused scroll answers DispatchNotHandled rather than
        // NotHandled.
        if (layoutContainer.onZoomBegin(dx)) {
            handled = layoutContainer.scrollHorizontally(dx);
            layoutContainer.updateLayoutBounds();
        }
        return (handled) ? HandleResult.Handled : HandleResult.DispatchNotHandled;
    }

    @Override
    public ITouchEventWell.HandleResult scrollVertical(MotionEvent motionEvent, float dy) {
        if (elementTarget != null) {
            return elementTarget.scrollVertical(motionEvent, dy);
        }
        boolean handled = false;

        // Same pattern as the horizontal case, but gated by onScrollEnd(dy).
        if (layoutContainer.onScrollEnd(dy)) {
            handled = layoutContainer.scrollVertically(dy);
            layoutContainer.updateLayoutBounds();
        }
        return (handled) ? HandleResult.Handled : HandleResult.DispatchNotHandled;
    }

    /**
     * Unless it hands off to an element's well, this returns true. The steps run in a fixed order:
     * the scroll check (skipped while animating), the zoom-max animation after a pinch, the
     * scroll-ended and stopped notifications, then handleTouch and notifyTouch.
     */
    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, Direction direction) {
        if (elementTarget != null) {
            return elementTarget.endGesture(gestureType, direction);
        }
        if (gestureType == GestureType.Scale || gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
            if (!this.layoutContainer.getAnimationsManager().isAnimating())
                this.layoutContainer.onScrollCheck();
        }
        if (gestureType == GestureType.Scale) {
            layoutContainer.animateToZoomMax();
        }
        if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical || gestureType == GestureType.Fling) {
            layoutContainer.notifyScrollEnded(gestureType, direction);
        }
        if (gestureType == GestureType.ScrollHorizontal) {
            this.layoutContainer.notifyListenersStopped();
        }
        layoutContainer.handleTouch(gestureType);
        layoutContainer.notifyTouch(gestureType, direction);
        return true;
    }

    @Override
    public boolean onFling2(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (elementTarget != null) {
            return elementTarget.onFling2(motionEvent1, motionEvent2, velocityX, velocityY);
        }
        // The container's onFling decides whether the fling is used at all. A container that
        // cannot snap to pages then flings freely; one that can animates to a horizontal page from
        // the two velocities.
        if (layoutContainer.onFling(velocityX, velocityY)) {

            if (!layoutContainer.canSnapToPage()) {
                layoutContainer.getAnimationsManager().fling(velocityX, velocityY);
            } else {
                layoutContainer.getAnimationsManager().animateHorizontalPage(velocityX, velocityY, null);
            }

        }
        // Returns false whether or not the fling was used.
        return false;
    }

    /**
     * Nothing is taken outside the container's parent bounds or while the navigation manager runs.
     * In that case the only action is onScrollCheck, and it runs for every gesture except OnDown.
     */
    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, Direction direction, final Constants.Point2 point2) {
        boolean handled = false;

        boolean containsPoint = (layoutContainer.getParentBoundsInScreenUpdate().contains(point2));
        containsPoint = (containsPoint && !layoutContainer.getNavigationManager().isRunning());

        if (containsPoint) {
            // Scale is taken only when zooming is possible here. The scaling flag then holds back
            // long-press dispatch until a TouchUp inside the bounds clears it.
            if (gestureType == GestureType.Scale && layoutContainer.isLocked() && layoutContainer.getPageModel().getSectionModel().isCanZoom()) {
                scaling = true;
                layoutContainer.onScrollChanged();
                handled = true;
            } else if (gestureType == GestureType.ScrollHorizontal) {
                handled = acceptsGesture(gestureType, direction);
                if (handled) {
                    layoutContainer.onScrollChanged();
                }
            } else if (gestureType == GestureType.ScrollVertical) {
                handled = acceptsGesture(gestureType, direction);
                if (handled) {
                    layoutContainer.onScrollChanged();
                }
            } else if (gestureType == GestureType.SingleTapUpConfirmed) {
                // A confirmed single tap goes to the reflow detector only when an element is hit.
                // It is marked handled in both cases, so the touch listeners below are notified.
                ReadingMotion readingMotion = layoutContainer.getHitElement(point2);
                if (readingMotion != null) {
                    layoutContainer.getReflowDetector().dispatchTouch(layoutContainer, readingMotion,
                            point2, gestureType);
                }
                handled = true;
            } else if (gestureType == GestureType.SingleTapUp) {
                // goes on to the elements, whose tap actions run on it
                handled = true;
            } else if (gestureType == GestureType.LongPress) {
                ReadingMotion readingMotion = layoutContainer.getHitElement(point2);
                // A long press during a pinch is not dispatched, but it still counts as handled.
                if (readingMotion != null && !scaling) {
                    layoutContainer.getReflowDetector().dispatchTouch(layoutContainer, readingMotion,
                            point2, gestureType);
                }
                handled = true;
            } else if (gestureType == GestureType.TouchUp) {
                scaling = false;
                handled = true;
            } else if (gestureType == GestureType.DoubleTap) {

                ReadingMotion readingMotion = layoutContainer.getHitElement(point2);
                if (readingMotion != null) {
                    layoutContainer.getReflowDetector().dispatchTouch(layoutContainer, readingMotion,
                            point2, gestureType);
                }
                // A double tap on empty space toggles zoom, but only when no navigation or
                // animation is running and the section allows zoom.
                if (readingMotion == null && !layoutContainer.getNavigationManager().isRunning() &&
                        !layoutContainer.getAnimationsManager().isAnimating() && layoutContainer.getPageModel().getSectionModel().isCanZoom()) {

                    double currentScale = layoutContainer.getScale();

                    // Example: at scale 1.0 or lower, zoomToMax is true and the target is
                    // getZoomMax(); above 1.0 the target is 0.5. The target is turned into a ratio
                    // to the current scale, clamped by getAllowedScale, and multiplied back.
                    boolean zoomToMax = !(currentScale > 1.0);
                    double newScale = (zoomToMax) ? (float) layoutContainer.getZoomMax() : 0.5f;
                    // limit newScale to the zoom levels
                    newScale = (float) (currentScale * layoutContainer.getAllowedScale(newScale / currentScale));
                    // The display center is the pivot: the tapped point is shifted onto it first,
                    // and the bounds are then scaled about it.
                    Point displaySize = DeviceUtils.getDisplaySize(layoutContainer.getContext());
                    double cx = displaySize.x / 2.0;
                    double cy = displaySize.y / 2.0;


                    RectF ctxBounds = layoutContainer.getBounds().toRectF();
                    // Zooming in, and any zoom outside PDF documents, animates to an origin
                    // computed from the tapped point. Zooming out of a PDF animates to the current
                    // page's bounds within the spread instead.
                    if (zoomToMax || layoutContainer.page.getSectionModel().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf) {
                        Matrix m = new Matrix();
                        // move to focus
                        double ox = point2.x - cx;
                        double oy = point2.y - cy;
                        m.postTranslate((float)-ox, (float)-oy);
                        m.mapRect(ctxBounds);
                        m.reset();
                        // Example: on a 1080x1920 display the center is (540, 960). A tap at (740,
                        // 960) gives ox = 200, so a left edge at 0 moves to -200. Scaling by 3
                        // about x = 540 then puts it at 540 + (-200 - 540) * 3 = -1680.
                        m.postScale((float)(newScale / layoutContainer.getScale()), (float)(newScale / layoutContainer.getScale()), (float)cx, (float)cy);
                        m.mapRect(ctxBounds);

                        // The scaled top-left corner is the container origin that the animation
                        // moves to.
                        float newFx = ctxBounds.left;
                        float newFy = ctxBounds.top;
                        layoutContainer.getAnimationsManager().animateToFast(newFx, newFy, newScale, false);
                    } else {
                        // get current zoomed page bounds
                        Constants.Rect newPdfBounds = layoutContainer.getRelativeCurrentPageBoundsInSpread();
                        layoutContainer.resetBottomOffset();
                        layoutContainer.getAnimationsManager().animateToRectScaled(newPdfBounds, (float)newScale, true);
                    }
                }
                handled = true;
            } else if (gestureType == GestureType.OnDown) {
                // A new touch drops the element that took the previous scroll. OnDown is never
                // marked handled, so it returns false, and the not-handled branch below skips
                // onScrollCheck for it.
                elementTarget = null;
                layoutContainer.getAnimationsManager().stopScroll();
                layoutContainer.getAnimationsManager().stopVertical();
                layoutContainer.getAnimationsManager().stopZoom();
                layoutContainer.getAnimationsManager().stopHorizontal();
                layoutContainer.onScrollChanged();
                layoutContainer.updateLayoutBounds();
            }
            if (handled) {
                // Touch listeners hear only gestures this container handled.
                if (layoutContainer.notifyTouchListeners(gestureType, direction, point2) && gestureType == GestureType.SingleTapUpConfirmed) {
                    // a tap that an element took stops there: the well's listeners (page turn, bars) do not get it
                    return false;
                }
            }
        }
        if (!handled && containsPoint && (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical)) {
            // a scroll that the page cannot take goes to the element under the finger that takes it
            for (LayoutElement<?> element : layoutContainer.getLayoutElements()) {
                // Elements are asked in list order, and the check on handled stops the search at
                // the first one that accepts.
                if (!handled && element.getEventWellListener() != null
                        && element.getEventWellListener().handleGesture(gestureType, direction, point2)) {
                    // This well then receives the rest of the gesture through the forwarding in
                    // the scroll, fling and end methods.
                    elementTarget = element.getEventWellListener();
                    handled = true;
                }
            }
        }
        if (!handled) {
            // not handled
            if (gestureType != GestureType.OnDown)
                layoutContainer.onScrollCheck();
        }

        return handled;
    }

    public LayoutContainer getLayoutContainer() {
        return layoutContainer;
    }

    /**
     * Uses the same parent-bounds test as handleGesture, but without its navigation-manager check.
     */
    @Override
    public boolean containsPoint(Constants.Point2 point2) {
        return layoutContainer.getParentBoundsInScreenUpdate().contains(point2);
    }

    /**
     * gestureType is not consulted; the answer depends only on whether the container can scroll in
     * that direction.
     */
    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, Direction direction) {
        return layoutContainer.canScrollDirection(direction);
    }
}
