/*
 * Adds touch navigation to a tiled image view: drags, flings and pinch zooms move the inherited
 * transform, and a settle step pulls the image back into the view when the last finger lifts.
 * Touch events go to a scale detector and a gesture detector, which call back into this class;
 * drags translate directly, pinches call zoomBy, and flings and settles run on an OverScroller. On
 * each frame computeScroll moves the transform to the scroller position and, depending on the
 * flinging or snapping flag, asks the current level to refresh its visible area or its tiles.
 * visibleRect holds the image bounds in view coordinates as last mapped, and it drives the
 * scrollbars.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

public class InteractiveTiledImageView extends TiledImageView implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    protected ScaleGestureDetector scaleDetector;
    protected GestureDetectorCompat gestureDetector;
    protected OverScroller scroller;

    /**
     * Scratch matrix holding the transform as it would be after the current drag step, used to
     * test the edges before moving.
     */
    protected Matrix scrollMatrix = new Matrix();
    /**
     * Image bounds mapped into view coordinates; each gesture step refreshes it, stopAll empties
     * it, and the scrollbar offset and range methods read it.
     */
    protected RectF visibleRect = new RectF();
    /**
     * These flags tell computeScroll whether the running scroller animation is a fling or a
     * settle, which decides how tiles are refreshed.
     */
    boolean flinging = false;
    boolean snapping = false;

    public InteractiveTiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InteractiveTiledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.gestureDetector = new GestureDetectorCompat(context, this);
        this.scroller = new OverScroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller.computeScrollOffset()) {
            // Move the image so that its top-left corner follows the scroller position
            transform.mapRect(visibleRect, imageBounds);
            // Removing the current left and top first makes the scroller position absolute rather
            // than a delta.
            transform.postTranslate(-visibleRect.left, -visibleRect.top);
            transform.postTranslate(this.scroller.getCurrX(), this.scroller.getCurrY());
            if (currentLevel != null) {
                // Tiles for the fling's end position were already requested, so a fling only
                // updates the visible rect, while a snap reloads tiles.
                if (flinging) {
                    currentLevel.updateVisibleRect();
                } else if (snapping) {
                    currentLevel.updateTiles(true);
                }
            }
            invalidate();
        } else if (flinging) {
            flinging = false;
            if (currentLevel != null) {
                currentLevel.resume();
            }
            invalidate();
        } else if (snapping) {
            snapping = false;
        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // The offset is how far the image's left edge lies left of the view origin; for example, a
        // left of -300 gives 300.
        return (int) -visibleRect.left;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return (int) visibleRect.width();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return (int) -visibleRect.top;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) visibleRect.height();
    }

    @Override
    public void stopAll() {
        super.stopAll();

        this.visibleRect.setEmpty();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Aborting marks the scroller finished, so the next computeScroll clears the flinging or
        // snapping flag; returning true keeps the gesture detector reporting the rest of the
        // gesture.
        this.scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v2) {

        transform.mapRect(visibleRect, imageBounds);
        int edgeSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();
        // Fling only when the image overflows the view on both axes and covers it entirely
        if (visibleRect.width() > viewBounds.width() && visibleRect.height() > viewBounds.height()
                && visibleRect.left < viewBounds.left + edgeSlop && visibleRect.right > viewBounds.right - edgeSlop
                && visibleRect.top < viewBounds.top + edgeSlop && visibleRect.bottom > viewBounds.bottom - edgeSlop) {
            // The bounds keep left between the view width minus the image width and 0; for
            // example, a view of 1000 and an image of 1500 gives -500..0.
            this.scroller.fling((int) visibleRect.left, (int) visibleRect.top, (int) v, (int) v2,
                    (int) (viewBounds.width() - visibleRect.width()), 0,
                    (int) (viewBounds.height() - visibleRect.height()), 0);
            flinging = true;
            if (currentLevel != null) {
                // Loading pauses during the fling, and tiles for the final offset, expressed as
                // the start-to-final translation, are requested up front.
                currentLevel.pause();
                Matrix m = new Matrix();
                m.setTranslate(scroller.getFinalX() - scroller.getStartX(), scroller.getFinalY() - scroller.getStartY());
                currentLevel.loadVisibleTiles(m, true);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Preview the transform after this step; the detector's distances are positive when
        // content moves up or left, hence the negation.
        scrollMatrix.set(transform);
        scrollMatrix.postTranslate(-distanceX, -distanceY);
        scrollMatrix.mapRect(visibleRect, imageBounds);
        // Lock the axis when the image fits, slow down when dragging past an edge
        if (scaleToFit == null && viewBounds.width() > visibleRect.width()) {
            distanceX = 0;
        } else if (distanceX < 0 && visibleRect.left > viewBounds.left || (distanceX > 0 && visibleRect.right < viewBounds.right)) {
            // Resistance past an edge: for example, a 20 px pull past the left edge becomes 4 px.
            distanceX /= 5;
        }

        if (scaleToFit == null && viewBounds.height() > visibleRect.height()) {
            distanceY = 0;
        } else if (distanceY < 0 && visibleRect.top > viewBounds.top || (distanceY > 0 && visibleRect.bottom < viewBounds.bottom)) {
            distanceY /= 5;
        }
        // The scrollbars show the previewed visibleRect, which was computed before the distances
        // were damped or zeroed.
        awakenScrollBars();
        translate(distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Settling starts before the detectors see the final up or cancel, and only when the last
        // finger leaves.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)) {
            settle();
        }
        boolean result = scaleDetector.onTouchEvent(event);
        // The gesture detector is called before the or, so both detectors see every event; super
        // handles the event only if neither detector consumed it.
        result = gestureDetector.onTouchEvent(event) || result;
        return result || super.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Each scale step zooms by the incremental factor around the pinch focus.
        zoomBy(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Brings the image back inside the view bounds after a gesture: animates to the fit
     * matrix when the image is smaller than the view, otherwise scrolls its edges into place.
     */
    protected void settle() {
        transform.mapRect(visibleRect, imageBounds);
        boolean xOverflow = visibleRect.width() > viewBounds.width();
        boolean yOverflow = visibleRect.height() > viewBounds.height();
        // The fit animation runs only when scaleToFit is set and the image lies inside the view on
        // both axes; otherwise the edges are corrected by scrolling.
        if (scaleToFit != null && !xOverflow && !yOverflow) {
            Matrix m = new Matrix();
            computeFitMatrix(m, imageBounds, scaleToFit);
            animateTo(m, new LinearInterpolator(), 250);
        } else {
            int sx, sy, ex, ey;
            sx = (int) visibleRect.left;
            // ex and ey start as the shift that would align the left and top edges; rex and rey
            // align the right and bottom edges.
            ex = (int) (viewBounds.left - visibleRect.left);
            int rex = (int) (viewBounds.right - visibleRect.right);
            sy = (int) visibleRect.top;
            ey = (int) (viewBounds.top - visibleRect.top);
            int rey = (int) (viewBounds.bottom - visibleRect.bottom);
            if (xOverflow) {
                // With overflow, no shift is needed while the image passes the left edge, and a
                // gap at the right adds rex; for example, a view of 0..1000 and an image of
                // -700..800 gives ex 0, then 200.
                if (ex > 0)
                    ex = 0;
                if (rex > 0)
                    ex += rex;
            } else {
                // A fitting image is centred: a view of 0..1000 and an image of 100..700 gives
                // (-100+300)/2 = 100, moving it to 200..800.
                ex = (ex + rex) / 2;
            }
            if (yOverflow) {
                if (ey > 0)
                    ey = 0;
                if (rey > 0)
                    ey += rey;
            } else {
                ey = (ey + rey) / 2;
            }
            // startScroll uses the scroller's default duration; computeScroll then follows it with
            // the snapping flag set.
            scroller.startScroll(sx, sy, ex, ey);
            snapping = true;
            invalidate();
        }
    }
}
