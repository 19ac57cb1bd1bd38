/*
 * Turns horizontal drags on RecyclerView rows into swipe-to-reveal-undo gestures. On touch down it
 * finds the row, wraps it in a SwipeItem and asks the controller which directions are allowed;
 * moves then translate the row's active view. On release, a drag past half the width or a matching
 * fling slides the view out, after which toggleUndo hides the content and shows the row's undo
 * view. Only one row holds its undo view at a time, kept in undoItem. Swiping that undo view
 * again, scrolling, revealing another row or confirmUndoView commits it through resetItemView,
 * which reports the direction and restores the row after animDuration.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.stats.ViewIds;

public class SwipeUndoTouchListener implements RecyclerView.OnItemTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Length in ms of every slide-out, slide-back and delayed restore, read from the platform
     * short animation time.
     */
    private long animDuration;

    // Fixed properties
    private RecyclerView recyclerView;
    private SwipeUndoControllerInterface controller;

    // Transient properties
    private float downX;
    private float downY;
    /**
     * The last release distance; ACTION_MOVE uses its own local of the same name, so only
     * ACTION_UP writes this field.
     */
    private float deltaX;

    /**
     * Through the double negation in setScrolling, this is true only while the list is in
     * SCROLL_STATE_DRAGGING; while it is true, new swipes do not start and moves are ignored.
     */
    private boolean scrolling;
    private boolean swiping;
    /**
     * Set after dismissUndo so that the next onScrolled takes the else branch and clears it,
     * instead of toggling the newly shown undo item.
     */
    private boolean ignoreNextScroll;

    /**
     * Layout position of the row under the finger, or NO_POSITION after a release or cancel;
     * ACTION_UP only dismisses when it holds a real position.
     */
    private int swipedPosition;
    /**
     * Elevation of the active view at touch down, restored when a swipe is cancelled.
     */
    private float elevation;
    /**
     * Starts at 1 so the first handled touch loads the RecyclerView width; any value below 2 is
     * read again on the next event.
     */
    private int swipeWidth = 1;
    /**
     * Plus or minus touchSlop, subtracted from the drag so the row starts moving from zero once
     * the slop is crossed instead of jumping by the slop.
     */
    private int swipeOffset;

    private boolean canSwipeLeftItem;
    private boolean canSwipeRightItem;

    private VelocityTracker velocityTracker;

    private SwipeItem undoItem;
    private SwipeItem activeItem; // set when the user taps or drags over a view


    public SwipeUndoTouchListener(RecyclerView recyclerView, SwipeUndoControllerInterface controller) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Make it more touchy
        minFlingVelocity = 16 * vc.getScaledMinimumFlingVelocity();
        // Flings count only between minFlingVelocity and this cap. With a platform minimum of 50
        // px/s, the lower bound above is 16 × 50 = 800 px/s.
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = recyclerView.getContext().getResources().getInteger(android.R.integer
                .config_shortAnimTime);

        this.recyclerView = recyclerView;
        ignoreNextScroll = false;
        this.controller = controller;

        // Subscribes to the Scroll behavior to toggle the Undo View whenever scrolling occurs
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // If an undo is displayed, toggle it once the list scrolls
                if (undoItem != null && !ignoreNextScroll) {
                    // gets the position of the Undo View
                    int position = SwipeUndoTouchListener.this.recyclerView.getChildLayoutPosition(undoItem.container);
                    // Scrolling while an undo view is shown commits it, because toggleUndo on the
                    // current undoItem goes to resetItemView.
                    toggleUndo(undoItem, position);
                } else {
                    // skip this scroll once after an undo view has been dismissed
                    ignoreNextScroll = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Passes false only while dragging, and setScrolling inverts it, so scrolling ends
                // up true exactly in SCROLL_STATE_DRAGGING.
                setScrolling(scrollState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });
    }

    /**
     * Shows the UnDo View
     */
    private void showUndo(SwipeItem undoItem) {
        this.undoItem = undoItem;
        // Marks the item so getActiveView now returns its undo view, which later drags will move.
        undoItem.undoShown = true;
        undoItem.undoView.setVisibility(View.VISIBLE);
    }

    /**
     * Dismiss the undo view
     */
    private void dismissUndo() {
        if (undoItem != null) {
            // Hides the undo view
            int position = recyclerView.getChildLayoutPosition(undoItem.container);
            // toggleUndo takes its same-item branch here, so the pending swipe is reported to the
            // controller before another item can be shown.
            toggleUndo(undoItem, position);
            undoItem = null;
            ignoreNextScroll = true;
        }
    }

    /**
     * Handles TOUCH gesture depending on user action
     *
     * @return true while a swipe is in progress, false otherwise
     */
    private boolean handleTouch(MotionEvent motionEvent) {

        if (swipeWidth < 2) {
            swipeWidth = recyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {

            // finger is touching the screen (touch down)
            case MotionEvent.ACTION_DOWN: {
                // if we are scrolling, we let the Scroll event happen, and we don't handle swipe actions
                if (scrolling) {
                    // Returning false here leaves the touch to the list's own scroll handling.
                    return false;
                }

                View downView;

                downView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                // Only ViewGroup rows can be swiped. Each must hold both an UNDO_LAYOUT and a
                // CONTENT_FRAME child, which UndoItemView's layout supplies.
                if (downView instanceof ViewGroup) {
                    View undoView = downView.findViewById(ViewIds.UNDO_LAYOUT);
                    View contentView = downView.findViewById(ViewIds.CONTENT_FRAME);

                    if (undoView == null || contentView == null) {
                        throw new AssertionError("Your itemView need to extends 'UndoItemView' : A swipeable view need two views (undo and content views)");
                    }

                    activeItem = null;

                    // Touching the row that already shows its undo view reuses that SwipeItem, so
                    // undoShown stays true and the drag moves the undo view.
                    if (undoItem != null && undoItem.container == downView) {
                        activeItem = undoItem;
                    }

                    if (activeItem == null) {
                        activeItem = new SwipeItem((ViewGroup) downView);
                    }
                }

                if (activeItem != null) {
                    swipedPosition = recyclerView.getChildLayoutPosition(activeItem.container);
                    elevation = ViewCompat.getElevation(activeItem.getActiveView());
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    canSwipeLeftItem = controller.canSwipeLeft(swipedPosition);
                    canSwipeRightItem = controller.canSwipeRight(swipedPosition);

                    // A velocity tracker exists only when at least one direction is allowed; MOVE,
                    // UP and CANCEL check for its presence before acting.
                    if (canSwipeLeftItem || canSwipeRightItem) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        activeItem = null;
                    }
                }

                // Never intercepts on touch down, so the row still receives taps such as those on
                // the undo and delete buttons.
                return false;
            }
            // finger is no longer touching the screen (touch up)
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // computeCurrentVelocity(1000) gives pixels per second, the same unit as the fling
                // bounds.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses in the drag direction; with swipeWidth 1080
                // the threshold is 540 px, using integer division.
                if (Math.abs(deltaX) > swipeWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // For example, a drag of -100 px with velocityX -1500 px/s dismisses to the
                    // left, while the same drag with +1500 px/s slides back.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // Needs a real position; a dismiss with NO_POSITION falls through to the
                // slide-back branch.
                if (dismiss && swipedPosition != RecyclerView.NO_POSITION) {
                    // dismiss
                    final SwipeItem item = activeItem;
                    final int position = swipedPosition;
                    // Keeps the direction of the swipe that revealed the undo view, so a second
                    // swipe on the undo view does not overwrite it.
                    if (!item.undoShown) {
                        item.swipedLeft = !dismissRight;
                    }
                    // Slides the active view a full width off-screen while fading it out.
                    ViewCompat.animate(activeItem.getActiveView())
                            .translationX(dismissRight ? swipeWidth : -swipeWidth)
                            .alpha(0)
                            .setDuration(animDuration)
                            .setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {

                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    // The content is hidden and reset in place so it can be shown
                                    // again without offsets. toggleUndo then shows this item's
                                    // undo view, or commits the item if it was already the undo
                                    // item.
                                    item.contentView.setVisibility(View.INVISIBLE);
                                    item.contentView.setTranslationX(0);
                                    item.contentView.setAlpha(1f);

                                    toggleUndo(item, position);
                                }

                                @Override
                                public void onAnimationCancel(View view) {

                                }
                            });
                } else {
                    // cancel
                    ViewCompat.setElevation(activeItem.getActiveView(), elevation);
                    ViewCompat.animate(activeItem.getActiveView())
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(animDuration)
                            .setListener(null);
                }
                // Releases the tracker and resets all per-gesture state so the next touch down
                // starts fresh.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                activeItem = null;
                swipedPosition = RecyclerView.NO_POSITION;
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || scrolling) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe starts once the horizontal move exceeds touchSlop and the vertical move
                // is under half of it. For example, with slop 24 and dx 40, dy 15 starts a swipe
                // but dy 25 does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {

                    swiping = true;
                    swipeOffset = deltaX > 0 ? touchSlop : -touchSlop;
                }
                // A disallowed direction stops the swipe on every move in that direction, even
                // after the swipe has started.
                if (deltaX < 0 && !canSwipeLeftItem) {
                    swiping = false;
                }
                if (deltaX > 0 && !canSwipeRightItem) {
                    swiping = false;
                }
                if (swiping) {
                    // The translation lags the finger by swipeOffset; for example, dx 40 with slop
                    // 24 moves the view 16 px.
                    activeItem.getActiveView().setTranslationX(deltaX - swipeOffset);
                    // Elevation shrinks with distance and is clamped to the range 0 to elevation;
                    // for example, elevation 4, dx 270 and width 1080 give 4 × 0.75 = 3.
                    ViewCompat.setElevation(activeItem.getActiveView(), Math.max(0, Math.min(elevation, elevation * (1f - Math.abs(deltaX) / swipeWidth))));
                    // Returning true makes onInterceptTouchEvent take the gesture, so later events
                    // arrive through onTouchEvent.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // On cancel the row always slides back, and nothing is dismissed.
                if (activeItem != null && swiping) {
                    // cancel
                    ViewCompat.setElevation(activeItem.getActiveView(), elevation);
                    ViewCompat.animate(activeItem.getActiveView())
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(animDuration)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                activeItem = null;
                swipedPosition = RecyclerView.NO_POSITION;
                swiping = false;
                break;
            }
        }

        return false;
    }

    /**
     * Toggles if the Undo View is being displayed or the Content View
     */
    @TargetApi(11)
    private void toggleUndo(SwipeItem item, int position) {
        // if the touched item is the one showing its undo view, we reset it
        if (undoItem != null && undoItem == item) {
            undoItem = null;
            // A second toggle of the same item commits it; undoItem is cleared before
            // resetItemView runs the controller callbacks.
            resetItemView(item);
        } else {
            // if an other item is displayed we dismiss it and display the touched one
            dismissUndo();
            // dismissUndo commits any other pending item first, so at most one row shows its undo
            // view.
            showUndo(item);
        }
    }

    /**
     * Reports the swipe to the controller, then sets the view back to 'display content'
     * after the animation duration
     */
    private void resetItemView(final SwipeItem item) {
        // Direction comes from the drag that dismissed this item's content.
        if (item.swipedLeft) {
            controller.onSwipedLeft(recyclerView, item.container);
        } else {
            controller.onSwipedRight(recyclerView, item.container);
        }

        // Runs after a delay of animDuration. It puts the content back and hides the undo view,
        // and resets the undo view's translation and alpha because a second swipe animates that
        // view out.
        item.contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                item.contentView.setVisibility(View.VISIBLE);
                item.undoView.setVisibility(View.GONE);
                item.undoView.setTranslationX(0);
                item.undoView.setAlpha(1f);
            }
        }, animDuration);
    }

    /**
     * Hides undoView and animates the content view back in.
     *
     * @param swipeItemView the view being displayed
     */
    public void hideUndoView(View swipeItemView) {
        // Acts only on the row that currently shows its undo view; any other view is ignored.
        SwipeItem item = (undoItem != null && undoItem.container == swipeItemView)
                ? undoItem : null;
        if (item != null) {
            item.undoView.setVisibility(View.GONE);
            // Starts the content one full width to the right and transparent, then animates it
            // back so it slides in from the right.
            item.contentView.setTranslationX(swipeWidth);
            item.contentView.setAlpha(0);
            item.contentView.setVisibility(View.VISIBLE);

            ViewCompat.animate(item.contentView)
                    .translationX(0)
                    .alpha(1f)
                    .setDuration(animDuration)
                    .setListener(null);

            // undoItem is cleared without resetItemView, so the controller gets no swipe callback
            // on this path.
            undoItem = null;
        }
    }

    /**
     * Validates the swipe action of the item whose undo view is displayed.
     */
    public void confirmUndoView(View swipeItemView) {

        SwipeItem item = (undoItem != null && undoItem.container == swipeItemView)
                ? undoItem : null;

        if (item != null) {
            // Because item is the current undoItem, toggleUndo takes the commit branch and reports
            // the swipe to the controller.
            int position = recyclerView.getChildAdapterPosition(item.container);

            toggleUndo(item, position);
        }
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        handleTouch(motionEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // Uses the same handler as onTouchEvent; only this return value decides whether the list
        // takes over the gesture.
        return handleTouch(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void setScrolling(boolean scrolling) {
        // Stores the negation of its argument; see the scroll listener in the constructor.
        this.scrolling = !scrolling;
    }

    /**
     * One item of the RecyclerView
     */
    public class SwipeItem {
        /**
         * The row view itself, compared by identity with undoItem.container to find the pending
         * row.
         */
        final View container;
        final View undoView;
        final View contentView;
        /**
         * True once the undo view is shown; from then on, drags move the undo view instead of the
         * content.
         */
        boolean undoShown;
        /**
         * Direction of the first swipe, read by resetItemView to choose between onSwipedLeft and
         * onSwipedRight.
         */
        boolean swipedLeft;

        public SwipeItem(ViewGroup item) {
            this.container = item;
            undoView = item.findViewById(ViewIds.UNDO_LAYOUT);
            contentView = item.findViewById(ViewIds.CONTENT_FRAME);
            undoShown = false;
        }

        View getActiveView() {
            return undoShown ? undoView : contentView;
        }
    }
}
