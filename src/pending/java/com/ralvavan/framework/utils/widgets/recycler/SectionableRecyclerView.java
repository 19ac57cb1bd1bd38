/*
 * Adds two features to a RecyclerView: a fast-scroll band along the right edge that shows a fading
 * section-label bubble, and multi-select driven by long press, tap toggling and drag ranges that
 * auto-scroll near the top and bottom edges. onTouchEvent offers each event to handleFastScroll,
 * handleLongPressStart, handleViewTouch and handleDragSelection in that order, and the first
 * handler that consumes it wins. All handlers share touchDownPoint. Selection state lives in
 * dragAnchorPosition, lastDragPosition, selectedCount and each child's activated flag. updateLabel
 * builds the bubble geometry from the SectionProvider title, and dispatchDraw paints it while
 * bubbleAlpha is above zero.
 */
package com.ralvavan.framework.utils.widgets.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import view.utils.Pixels;

public class SectionableRecyclerView extends RecyclerView {
    public static final String TAG = SectionableRecyclerView.class.getSimpleName();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the bubble lands on top of them.
        super.dispatchDraw(canvas);
        
        if (bubbleAlpha > 0.0f) {

            final int scrollRange = computeVerticalScrollRange();
            final int scrollExtent = computeVerticalScrollExtent();
            final int scrollOffset = computeVerticalScrollOffset();
            // The scroll values become fractions of the range. For example, offset 300, extent 600
            // and range 3000 give 0.1 and 0.2, so the midpoint is 0.1 + 0.2/2 = 0.2, and a 1000 px
            // tall view gives bubbleY 200.
            final float scrollOffsetFraction = (float) scrollOffset / scrollRange;
            final float scrollExtentFraction = (float) scrollExtent / scrollRange;
            final float scrollMidPointFraction = scrollOffsetFraction + (scrollOffsetFraction + scrollExtentFraction - scrollOffsetFraction) / 2;
            float bubbleY = scrollMidPointFraction * getHeight();
            // thumbSize holds the bubble's width and height from updateLabel, so the bubble's
            // right edge sits at 95% of the width, where the fast-scroll touch band begins.
            float bubbleX = getWidth() * 0.95f - thumbSize.x;
            // The bubble's bottom is lifted to the midpoint, or pinned to the top when the bubble
            // is taller than that distance. With bubbleY 200 and height 156, the bubble is drawn
            // at 44.
            if (thumbSize.y > bubbleY) bubbleY = 0;
            else bubbleY -= thumbSize.y;
            // Snaps to multiples of 4 px. For example, 203.5 % 4 is 3.5, giving 200.
            bubbleX -= bubbleX % 4;
            bubbleY -= bubbleY % 4;

            canvas.save();
            canvas.translate(bubbleX, bubbleY);
            // setColor also sets the paint's alpha from the colour, so the fade alpha must be
            // applied after each setColor.
            labelPaint.setColor(0xFF448AFF);
            labelPaint.setAlpha((int) (bubbleAlpha * 255));
            // Draws the left half of the top cap, then the body, a quarter arc and the squared
            // tail. All coordinates are relative to the translated origin.
            canvas.drawArc(bubbleCapTop, 90, 180, true, labelPaint);
            canvas.drawRect(bubbleBody, labelPaint);
            canvas.drawArc(bubbleCapBottom, 270, 90, true, labelPaint);
            canvas.drawRect(bubbleTail, labelPaint);
            labelPaint.setColor(0xFFFFFFFF);
            labelPaint.setAlpha((int) (bubbleAlpha * 255));
            canvas.drawText(currentLabel, labelPosition.x, labelPosition.y, labelPaint);
            canvas.restore();
            
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        // When a down lands close to the right edge, intercepting it sends the whole gesture to
        // onTouchEvent instead of a child, so handleFastScroll receives it.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownPoint.set(e.getX(), e.getY());
            double dpFromRight = Pixels.toDp(getWidth()) - Pixels.toDp((int) e.getX());
            if (dpFromRight < Pixels.toDp(10)) {
                return true;
            }
        }


        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // This may be null when the touch falls between or beyond items. Each handler checks for
        // that case.
        View targetView = findChildViewUnder(e.getX(), e.getY());

        // Fast scroll goes first so that edge drags never start a long press or a selection.
        // handleLongPressStart never returns true, so it only schedules or cancels its runnable
        // and lets the later handlers see the event.
        if (handleFastScroll(e)) {
            return true;
        }
        else if (handleLongPressStart(e, targetView)) {
            return true;
        }
        else if (handleViewTouch(e, targetView)) {
            return true;
        }
        else if (handleDragSelection(e.getActionMasked(), e.getX(), e.getY(), targetView, true)) {
            return true;
        }

        // Events no handler consumed fall back to normal scrolling.
        return super.onTouchEvent(e);
    }

    /**
     * Consumes a down that hits the visible window's slice of the right 5% of the width. Later
     * moves then scroll the list, and the matching up or cancel is swallowed.
     */
    public boolean handleFastScroll(MotionEvent e) {

        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                touchDownPoint.set(e.getX(), e.getY());

                if (e.getX() / getWidth() > 0.95f) {

                    // Requires a LinearLayoutManager. Any other layout manager makes this cast
                    // throw.
                    LinearLayoutManager layoutMgr = (LinearLayoutManager) getLayoutManager();

                    final int scrollRange = computeVerticalScrollRange();
                    final int scrollExtent = computeVerticalScrollExtent();
                    final int scrollOffset = computeVerticalScrollOffset();
                    final float scrollOffsetFraction = (float) scrollOffset / scrollRange;
                    final float scrollExtentFraction = (float) scrollExtent / scrollRange;

                    // The touch height as a fraction is compared with the visible window's
                    // fractions. With offset 0.4 and extent 0.1, only touches between 40% and 50%
                    // of the height start a fast scroll.
                    float thumbPositionPercent = e.getY() / getHeight();

                    float relativeScrollOffsetFraction = scrollOffsetFraction;
                    float relativeScrollEndFraction = scrollOffsetFraction + scrollExtentFraction;
                    int itemCount = getAdapter().getItemCount();

                    // Long lists accept touches in a wider band around the thumb
                    if (itemCount >= 1000) {
                        relativeScrollOffsetFraction = scrollOffsetFraction / 5;
                        relativeScrollEndFraction = (scrollOffsetFraction + scrollExtentFraction) * 5;
                    }

                    // Without a section provider there is no fast scroll, and the down falls
                    // through to the selection handlers.
                    if (thumbPositionPercent >= relativeScrollOffsetFraction &&
                            thumbPositionPercent <= relativeScrollEndFraction &&
                            sectionProvider != null)
                    {
                        int thumbPosition = getThumbPosition(layoutMgr, scrollRange, scrollExtent, scrollOffset);
                        fastScrolling = true;
                        // The label is computed before showBubble, because showBubble only fades
                        // in when currentLabel is non-empty.
                        updateLabel(thumbPosition, scrollOffsetFraction, scrollOffsetFraction + scrollExtentFraction);
                        showBubble();
                        return true;
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Swallowing the up stops it from reaching the selection handlers. Clearing the
                // flag lets hideRunnable fade the bubble on its next run.
                if (fastScrolling) {
                    fastScrolling = false;
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (fastScrolling) {

                    LinearLayoutManager layoutMgr = (LinearLayoutManager) getLayoutManager();

                    final int scrollRange = computeVerticalScrollRange();
                    final int scrollExtent = computeVerticalScrollExtent();
                    final int scrollOffset = computeVerticalScrollOffset();
                    final float scrollOffsetFraction = (float) scrollOffset / scrollRange;
                    final float scrollExtentFraction = (float) scrollExtent / scrollRange;

                    // Finger travel is scaled by range/extent, so a drag across the view's height
                    // covers the whole content. For example, range 10000, extent 1000 and a 20 px
                    // move scroll 200 px.
                    int deltaY = (int) ((float) scrollRange / scrollExtent * (e.getY() - touchDownPoint.y));

                    scrollBy(0, deltaY);
                    // Resetting the reference point makes each move's delta incremental instead of
                    // measured from the original down.
                    touchDownPoint.set(e.getX(), e.getY());

                    updateLabel(getThumbPosition(layoutMgr, scrollRange, scrollExtent, scrollOffset), scrollOffsetFraction, scrollOffsetFraction + scrollExtentFraction);

                    showBubble();

                    return true;
                }
                // Moves outside a fast scroll return false so the other handlers can process them.
                return false;
            }
        }
        return false;

    }

    /**
     * Fades in only when the bubble is not fully shown, no fade is running and a label exists. It
     * always pushes the hide timer back, so the bubble stays while events keep arriving.
     */
    private void showBubble() {

        if (bubbleAlpha != 1 && alphaAnimator == null && ! TextUtils.isEmpty(currentLabel)) {
            animateBubbleAlpha(1);
        }

        scheduleHide();
    }

    /**
     * Tap toggling, active only while an action mode exists. A down records the view under the
     * finger, and an up on that same view flips its activated state unless the finger moved beyond
     * the touch slop in between.
     */
    public boolean handleViewTouch(MotionEvent e, View targetView) {

        if (selectionListener == null) return false;
        if (actionMode == null) return false;
        if (targetView == null) return false;

        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchedView = targetView;
                touchDownPoint.set(e.getX(), e.getY());
                // We consume the event if actionMode is active
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (targetView == touchedView) {
                    touchedView = null;
                    // The activated flag is the selection state used throughout this class.
                    if (! targetView.isActivated()) {
                        selectView(targetView);
                    }
                    else {
                        deselectView(targetView);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dX = e.getX() - touchDownPoint.x;
                float dY = e.getY() - touchDownPoint.y;
                float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Movement beyond the system touch slop turns the gesture into a drag, so the
                // later up is not a tap.
                if ((float) Math.sqrt(dX * dX + dY * dY) > touchSlop) {
                    touchedView = null;
                }
                break;
            }
            // Any other action over a different view drops the pending tap.
            default: {
                if (targetView != touchedView) {
                    touchedView = null;
                }
            }
        }
        return false;
    }

    /**
     * Extends a selection from dragAnchorPosition, which a long press sets, to the item under the
     * finger. Moves, ups and cancels are consumed while an anchor exists. autoScroll is false when
     * autoScrollRunnable calls in, so the edge zones are evaluated only for real touch events.
     */
    public boolean handleDragSelection(int eventAction, float touchX, float touchY, View targetView, boolean autoScroll) {
        if (selectionListener == null) return false;
        if (dragAnchorPosition == -1) return false;

        switch (eventAction) {
            case MotionEvent.ACTION_MOVE: {
                if (autoScroll) {
                    // Stores the finger position so autoScrollRunnable can look up the view under
                    // it after each scroll step.
                    touchDownPoint.set(touchX, touchY);
                    int autoScrollSpeed = Pixels.toPixels(1);
                    // The top and bottom 20% are scroll zones with speed proportional to depth. A
                    // fraction of 0.9 gives (0.9-0.8)/0.2 = 0.5, scrolling down. A fraction of 0.1
                    // gives (0.1-0.2)/0.2 = -0.5, scrolling up.
                    float yDelta = touchY / getHeight();
                    if (yDelta > 0.8f) {
                        yDelta -= 0.8f;
                        yDelta = yDelta / 0.2f;
                    } else if (yDelta < 0.2f) {
                        yDelta -= 0.2f;
                        yDelta = yDelta / 0.2f;
                    }
                    else {
                        yDelta = 0;
                    }
                    // Leaving the zones stops the runnable's self-reposting loop.
                    if (yDelta == 0) {
                        autoScrollDelta = 0;
                        removeCallbacks(autoScrollRunnable);
                    } else {
                        autoScrollDelta = Math.round((float) yDelta * autoScrollSpeed);
                        ViewCompat.postOnAnimation(this, autoScrollRunnable);
                    }
                }
                if (targetView != null) {
                    // f0 returning -1 is consumed without changing the selection.
                    int newPos = f0(targetView);
                    if (newPos == -1) return true;
                    if (lastDragPosition == newPos) return true;

                    int oldPos = lastDragPosition;
                    lastDragPosition = newPos;
                    // The range between the anchor and the finger stays selected, and items are
                    // toggled only between the old and new end. For example, with anchor 5, old
                    // end 8 and new end 3, positions 8 down to 3 are selected (already activated
                    // ones are skipped), then 8, 7 and 6 are deselected, leaving 3 to 5.
                    if (newPos < dragAnchorPosition) {
                        if (newPos > oldPos) {
                            for (int i = oldPos; i < lastDragPosition; i++) {
                                deselectPosition(i);
                            }
                        } else if (newPos < oldPos) {
                            for (int i = oldPos; i >= lastDragPosition; i--) {
                                selectPosition(i);
                            }
                        }
                        if (oldPos > dragAnchorPosition) {
                            for (int i = oldPos; i > dragAnchorPosition; i--) {
                                deselectPosition(i);
                            }
                        }
                    } else if (newPos > dragAnchorPosition) {
                        if (newPos > oldPos) {
                            for (int i = oldPos; i <= lastDragPosition; i++) {
                                selectPosition(i);
                            }
                        } else if (newPos < oldPos) {
                            for (int i = oldPos; i > lastDragPosition; i--) {
                                deselectPosition(i);
                            }
                        }
                        if (oldPos < dragAnchorPosition) {
                            for (int i = oldPos; i < dragAnchorPosition; i++) {
                                deselectPosition(i);
                            }
                        }
                    } else if (newPos == dragAnchorPosition) {
                        if (oldPos > dragAnchorPosition) {
                            for (int i = oldPos; i > dragAnchorPosition; i--) {
                                deselectPosition(i);
                            }
                        } else if (oldPos < dragAnchorPosition) {
                            for (int i = oldPos; i < dragAnchorPosition; i++) {
                                deselectPosition(i);
                            }
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending the gesture keeps the selection but clears the anchor, so later moves no
                // longer extend it, and stops auto-scroll.
                Log.d(TAG, "stopping drag");
                lastDragPosition = -1;
                dragAnchorPosition = -1;
                autoScrollDelta = 0;
                removeCallbacks(autoScrollRunnable);
                break;
            }
            default: {
                return false;
            }
        }


        return true;
    }

    /**
     * Schedules longPressRunnable after the system long-press timeout on a down. An up, a cancel
     * or a move beyond the touch slop removes it first. It never consumes the event.
     */
    public boolean handleLongPressStart(MotionEvent e, View targetView) {
        if (selectionListener == null) return false;
        if (targetView == null) return false;

        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pendingView = targetView;
                touchDownPoint.set(e.getX(), e.getY());
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(longPressRunnable);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dX = e.getX() - touchDownPoint.x;
                float dY = e.getY() - touchDownPoint.y;
                float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if ((float) Math.sqrt(dX * dX + dY * dY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                }
            }
        }

        return false;
    }

    public void clearSelection() {
        Log.d(TAG, "discardSelection");

        // Only attached children are visited, so selectedCount is forced to zero afterwards
        // instead of relying on the decrements.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            deselectView(child);
        }
        selectedCount = 0;
        lastDragPosition = -1;
        dragAnchorPosition = -1;

        // The field is set to null after calling c, so this method does not act on the same action
        // mode twice.
        if (actionMode != null) {
            actionMode.c();
            actionMode = null;
        }

    }

    private boolean fastScrolling = false;
    /**
     * This is the last touch point, shared by all handlers and read by autoScrollRunnable.
     */
    private PointF touchDownPoint = new PointF(0,0);
    /**
     * Padding around the label in pixels, set in initView.
     */
    private int bubblePadding;
    /**
     * One paint serves both the bubble fill and the label text. dispatchDraw recolours it before
     * each use.
     */
    private TextPaint labelPaint = new TextPaint();
    /**
     * Ranges from 0 to 1. dispatchDraw draws nothing at 0.
     */
    private float bubbleAlpha = 0.0f;
    /**
     * Non-null only while a fade runs. showBubble reads it to avoid starting a second fade-in.
     */
    private ValueAnimator alphaAnimator = null;
    private String currentLabel = null;
    /**
     * These rectangles are in bubble-local coordinates and are rebuilt by updateLabel only when
     * the label changes.
     */
    private RectF bubbleCapTop = new RectF();
    private RectF bubbleBody = new RectF();
    private RectF bubbleCapBottom = new RectF();
    private RectF bubbleTail = new RectF();
    private Point labelPosition = new Point();
    /**
     * Holds the bubble's total width and height, which dispatchDraw uses to place it.
     */
    private Point thumbSize = new Point();
    private Rect labelBounds = new Rect();


    @SuppressWarnings("unused")
    public SectionableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // In the layout editor the view skips paint and padding setup.
        if (isInEditMode()) {
            return;
        }
        
        // Clears the will-not-draw flag so the view's own draw pass is not skipped.
        setWillNotDraw(false);
        
        labelPaint.setTextSize(32 * Resources.getSystem().getDisplayMetrics().density);
        labelPaint.setAntiAlias(true);
        // The density is truncated before multiplying, so density 2.625 gives 24 * 2 = 48 px.
        bubblePadding = 24 * (int) Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Returns layoutMgr.A2() when that value exceeds half the adapter's item count, and otherwise
     * layoutMgr.u2(). For example, with 100 items, 60 is returned as is, while 30 switches to u2.
     * The scroll arguments are not read.
     */
    private int getThumbPosition(LinearLayoutManager layoutMgr, int scrollRange, int scrollExtent, int scrollOffset) {


        int firstVisible = layoutMgr.A2();
        if (firstVisible > getAdapter().getItemCount() / 2) {
            return firstVisible;
        }
        else {
            return layoutMgr.u2();
        }
    }

    /**
     * While the finger is still fast-scrolling, this keeps re-checking every 100 ms. Once
     * scrolling stops, it fades the bubble out.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            if (! fastScrolling) {
                animateBubbleAlpha(0.0f);
            }
            else {
                scheduleHide();
            }
        }
    };

    private void scheduleHide() {
        // Removing the pending run first leaves at most one queued, so each call pushes the hide
        // 100 ms later.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 100);
    }

    private void updateLabel(final int position, float scrollOffsetFraction, float scrollPeriodFraction) {

        // Empty or null titles leave the previous label and geometry in place.
        final String label = sectionProvider.getSectionTitle(position);
        if (! TextUtils.isEmpty(label) && ! label.equals(currentLabel)) {
            currentLabel = label;

            labelPaint.getTextBounds(label, 0, label.length(), labelBounds);
            // Width includes the left bearing, and height drops the part below the baseline, so
            // the text sits on the baseline at labelPosition.
            int textWidth = labelBounds.width() + labelBounds.left;
            int textHeight = labelBounds.height() - labelBounds.bottom;

            textWidth -= textWidth % 4;
            textHeight -= textHeight % 4;
            labelPosition.set(bubblePadding, textHeight + bubblePadding);

            // For example, padding 48, text width 200 and height 60 give capHeight 156 and offset
            // 78. yDelta becomes 296 - 156 = 140, bodyRight 218 and capRight 296, so the bubble is
            // 296 by 156.
            float capHeight = textHeight + bubblePadding * 2;
            bubbleCapTop.set(0, 0, capHeight, capHeight);
            float offset = capHeight / 2;
            float yDelta = (textWidth + bubblePadding * 2) - capHeight;
            // Short labels clamp the body to zero width, so the bubble is never narrower than
            // capHeight.
            if (yDelta < 0) yDelta = 0;
            float bodyRight = offset + yDelta;
            float capRight = bodyRight + offset;
            bubbleBody.set(offset, 0, bodyRight, capHeight);
            bubbleCapBottom.set(capRight - offset, 0, capRight, capHeight);
            bubbleTail.set(bodyRight, offset - 0.25f, capRight, capHeight);

            thumbSize.set((int) capRight, (int) capHeight);
        }

    }

    /**
     * Counts activated views. It changes only through applySelection and applyDeselection.
     */
    private int selectedCount = 0;
    public int getSelectedItemCount() { return selectedCount; }

    private void selectPosition(int pos) {
        // The view comes from Z(pos).itemView, while the listener receives the position from f0.
        applySelection(Z(pos).itemView, pos);
    }
    private void selectView(View view) {
        applySelection(view, f0(view));
    }

    private void applySelection(View view, int newPos) {
        int position = f0(view);
        // The listener can veto a selection. An already activated view is skipped, so repeated
        // passes in drag loops do not double-count it.
        if (! selectionListener.canSelect(view, position)) return;
        if (view.isActivated()) return;
        view.setActivated(true);
        selectedCount ++;
        selectionListener.onItemSelected(view, position);
    }

    private void deselectPosition(int pos) {
        applyDeselection(Z(pos).itemView, pos);
    }
    private void deselectView(View view) {
        applyDeselection(view, f0(view));
    }

    private void applyDeselection(View view, int newPos) {
        // The listener's veto also applies to deselection. When the last selected item is
        // deselected while an action mode exists, c is called on the action mode.
        if (! selectionListener.canSelect(view, newPos)) return;
        if (! view.isActivated()) return;
        view.setActivated(false);
        selectedCount --;
        selectionListener.onItemDeselected(view, f0(view));
        if (actionMode != null && selectedCount == 0) {
            actionMode.c();
        }
    }

    private SelectionListener selectionListener = null;
    /**
     * Because this interface extends ActionMode.Callback, the same object receives the action-mode
     * menu callbacks forwarded by longPressRunnable.
     */
    public interface SelectionListener extends ActionMode.Callback {
        boolean canSelect(View view, int position);
        void onItemSelected(View view, int position);
        void onItemDeselected(View view, int position);
    }

    /**
     * Non-null while selection mode is on. handleViewTouch acts only in that state.
     */
    private ActionMode actionMode = null;

    /**
     * -1 means no drag is in progress.
     */
    private int dragAnchorPosition = -1;
    private int lastDragPosition = -1;
    private int autoScrollDelta = 0;
    /**
     * Each animation frame scrolls by autoScrollDelta and then re-runs the drag selection at the
     * stored touch point, so items scrolled under a still finger get selected. It reposts itself
     * until the delta is zero or the callbacks are removed.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoScrollDelta != 0) {
                scrollBy(0, autoScrollDelta);
                handleDragSelection(MotionEvent.ACTION_MOVE, touchDownPoint.x, touchDownPoint.y, findChildViewUnder(touchDownPoint.x, touchDownPoint.y), false);
                ViewCompat.postOnAnimation(SectionableRecyclerView.this, this);
            }
        }
    };
    private View pendingView = null;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (actionMode == null) {
                // The context must be an AppCompatActivity, or this cast throws. An existing
                // action mode is reused.
                actionMode = ((AppCompatActivity) getContext()).O0(new ActionMode.Callback() {
                    @Override
                    public boolean b(ActionMode mode, Menu menu) {
                        return selectionListener.b(mode, menu);
                    }

                    @Override
                    public boolean d(ActionMode mode, Menu menu) {
                        return selectionListener.d(mode, menu);
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return selectionListener.onActionItemClicked(mode, item);
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // The field is cleared before clearSelection runs, so clearSelection does
                        // not call c on a mode that is already being destroyed.
                        actionMode = null;
                        clearSelection();
                        selectionListener.onDestroyActionMode(mode);
                    }
                });
            }
            // When selection mode already existed, handleViewTouch recorded this view on the down.
            // Clearing it stops the coming up from toggling the just-selected view off.
            touchedView = null;
            // The anchor and the drag end both start at the pressed item.
            lastDragPosition = dragAnchorPosition = f0(pendingView);
            selectView(pendingView);
        }
    };
    private View touchedView = null;

    /**
     * The fade starts from the current alpha, so a reversal mid-fade continues smoothly. Each
     * update stores the value and invalidates to trigger a redraw.
     */
    private void animateBubbleAlpha(float targetAlpha) {
        if (alphaAnimator != null) alphaAnimator.cancel();
        alphaAnimator = ValueAnimator.ofFloat(bubbleAlpha, targetAlpha);
        alphaAnimator.setDuration(250);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bubbleAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field on end lets showBubble start a new fade-in later.
                alphaAnimator = null;
            }
        });
        alphaAnimator.start();
    }

    private SectionProvider sectionProvider = null;
    /**
     * Supplies the bubble text for the position getThumbPosition picks.
     */
    public interface SectionProvider {
        String getSectionTitle(int position);
    }
    
    /**
     * Without a provider, fast scroll never starts.
     */
    public void setSectionProvider(SectionProvider sp) {
        sectionProvider = sp;
    }
    
    /**
     * Without a listener, all selection handlers return false.
     */
    public void setSelectionListener(SelectionListener sl) {
        selectionListener = sl;
    }

}
