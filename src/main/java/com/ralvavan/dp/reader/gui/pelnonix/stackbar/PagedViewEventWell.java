/*
 * Acts as a paged strip that takes gestures routed to it through the TouchEventReceiver methods
 * and answers with true only when it handles them. handleGesture first hit-tests the screen point
 * against the view's on-screen rectangle. A down stops any scroller or easing animation, scroll
 * claims follow the orientation, and taps become item clicks. scrollHorizontally and
 * scrollVertically move currentOffset, and endGesture or fling then animate it onto a whole page.
 * Page offsets run from 0 down to pageToOffset(pageCount - 1), with page n at -(n * pageSize).
 */
package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

public class PagedViewEventWell extends PagedView implements TouchEventReceiver
{

    /**
     * When true, a scroll step that would leave the range from pageToOffset(pageCount - 1) to 0 is
     * dropped, but the scroll call still returns true so the receiver keeps the gesture.
     */
    protected boolean lockScroll = false;
    /**
     * 
     * @param context
     */
    public PagedViewEventWell(Context context)
    {
        super(context);
        
        // The animation drives offset settling after a fling or a scroll end, and this view
        // registers itself as its listener.
        animation = new AnimationMultiple();
        animation.addAnimationMultipleListener(this);
        animation.setAnimationEasing(Easing.BACK_OUT);
    }

    /**
     * Only gestures whose point falls inside the view are recorded; endGesture skips settling when
     * the last one was Fling.
     */
    private GestureType lastGesture;

    @Override
    public boolean handleGesture(GestureType gesture, Direction direction, Point2 screenPoint)
    {
        boolean result = false;

        int location[] = new int[2];
        getLocationOnScreen(location);

        // A point outside the view returns false, which lets a dispatcher offer the gesture to the
        // next receiver.
        if (new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight()).contains((int)screenPoint.x,
                (int)screenPoint.y))
        {
            if (gesture == GestureType.OnDown)
            {
                // A down is never consumed; it only halts any running motion so the strip stops
                // under the finger.
                result = false;

                // Stop any currently running animations
                if (!scroller.isFinished())
                {
                    scroller.forceFinished(true);

                    // Stop updating once scroller is finished
                    handler.removeCallbacks(scrollRunnable);
                }

                // Stop any running animation right now
                if (animation != null && animation.isAnimationRunning())
                    animation.stopAnimation();

            }
            // Orientation 0 is horizontal, 1 is vertical
            else if (gesture == GestureType.ScrollHorizontal && orientation == 0 || gesture == GestureType.ScrollVertical
                    && orientation == 1)
            {
                // The view claims only the scroll axis that matches its orientation.
                result = true;
            }
            else if (gesture == GestureType.SingleTapUp && itemClickListener != null)
            {
                // So we perform manually the click
                int touchPosition = (int)(orientation == 0 ? screenPoint.x : screenPoint.y);
                int canvasPosition = orientation == 0 ? location[0] : location[1];

                int normalizedScrollPosition = touchPosition - canvasPosition;
                int itemSize = orientation == 0 ? getWidth() : getHeight();

                int effectiveSizeInCanvas = itemSize;

                if (pageSize != -1)
                    effectiveSizeInCanvas = pageSize;

                // Example: pageSize 200, a tap 450 px from the view's edge and currentOffset -600
                // gives (450 + 600) / 200 = 5.25, so item 5.
                int index = (int)(Math.floor((Math.abs(normalizedScrollPosition) + Math.abs(currentOffset)) / (float)effectiveSizeInCanvas));
                
                // The index is not bounded against the child count, so a tap past the last item
                // depends on how attachedViews.get handles it.
                View view = attachedViews.get(index);
                if (view != null)
                {
                    dispatchItemClick(view, index);
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = false;
            }

            lastGesture = gesture;
        }
        else
        {
            result = false;
        }
        return result;
    }

    @Override
    public boolean scrollHorizontally(MotionEvent e2, float distanceX)
    {
        if (orientation == 0)
        {
            // distanceX is the previous position minus the current one, so a finger moving right
            // gives a negative value and raises the offset: offset -100 with distanceX -30 becomes
            // -70.
            int newOffset = currentOffset - (int)distanceX;
            if(!lockScroll || newOffset <= 0 && newOffset >= pageToOffset(pageCount - 1))
            {
                setOffset(newOffset);
                notifyScrolled();
            }
            
            
            // Returning true even while locked keeps this view as the horizontal scroll target.
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    public boolean scrollVertically(MotionEvent e2, float distanceY)
    {

        if (orientation == 1)
        {
            int newOffset = currentOffset - (int)distanceY;

            // Same lock rule as the horizontal case, on the vertical axis.
            if(!lockScroll || newOffset <= 0 && newOffset >= pageToOffset(pageCount - 1))
            {
                setOffset(newOffset);
                notifyScrolled();
            }
            
            
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    public boolean scale(float scaleFactor, float focusX, float focusY)
    {
        // Pinch gestures are never handled here.
        return false;
    }

    @Override
    public boolean endGesture(GestureType gesture, Direction direction)
    {
        boolean result = false;
        boolean willAutoSlide = false;

        // Settling only applies to a scroll on the view's own axis.
        if (lastGesture != GestureType.Fling && (gesture == GestureType.ScrollHorizontal && orientation == 0 || gesture == GestureType.ScrollVertical
                && orientation == 1))
        {
            result = true;
            willAutoSlide = true;
        }

        // Now try to determine which position the 'list' should settle
        if (willAutoSlide)
        {
            setOffset(currentOffset);
            // Make sure we don't stay in-between ranges
            if (currentOffset > 0)
            {
                smoothScrollToPage(0);
            }
            else if (currentOffset < pageToOffset(pageCount - 1))
            {
                smoothScrollToPage(pageCount - 1);
            }
            else
            {
                // Inside the range, the offset snaps to the nearest page: pageSize 200 and offset
                // -530 give 2.65, which rounds to page 3. Past either end, it snaps to the first
                // or last page.
                int nearestPage = Math.round(Math.abs(currentOffset) / (float)pageSize);
                smoothScrollToPage(nearestPage);
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Raw touches are not consumed here; input arrives through the receiver methods instead.
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY)
    {

        int v = orientation == 0 ? (int)velocityX : (int)velocityY;
        int sign = v < 0 ? -1 : 1;

        // Travel has magnitude v² / 7200 and keeps the sign of v: v = 2400 gives 800, and v =
        // -1200 gives -200.
        float fDistance = v * (v / 2400.f) / 3 * sign;

        int maxDistance = 0;
        int minDistance = pageToOffset(pageCount - 1);

        // Calculate the page in which we will end
        float distance = currentOffset + fDistance;
        int pageSize = this.pageSize;

        // The target is clamped between the last page's offset and 0 before it is rounded to a
        // page.
        distance = distance > maxDistance ? maxDistance : distance;
        distance = distance < minDistance ? minDistance : distance;

        // Nearest page to the target distance
        int page = Math.round(Math.abs(distance) / (float)pageSize);

        // Bound it to possible ranges
        if (page < 0)
            page = 0;
        else if (page > pageCount - 1)
            page = pageCount - 1;
        // The chosen page is converted back to an offset, and the strip animates there from
        // currentOffset over 1000 ms.
        distance = -(page * this.pageSize);

        // Reset all
        if (!scroller.isFinished())
        {
            scroller.forceFinished(true);

            // Stop updating once scroller is finished
            handler.removeCallbacks(scrollRunnable);
        }

        // Stop any running animation right now
        if (animation != null && animation.isAnimationRunning())
            animation.stopAnimation();

        // And start as animation
        this.animation.startAnimation(currentOffset, distance, 1000);

        return true;
    }

    /**
     * @param lockScroll the lockScroll to set
     */
    public void setLockScroll(boolean lockScroll)
    {
        this.lockScroll = lockScroll;
    }

    

}
