/*
 * Adds elastic edge behaviour on top of the wrapped event well that DelegatingEventWell forwards
 * to. Drags are applied to the pager only when they reach past the scroll bounds, at half speed
 * once already outside, and on touch reset an overshot first or last page is animated back into
 * place. Starting such a bounce calls markTouchStart, which records the time in
 * DelegatingEventWell and sets edgeBounceActive; while that flag is set the next fling is
 * swallowed. The flag is cleared when an own scroll or a fling ends, by that swallowed fling, or
 * in handleGesture once touchStartTime is back at -1.
 */
package pager.touch;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

public class ElasticEventWell extends DelegatingEventWell {

    /**
     * Set by markTouchStart when a bounce animation starts; while true, onFling2 returns false
     * once instead of passing the fling on.
     */
    private boolean edgeBounceActive = false;

    public ElasticEventWell(PagerLayoutEventWell wrpd) {
        super(wrpd);
    }

    public ElasticEventWell(PagerLayoutEventWell wrpd, boolean elast) {
        super(wrpd, elast);
    }

    @Override
    public void startScroll() {
        // Refreshes the bounds the drag handlers compare against; nothing else is prepared for the
        // scroll.
        scrollBounds = pagerLayout.getScrollBounds();
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        // remove the elastic mode if it really scrolled!!
        if (horizontalScrolling && gestureType == ITouchEventWell.GestureType.ScrollHorizontal
                || verticalScrolling && gestureType == ITouchEventWell.GestureType.ScrollVertical
                || gestureType == ITouchEventWell.GestureType.Fling) {
            // A scroll this well performed itself, or any fling, ends the bounce state, so a later
            // fling is passed on again.
            edgeBounceActive = false;
        }
        // DelegatingEventWell then ends its own scrolls itself and hands any other gesture to the
        // wrapped well.
        return super.endGesture(gestureType, direction);
    }

    @Override
    public boolean handleHorizontalDrag(MotionEvent e2, int deltaX) {

        // Always true: the drag counts as handled even when nothing is scrolled.
        boolean retval = true;
        int currentPos = this.pagerLayout.getScrollX();

        if (!this.pagerLayout.isInversedReading()) {
            // only drags reaching past the bounds are applied, at half speed once outside
            int nextPos = currentPos + deltaX;
            // Drags whose target stays strictly between 0 and scrollBounds.right are ignored.
            // Example: currentPos 20, deltaX -30 gives nextPos -10, so -30 is scrolled in full;
            // currentPos -40, deltaX -30 is already outside and moving further out, so only -15 is
            // scrolled.
            if (nextPos <= 0 || nextPos >= this.scrollBounds.right) {
                // we will go over
                float applied = deltaX;
                // Halving applies only when already at or past an edge and moving further away;
                // moving back inward from -40 by +30 is applied in full. The int cast truncates
                // toward zero, so deltaX -31 scrolls -15.
                if ((deltaX < 0 && currentPos <= 0) || (deltaX > 0 && currentPos >= this.scrollBounds.right)) {
                    applied /= 2;
                }
                this.pagerLayout.scrollBy((int) applied, 0);
            }
        } else {
            // only drags reaching past the bounds are applied, at half speed once outside
            int nextPos = currentPos + deltaX;
            // The same rule with every comparison flipped for inversed reading.
            if (nextPos >= 0 || nextPos <= this.scrollBounds.right) {
                // we will go over
                float applied = deltaX;
                if ((deltaX > 0 && currentPos >= 0) || (deltaX < 0 && currentPos <= this.scrollBounds.right)) {
                    applied /= 2;
                }
                this.pagerLayout.scrollBy((int) applied, 0);
            }
        }

        return retval;
    }

    @Override
    public boolean handleVerticalDrag(MotionEvent e2, int deltaY) {

        boolean retval = true;
        int currentPos = this.pagerLayout.getScrollY();

        if (!this.pagerLayout.isInversedReading()) {
            // only drags reaching past the bounds are applied, at half speed once outside
            int nextPos = currentPos + deltaY;
            // Same rule as the horizontal drag, using scrollY and scrollBounds.bottom.
            if (nextPos <= 0 || nextPos >= this.scrollBounds.bottom) {
                // we will go over
                float applied = deltaY;
                if ((deltaY < 0 && currentPos <= 0) || (deltaY > 0 && currentPos >= this.scrollBounds.bottom)) {
                    applied /= 2;
                }
                this.pagerLayout.scrollBy(0, (int) applied);
            }
        } else {
            // only drags reaching past the bounds are applied, at half speed once outside
            int nextPos = currentPos + deltaY;
            // Inversed reading flips the comparisons exactly as on the x axis.
            if (nextPos >= 0 || nextPos <= this.scrollBounds.bottom) {
                // we will go over
                float applied = deltaY;
                if ((deltaY > 0 && currentPos >= 0) || (deltaY < 0 && currentPos <= this.scrollBounds.bottom)) {
                    applied /= 2;
                }
                this.pagerLayout.scrollBy(0, (int) applied);
            }
        }

        // Always true, as for the horizontal drag.
        return retval;
    }

    @Override
    public void resetTouchState() {

        // orientation 0 is horizontal, 1 is vertical
        if (this.pagerLayout.getOrientation() == 0) {
            this.bounceHorizontal();
        }
        if (this.pagerLayout.getOrientation() == 1) {
            this.bounceVertical();
        }
    }

    @Override
    public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Only one fling is swallowed per bounce, since the flag is cleared here; otherwise
        // DelegatingEventWell forwards the velocities with null motion events.
        if (!edgeBounceActive) {
            return super.onFling2(e1, e2, velocityX, velocityY);
        } else {
            edgeBounceActive = false;
            return false;
        }
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {

        // Refreshed so the rectangle below uses the pager's current bounds.
        this.scrollBounds = this.pagerLayout.getScrollBounds();
        int m = this.pagerLayout.isInversedReading() ? -1 : 1;
        int dy = m * this.pagerLayout.getHeight();
        int dx = m * this.pagerLayout.getWidth();
        // The allowed area is the scroll bounds grown by one view width and height on every side.
        // Example: width 1000, height 800, right 3000, bottom 0 gives Rect(-1000, -800, 4000,
        // 800); with inversed reading m is -1 and every offset changes sign.
        Rect dragRect = new Rect(-dx, -dy, scrollBounds.right + dx, scrollBounds.bottom + dy);

        return canScrollInDirection(gestureType, direction, dragRect);
    }

    @Override
    public boolean handleGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction,
            Constants.Point2 viewPoint) {
        // DelegatingEventWell lets the wrapped well try first and may put touchStartTime back to
        // -1 after a direction change or once the elastic block has lasted over 700 ms.
        boolean retval = super.handleGesture(gestureType, direction, viewPoint);

        // -1 means no bounce is being timed, so the flag must not keep swallowing flings.
        if (touchStartTime == -1) {
            edgeBounceActive = false;
        }
        return retval;
    }

    @Override
    protected void markTouchStart() {
        super.markTouchStart();
        edgeBounceActive = true;
    }

    protected void bounceHorizontal() {
        // Only the first and last screen can bounce; an overshoot on a middle screen is left
        // alone.
        int screen = this.pagerLayout.getCurrentScreen();
        int totalScreens = this.pagerLayout.getChildCount();
        boolean modified = false;
        if (!this.pagerLayout.isInversedReading()) {
            // Screen 0 scrolled before position 0 animates back to page 0, and the last screen
            // scrolled past scrollBounds.right animates back to the last page; with a single child
            // both tests concern screen 0 and the first one wins.
            if (screen == 0 && this.pagerLayout.getScrollX() < 0) {
                // snap back to the beginning
                this.pagerLayout.animateToPage(this, 0, 1500L);
                modified = true;
            } else if (screen == totalScreens - 1 && this.pagerLayout.getScrollX() > this.scrollBounds.right) {
                this.pagerLayout.animateToPage(this, totalScreens - 1, 1500L);
                modified = true;
            }
        } else {
            // Inversed reading flips the tests: overshoot is a positive scrollX at the start and a
            // value below scrollBounds.right at the end.
            if (screen == 0 && this.pagerLayout.getScrollX() > 0) {
                // snap back to the beginning
                this.pagerLayout.animateToPage(this, 0, 1500L);
                modified = true;
            } else if (screen == totalScreens - 1 && this.pagerLayout.getScrollX() < this.scrollBounds.right) {
                this.pagerLayout.animateToPage(this, totalScreens - 1, 1500L);
                modified = true;
            }
        }

        // Starting the timer and the edge flag here lets the next fling be swallowed and lets
        // DelegatingEventWell drop the elastic block after 700 ms.
        if (modified) {
            markTouchStart();
        }
    }

    /**
     * Same as bounceHorizontal, using scrollY and scrollBounds.bottom.
     */
    protected void bounceVertical() {
        int screen = this.pagerLayout.getCurrentScreen();
        int totalScreens = this.pagerLayout.getChildCount();
        boolean modified = false;
        if (!this.pagerLayout.isInversedReading()) {
            if (screen == 0 && this.pagerLayout.getScrollY() < 0) {
                // snap back to the beginning
                this.pagerLayout.animateToPage(this, 0, 1500L);
                modified = true;
            } else if (screen == totalScreens - 1 && this.pagerLayout.getScrollY() > this.scrollBounds.bottom) {
                this.pagerLayout.animateToPage(this, totalScreens - 1, 1500L);
                modified = true;
            }
        } else {
            if (screen == 0 && this.pagerLayout.getScrollY() > 0) {
                // snap back to the beginning
                this.pagerLayout.animateToPage(this, 0, 1500L);
                modified = true;
            } else if (screen == totalScreens - 1 && this.pagerLayout.getScrollY() < this.scrollBounds.bottom) {
                this.pagerLayout.animateToPage(this, totalScreens - 1, 1500L);
                modified = true;
            }
        }

        if (modified) {
            markTouchStart();
        }
    }
}
