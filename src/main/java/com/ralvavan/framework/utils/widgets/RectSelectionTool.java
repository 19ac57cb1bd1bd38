/*
 * Draws a movable, resizable rectangular selection inside a bounding surface, dimming the area
 * outside it and marking its edges with handles. Each touch goes first to a ScaleGestureDetector
 * for pinch zoom, and otherwise to a GestureDetector. In that path onDown decides which edges are
 * grabbed, and onScroll then either moves those edges (optionally keeping the aspect ratio) or
 * moves the whole rectangle. constrainSelection then applies an optional custom limit, the minimum
 * size and the surface size, and keeps the rectangle inside the surface. The selection and surface
 * come from the constructor or are defaulted in onLayout; a SelectionListener hears start and end
 * and may take over drawing of the selection.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class RectSelectionTool extends View implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener {

    /**
     * The current selection in view coordinates; it stays null until supplied or until onLayout
     * creates one, and most drawing and touch methods dereference it directly.
     */
    RectF selection;
    /**
     * The bounds the selection is kept inside; if none is given, it becomes the view's bounds on
     * first layout.
     */
    RectF availableSurface;
    Paint outPaint = new Paint();
    Paint borderPaint = new Paint();

    /**
     * When set, it receives the start and end notifications and replaces the built-in outline and
     * handles in onDraw.
     */
    SelectionListener selectionListener = null;

    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    /**
     * Set in onDown and cleared on the final ACTION_UP. A corner grab sets two flags at once; with
     * none set, a scroll moves the whole rectangle.
     */
    boolean dragLeft = false;
    boolean dragTop = false;
    boolean dragRight = false;
    boolean dragBottom = false;
    /**
     * False while a touch has grabbed no edge, so only the outline is drawn while the rectangle is
     * being moved.
     */
    boolean handlesVisible = true;
    /**
     * When false, onDown leaves the edge flags as they were; since ACTION_UP clears them, gestures
     * then only move or zoom the whole selection.
     */
    boolean enableBorderTouch = true;

    /**
     * Makes edge and corner drags scale the other axis proportionally, and makes clamping shift
     * the rectangle rather than clip it.
     */
    boolean keepRatio = false;

    /**
     * An optional hook whose rectangle replaces the selection at the start of every
     * constrainSelection call.
     */
    IRectLimitSelectionToolExecutor limitExecutor;

    /**
     * In pixels, this value serves as the minimum width and height, as twice the handle half-size,
     * as the extra hit margin in onDown, and as the base of the dash length.
     */
    private int minimumRectSize = 32;

    public RectSelectionTool(Context context, Rect availableSurface, Rect initialSelection, SelectionListener selectionListener) {
        super(context);
        outPaint.setColor(0x99000000);
        borderPaint.setColor(0xBBCCCCCC);
        borderPaint.setStyle(Paint.Style.STROKE);
        // With the default of 32, the dash is about 5.33 px on and 7.33 px off; setMinimumRectSize
        // later does not change it.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{minimumRectSize / 6.0F, minimumRectSize / 6.0F + 2}, 0));

        scaleDetector = new ScaleGestureDetector(getContext(), this);
        gestureDetector = new GestureDetector(getContext(), this);
        // New RectF objects are built from the given Rects, so the caller's Rect instances are not
        // the ones mutated here.
        if (availableSurface != null)
            this.availableSurface = new RectF(availableSurface);
        if (initialSelection != null)
            this.selection = new RectF(initialSelection);

        // A selection lying wholly outside the surface is dropped so that onLayout builds a
        // default one; an overlapping selection is clipped to fit.
        if (initialSelection != null && availableSurface != null) {
            if (RectF.intersects(this.availableSurface, selection))
                constrainSelection(true);
            else
                this.selection = null;
        }
        this.selectionListener = selectionListener;

    }

    /**
     * True only if the resulting width and height lie strictly between minimumRectSize and the
     * surface size; e.g. width 100 plus 20 on a 400-wide surface is allowed, while a result equal
     * to the surface width is not.
     */
    private boolean isResizeAllowed(float distanceX, float distanceY) {
        float x = selection.width() + distanceX;
        float y = selection.height() + distanceY;

        return x > minimumRectSize && x < availableSurface.width() && y > minimumRectSize && y < availableSurface.height();
    }

    private void notifySelectionEnd() {
        if (selectionListener != null) {
            selectionListener.onSelectionEnd();
        }
    }

    private void notifySelectionStart() {
        if (selectionListener != null) {
            selectionListener.onSelectionStart();
        }
    }

    /**
     * apply the custom user limit (if necessary)
     */
    protected void applyLimitExecutor() {
        // The executor's rectangle replaces the selection outright, and the size and position
        // rules that follow in constrainSelection still apply on top of it.
        if (limitExecutor != null)
            selection.set(limitExecutor.computeLimit(this));
    }

    public void zoomSelection(float factor) {
        // Insets by half the size change on each side, so the centre stays put; e.g. width 200
        // with factor 1.1 gives deltaX -20 and an inset of -10, widening the selection to 220. The
        // int cast happens before the halving, so size changes under 2 px have no effect.
        float deltaX = selection.width() - selection.width() * factor;
        float deltaY = selection.height() - selection.height() * factor;
        selection.inset((int) deltaX / 2, (int) deltaY / 2);
    }

    /**
     * Adjust the selection based on the minimum and maximum size and limiting the position to the limits
     */
    protected void constrainSelection(boolean adjustSize) {
        if (selection != null && availableSurface != null) {

            applyLimitExecutor();

            //Resize if necessary
            if (selection.width() < minimumRectSize) {
                float deltaX = minimumRectSize - selection.width();
                float deltaY = deltaX / selection.width() * selection.height() / 2;
                if (dragLeft) {
                    selection.left -= deltaX;
                    if (keepRatio) {
                        selection.top -= deltaY;
                        selection.bottom += deltaY;
                    }
                } else {
                    selection.right += deltaX;
                    if (keepRatio) {
                        selection.top -= deltaY;
                        selection.bottom += deltaY;
                    }
                }
            }
            // The vertical counterpart: the top grows when dragTop, otherwise the bottom grows.
            if (selection.height() < minimumRectSize) {
                float deltaY = minimumRectSize - selection.height();
                float deltaX = deltaY / selection.height() * selection.width() / 2;
                if (dragTop) {
                    selection.top -= deltaY;
                    if (keepRatio) {
                        selection.left -= deltaX;
                        selection.right += deltaX;
                    }
                } else {
                    selection.bottom += deltaY;
                    if (keepRatio) {
                        selection.left -= deltaX;
                        selection.right += deltaX;
                    }
                }
            }


            // deltaX is negative here, so the dragged side moves inward and the width shrinks to
            // the surface width.
            if (selection.width() > availableSurface.width()) {
                float deltaX = availableSurface.width() - selection.width();
                float deltaY = deltaX / selection.width() * selection.height() / 2;
                if (dragLeft) {
                    selection.left -= deltaX;
                    if (keepRatio) {
                        selection.top -= deltaY;
                        selection.bottom += deltaY;
                    }
                } else {
                    selection.right += deltaX;
                    if (keepRatio) {
                        selection.top -= deltaY;
                        selection.bottom += deltaY;
                    }
                }
            }
            // deltaY is negative, shrinking the height to the surface height from the dragged
            // side.
            if (selection.height() > availableSurface.height()) {
                float deltaY = availableSurface.height() - selection.height();
                float deltaX = deltaY / selection.height() * selection.width() / 2;
                if (dragTop) {
                    selection.top -= deltaY;
                    if (keepRatio) {
                        selection.left -= deltaX;
                        selection.right += deltaX;
                    }
                } else {
                    selection.bottom += deltaY;
                    if (keepRatio) {
                        selection.left -= deltaX;
                        selection.right += deltaX;
                    }
                }
            }


            //Apply limits to stay within surface
            if (adjustSize && !keepRatio) {
                if (selection.left < availableSurface.left) {
                    selection.left = availableSurface.left;
                }
                if (selection.top < availableSurface.top) {
                    selection.top = availableSurface.top;
                }
                if (selection.right > availableSurface.right) {
                    selection.right = availableSurface.right;
                }
                if (selection.bottom > availableSurface.bottom) {
                    selection.bottom = availableSurface.bottom;
                }
            } else {
                if (selection.left < availableSurface.left) {
                    selection.offset(availableSurface.left - selection.left, 0);
                }
                if (selection.top < availableSurface.top) {
                    selection.offset(0, availableSurface.top - selection.top);
                }
                if (selection.right > availableSurface.right) {
                    selection.offset(availableSurface.right - selection.right, 0);
                }
                if (selection.bottom > availableSurface.bottom) {
                    selection.offset(0, availableSurface.bottom - selection.bottom);
                }
            }
        }
    }

    /**
     * Draws the mask and then the handles, so the handles end up on top.
     */
    public void drawOverlays(Canvas canvas){
        drawOutside(canvas);
        drawHandles(canvas);
    }

    public void drawMask(Canvas canvas, Paint paint) {
        // Draw out side
        canvas.drawRect(0, 0, selection.left, canvas.getHeight(), paint);
        canvas.drawRect(selection.right, 0, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.drawRect(selection.left, 0, selection.right, selection.top, paint);
        canvas.drawRect(selection.left, selection.bottom, selection.right, canvas.getHeight(), paint);
    }

    public void drawHandlesWith(Canvas canvas, Paint ppp){

        // The outline is always drawn, even when handlesVisible is false.
        canvas.drawRect(selection.left - 1, selection.top - 1, selection.right, selection.bottom, ppp);

        // Handles are squares of side minimumRectSize centred on the corners and edge midpoints.
        // All eight show when no edge is grabbed; otherwise only the handle matching the grabbed
        // flags is drawn.
        int cornerSize = minimumRectSize / 2;
        boolean drawAll = !isAnyEdgeDragged();
        if (!handlesVisible)
            return;
        if (drawAll || (dragLeft && dragTop))
            canvas.drawRect(selection.left - cornerSize, selection.top - cornerSize, selection.left + cornerSize, selection.top + cornerSize, ppp);
        if (drawAll || (dragTop && !dragLeft && !dragRight))
            canvas.drawRect(selection.left + selection.width() / 2 - cornerSize, selection.top - cornerSize, selection.left + selection.width() / 2 + cornerSize, selection.top + cornerSize, ppp);
        if (drawAll || (dragRight && dragTop))
            canvas.drawRect(selection.right - cornerSize, selection.top - cornerSize, selection.right + cornerSize, selection.top + cornerSize, ppp);
        if (drawAll || (dragLeft && !dragTop && !dragBottom))
            canvas.drawRect(selection.left - cornerSize, selection.top + selection.height() / 2 - cornerSize, selection.left + cornerSize, selection.top + selection.height() / 2 + cornerSize, ppp);
        if (drawAll || (dragRight && !dragTop && !dragBottom))
            canvas.drawRect(selection.right - cornerSize, selection.top + selection.height() / 2 - cornerSize, selection.right + cornerSize, selection.top + selection.height() / 2 + cornerSize, ppp);
        if (drawAll || (dragLeft && dragBottom))
            canvas.drawRect(selection.left - cornerSize, selection.bottom - cornerSize, selection.left + cornerSize, selection.bottom + cornerSize, ppp);
        if (drawAll || (dragBottom && !dragLeft && !dragRight))
            canvas.drawRect(selection.left + selection.width() / 2 - cornerSize, selection.bottom - cornerSize, selection.left + selection.width() / 2 + cornerSize, selection.bottom + cornerSize, ppp);
        if (drawAll || (dragRight && dragBottom))
            canvas.drawRect(selection.right - cornerSize, selection.bottom - cornerSize, selection.right + cornerSize, selection.bottom + cornerSize, ppp);
    }

    public void drawHandles(Canvas canvas){
        drawHandlesWith(canvas, borderPaint);
    }

    public void drawOutside(Canvas canvas){
        drawMask(canvas, outPaint);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (enableBorderTouch) {
            // An edge is grabbed when the touch lies within 25 px of its line and within 25 px
            // beyond its extent; two flags grabbed together form a corner.
            dragLeft = isNearCoordinate(e.getX(), selection.left) && isWithinRange(e.getY(), selection.top, selection.bottom);
            dragRight = isNearCoordinate(e.getX(), selection.right) && isWithinRange(e.getY(), selection.top, selection.bottom);
            dragTop = isNearCoordinate(e.getY(), selection.top) && isWithinRange(e.getX(), selection.left, selection.right);
            dragBottom = isNearCoordinate(e.getY(), selection.bottom) && isWithinRange(e.getX(), selection.left, selection.right);
        }
        handlesVisible = isAnyEdgeDragged();
        // The selection is grown by minimumRectSize on every side for the hit test, then restored.
        // A false result for a touch far outside lets onTouchEvent fall back to the default View
        // handling.
        selection.inset(-minimumRectSize, -minimumRectSize);
        boolean retVal = selection.contains((int) e.getX(), (int) e.getY());
        selection.inset(minimumRectSize, minimumRectSize);
        return retVal;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a selection exists. With a listener, the mask is still drawn here
        // and the outline and handles are left to drawSelection.
        if (selection != null) {
            drawOutside(canvas);
            if (selectionListener == null)
                drawOverlays(canvas);
            else
                selectionListener.drawSelection(canvas, selection);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The default selection is the middle half of the surface, or of the layout bounds; e.g. a
        // 400x200 surface at 0,0 gives 100,50 to 300,150.
        if (selection == null) {
            selection = new RectF();
            if (availableSurface == null) {
                int width = right - left;
                int height = bottom - top;

                int xAdvance = width / 4;
                int yAdvance = height / 4;
                selection.left = left + xAdvance;
                selection.right = right - xAdvance;
                selection.top = top + yAdvance;
                selection.bottom = bottom - yAdvance;

            } else {
                float xAdvance = availableSurface.width() / 4;
                float yAdvance = availableSurface.height() / 4;
                selection.left = availableSurface.left + xAdvance;
                selection.right = availableSurface.right - xAdvance;
                selection.top = availableSurface.top + yAdvance;
                selection.bottom = availableSurface.bottom - yAdvance;
            }
        }
        // The surface is only set on the first layout; later layouts keep the earlier bounds.
        if (availableSurface == null) {
            availableSurface = new RectF(left, top, right, bottom);
        }

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so successive calls compound into
        // the total zoom.
        float factor = detector.getScaleFactor();
        zoomSelection(factor);
        constrainSelection(true);
        invalidate();

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isAnyEdgeDragged()) {
            if (!keepRatio) {
                // Scroll distances are the previous position minus the current one, so subtracting
                // them makes the grabbed edges follow the finger.
                if (dragLeft)
                    selection.left -= distanceX;
                if (dragRight)
                    selection.right -= distanceX;
                if (dragTop)
                    selection.top -= distanceY;
                if (dragBottom)
                    selection.bottom -= distanceY;
            } else {
                if (dragLeft && dragTop) {
                    float deltaX = distanceX;
                    float deltaY = distanceY;

                    // The larger distance drives the move and the other delta is rederived from
                    // the current aspect ratio; on a tie both are rederived. E.g. a 100x50
                    // selection with distances (10, 2) keeps deltaX 10 and gets deltaY 10/100*50 =
                    // 5.
                    if (!(distanceX > distanceY)) {
                        deltaX = distanceY / selection.height() * selection.width();
                    }
                    if (!(distanceY > distanceX)) {
                        deltaY = distanceX / selection.width() * selection.height();
                    }

                    // A resize that would leave the allowed size range is skipped entirely rather
                    // than clamped.
                    if (isResizeAllowed(deltaX, deltaY)) {
                        selection.left -= deltaX;
                        selection.top -= deltaY;
                    }

                } else if (dragRight && dragBottom) {
                    float deltaX = distanceX;
                    float deltaY = distanceY;

                    if (!(distanceX > distanceY)) {
                        deltaX = distanceY / selection.height() * selection.width();
                    }
                    if (!(distanceY > distanceX)) {
                        deltaY = distanceX / selection.width() * selection.height();
                    }

                    // Moving the right and bottom edges by -delta changes the size by minus delta,
                    // hence the negated check.
                    if (isResizeAllowed(-deltaX, -deltaY)) {
                        selection.right -= deltaX;
                        selection.bottom -= deltaY;
                    }
                } else if (dragLeft && dragBottom) {
                    float deltaX = distanceX;
                    float deltaY = distanceY;

                    if (!(distanceX > distanceY)) {
                        deltaX = distanceY / selection.height() * selection.width();
                    }
                    if (!(distanceY > distanceX)) {
                        deltaY = distanceX / selection.width() * selection.height();
                    }

                    // The mixed corners flip a delta's sign so that both edges move along one
                    // diagonal. E.g. 100x50 with distances (10, 2): deltaX stays 10 and deltaY
                    // flips to -5, so the left edge moves out 10 and the bottom moves down 5, and
                    // the check sees growth of (10, 5).
                    if (!(distanceX > distanceY && deltaX > 0) && !(distanceX < distanceY && deltaX < 0)) {
                        deltaX = -deltaX;
                    }
                    if (!(distanceY > distanceX && deltaY > 0) && !(distanceY < distanceX && deltaY < 0)) {
                        deltaY = -deltaY;
                    }

                    if (isResizeAllowed(deltaX, -deltaY)) {
                        selection.left -= deltaX;
                        selection.bottom -= deltaY;

                    }

                } else if (dragRight && dragTop) {
                    float deltaX = distanceX;
                    float deltaY = distanceY;

                    if (!(distanceX > distanceY)) {
                        deltaX = distanceY / selection.height() * selection.width();
                    }
                    if (!(distanceY > distanceX)) {
                        deltaY = distanceX / selection.width() * selection.height();
                    }

                    // The same sign rule applies here: with distances (10, 2) on 100x50, deltaX 10
                    // and deltaY -5 pull the right edge in by 10 and the top down by 5, and the
                    // check sees shrinkage of (-10, -5).
                    if (!(distanceX > distanceY && deltaX > 0) && !(distanceX < distanceY && deltaX < 0)) {
                        deltaX = -deltaX;
                    }
                    if (!(distanceY > distanceX && deltaY > 0) && !(distanceY < distanceX && deltaY < 0)) {
                        deltaY = -deltaY;
                    }

                    if (isResizeAllowed(-deltaX, deltaY)) {
                        selection.right -= deltaX;
                        selection.top -= deltaY;

                    }

                } else if (dragLeft) {
                    float deltaX = distanceX;
                    // A single-edge drag with the ratio kept spreads the proportional change over
                    // the other axis, half at each end; e.g. 100x50 with the left edge moved out
                    // by 10 adds 2.5 at the top and at the bottom. No size check is made here;
                    // constrainSelection handles the limits.
                    float deltaY = deltaX / selection.width() * selection.height() / 2;
                    selection.left -= deltaX;
                    selection.top -= deltaY;
                    selection.bottom += deltaY;

                } else if (dragRight) {
                    float deltaX = distanceX;
                    float deltaY = deltaX / selection.width() * selection.height() / 2;
                    selection.right -= deltaX;
                    selection.top += deltaY;
                    selection.bottom -= deltaY;

                } else if (dragTop) {
                    float deltaY = distanceY;
                    float deltaX = deltaY / selection.height() * selection.width() / 2;
                    selection.top -= deltaY;
                    selection.left -= deltaX;
                    selection.right += deltaX;

                } else if (dragBottom) {
                    float deltaY = distanceY;
                    float deltaX = deltaY / selection.height() * selection.width() / 2;
                    selection.bottom -= deltaY;
                    selection.left += deltaX;
                    selection.right -= deltaX;

                }
            }
            // Resizes clamp with adjustSize true, while whole-rectangle moves below pass false so
            // the rectangle is shifted back at full size instead of being clipped.
            constrainSelection(true);
            invalidate();
        } else {
            // The int casts drop any fraction of a pixel from each scroll step.
            selection.offset((int) -distanceX, (int) -distanceY);
            constrainSelection(false);
            invalidate();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, and the gesture detector is skipped while a pinch
        // is in progress, so a pinch does not also drag.
        boolean retVal = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            retVal = gestureDetector.onTouchEvent(event);

        // Start is reported only for a single-finger down that onDown accepted, that is, one near
        // the selection.
        if (retVal && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
            notifySelectionStart();

        }
        // Lifting the last finger clears all grabs, restores the handles and reports the end,
        // whether or not a start was reported.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            dragBottom = dragRight = dragTop = dragLeft = false;
            handlesVisible = true;
            invalidate();

            notifySelectionEnd();
        }

        return retVal || super.onTouchEvent(event);
    }

    /**
     * Setting the center to a foreign point
     */
    protected void centerSelectionAt(float centerX, float centerY) {
        // E.g. a 100x50 selection centred at (200, 100) gets left-top (150, 75);
        // constrainSelection(false) then shifts it back inside the surface if needed.
        float x = centerX - selection.width() / 2.0f;
        float y = centerY - selection.height() / 2.0f;
        setSelectionBounds(x, y, x + selection.width(), y + selection.height());
        constrainSelection(false);
    }

    public void setAvailableSurface(Rect availableSurface) {
        // With adjustSize true, an oversize or overhanging selection is clipped to the new
        // surface.
        this.availableSurface = new RectF(availableSurface);
        constrainSelection(true);
    }

    public void setSelectionBounds(float x, float y, float right, float bottom) {
        // Creates the selection if none exists, so this works before layout; no constraint is
        // applied here.
        if (selection == null)
            selection = new RectF();
        selection.set(x, y, right, bottom);
        invalidate();
    }

    private boolean isNearCoordinate(float eventCoordinate, float target) {
        // Both hit-test helpers use a fixed 25 px tolerance that does not depend on
        // minimumRectSize.
        return (eventCoordinate - 25 < target && eventCoordinate + 25 > target);
    }

    private boolean isWithinRange(float eventCoordinate, float min, float max) {
        return (eventCoordinate > min - 25 && eventCoordinate < max + 25);
    }

    public RectF getAvailableSurface() {
        return availableSurface;
    }

    public IRectLimitSelectionToolExecutor getLimitExecutor() {
        return limitExecutor;
    }

    public int getMinimumRectSize() {
        return minimumRectSize;
    }

    public RectF getSelection() {
        // Returns the live rectangle, so changes made through it alter the selection directly.
        return selection;
    }

    public boolean isAnyEdgeDragged() {
        return dragLeft || dragTop || dragRight || dragBottom;
    }

    public boolean isDraggingBottom() {
        return dragBottom;
    }

    public boolean isDraggingLeft() {
        return dragLeft;
    }

    public boolean isDraggingRight() {
        return dragRight;
    }

    public boolean isDraggingTop() {
        return dragTop;
    }

    public void setEnableBorderTouch(boolean enableBorderTouch) {
        this.enableBorderTouch = enableBorderTouch;
    }

    public void setEnableKeepRatio(boolean enableKeepRatio) {
        this.keepRatio = enableKeepRatio;
    }

    public void setLimitExecutor(IRectLimitSelectionToolExecutor limitExecutor) {
        this.limitExecutor = limitExecutor;
    }

    public void setMinimumRectSize(int minimumRectSize) {
        // Affects later size limits, handle size and hit margin, but not the dash pattern or the
        // current selection.
        this.minimumRectSize = minimumRectSize;
    }

    public void setOutPaintingZoneColor(int color) {
        outPaint.setColor(color);
    }

    public void setSelection(Rect selection) {
        // Replaces the selection without constraining it or requesting a redraw.
        this.selection = new RectF(selection);
    }

    /**
     * Start and end bracket each touch gesture; drawSelection replaces the built-in outline and
     * handles on every draw.
     */
    public interface SelectionListener {
        public void onSelectionStart();

        public void onSelectionEnd();

        public void drawSelection(Canvas canvas, RectF selection);

    }

    /**
     * The rectangle returned by computeLimit replaces the selection before the minimum-size and
     * surface rules run.
     */
    public interface IRectLimitSelectionToolExecutor {
        public RectF computeLimit(RectSelectionTool rectSelectionTool);
    }
}
