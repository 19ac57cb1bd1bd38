/*
 * Pages the pager by drag. Each drag step updates a per-gesture net distance, scrolls the pager
 * within its content limits and records a tentative next screen; on touch reset, velocity and net
 * distance decide whether to animate to the previous or next page or settle on the nearest one.
 * The counters are cleared in acceptsGesture, and the scrolling flag is set by a nonzero drag or
 * an unfinished scroller and cleared in resetTouchState. Inversed reading mirrors every direction
 * test. EventWellFactory also uses this class for swipe, tab and unknown modes.
 */
package pager.touch;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

public class ScrollEventWell extends PagerLayoutEventWell {

    /**
     * 1 while a scroll is in progress, 0 otherwise; resetTouchState picks a page only when it is
     * 1.
     */
    protected int scrolling = 0;
    /**
     * Net drag along x in this gesture; positive means the content moved toward a larger scrollX.
     */
    private int totalDeltaX = 0;
    /**
     * First nonzero deltaX of the gesture, whose sign is the gesture's direction; stays 0 until a
     * nonzero step arrives.
     */
    private int startDeltaX = 0;
    private int totalDeltaY = 0;
    private int startDeltaY = 0;

    /**
     * Set when the latest nonzero step ran against the starting direction; resetTouchState then
     * keeps a fast fling on the current page.
     */
    private boolean skipNextFling = false;

    public ScrollEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public void startScroll() {
        // A running scroll animation is aborted before the drag takes over.
        if (!pagerLayout.getScroller().isFinished()) {
            this.pagerLayout.abortScroll();
        }
        // Becomes 1 only if the scroller still reports unfinished after abortScroll.
        scrolling = pagerLayout.getScroller().isFinished() ? 0 : 1;
    }

    @Override
    public boolean handleHorizontalDrag(MotionEvent e2, int deltaX) {

        this.pagerLayout.trackMotion(e2);

        if (startDeltaX == 0) {
            // remember the direction of the first drag
            startDeltaX = deltaX;
        }

        if (deltaX != 0) {
            // mark that the scrolling was started.
            scrolling = 1;
        }

        int absTotalDX = Math.abs(totalDeltaX);
        int absDDX = Math.abs(deltaX);
        int absStartDX = Math.abs(startDeltaX);
        // A step counts as increasing when it has the same sign as the net distance or either of
        // them is zero.
        boolean increaseScroll = totalDeltaX <= 0 && deltaX <= 0 || totalDeltaX >= 0 && deltaX >= 0;
        int appliedDelta;

        // apply divider
        if (!increaseScroll) {
            // A reverse step may bring the net distance back to zero but never across it, and the
            // rest of the step is dropped. Example: total 30, deltaX -50 gives appliedDelta -30
            // and total 0. deltaX is nonzero here, since a zero step counts as increasing.
            if (absTotalDX <= absDDX) {
                appliedDelta = absTotalDX * (deltaX / absDDX);
                totalDeltaX += appliedDelta;
            } else {
                // Otherwise the total shrinks by the step and keeps its sign: total 80, deltaX -30
                // leaves 50 and applies -30.
                if (totalDeltaX != 0) {
                    totalDeltaX = (absTotalDX - absDDX) * (totalDeltaX / absTotalDX);
                }
                appliedDelta = deltaX;
            }
        } else {
            totalDeltaX += deltaX;
            appliedDelta = deltaX;
        }

        // Scrolling and the next-screen preview only happen once the flag is set.
        if (scrolling == 1) {

            int currentPos = this.pagerLayout.getScrollX();
            int currentScreen = this.pagerLayout.getCurrentScreen();
            int nextScreen = -1;
            // In inversed reading a positive net distance points at the previous screen and a
            // negative one at the next; at the first or last screen nextScreen stays -1 and no
            // preview is set.
            if (this.pagerLayout.isInversedReading()) {
                if (totalDeltaX > 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (totalDeltaX < 0 && currentScreen < this.pagerLayout.getChildCount() - 1) {
                    nextScreen = currentScreen + 1;
                }
                if (nextScreen >= 0) {
                    this.pagerLayout.setTmpNextScreen(nextScreen);
                }

                // Negative steps stop once scrollX reaches the last child's left edge, positive
                // ones at 0: currentPos -20 and appliedDelta 50 scroll only 20.
                if (appliedDelta < 0) {
                    // set scroll
                    View last = this.pagerLayout.getChildAt(this.pagerLayout.getChildCount() - 1);
                    int rem = last.getLeft() - currentPos;
                    if (rem < 0) {
                        this.pagerLayout.scrollBy(Math.max(rem, appliedDelta), 0);
                    }
                } else if (appliedDelta > 0) {
                    // see if we have nothing to the right
                    if (currentPos < 0) {
                        this.pagerLayout.scrollBy(Math.min(-currentPos, appliedDelta), 0);
                    }
                }
            } else {
                // Normal reading: a negative net distance previews the previous screen, a positive
                // one the next.
                if (totalDeltaX < 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (totalDeltaX > 0 && currentScreen < this.pagerLayout.getChildCount() - 1) {
                    nextScreen = currentScreen + 1;
                }
                if (nextScreen >= 0) {
                    this.pagerLayout.setTmpNextScreen(nextScreen);
                }

                // Negative steps cannot take scrollX below 0: currentPos 20 and appliedDelta -50
                // scroll only -20.
                if (appliedDelta < 0) {
                    // see if we have nothing to the left
                    if (currentPos > 0) {
                        this.pagerLayout.scrollBy(Math.max(-currentPos, appliedDelta), 0);
                    }
                } else if (appliedDelta > 0) {
                    // get the furthest child
                    View last = this.pagerLayout.getChildAt(this.pagerLayout.getChildCount() - 1);
                    // Room left before the last child's right edge meets the view's right edge;
                    // right 3000, width 1000 and currentPos 1950 leave 50, so a step of 80 scrolls
                    // 50.
                    int rem = last.getRight() - currentPos - this.pagerLayout.getWidth();
                    if (rem > 0) {
                        this.pagerLayout.scrollBy(Math.min(rem, appliedDelta), 0);
                    }
                }
            }
        }

        // take care of the case deltaX is nothing
        int effectiveTotal = Math.abs(totalDeltaX);
        // True while the net distance is zero or has the starting direction's sign. The zero test
        // comes first, and a nonzero total implies a nonzero startDeltaX, so absStartDX is never 0
        // when divided by.
        boolean ok = effectiveTotal == 0 || startDeltaX / absStartDX == totalDeltaX / effectiveTotal;

        if (absDDX != 0) {
            // Only nonzero steps update the flag: a step against the starting direction sets it, a
            // step with it clears it.
            skipNextFling = startDeltaX / absStartDX == deltaX / absDDX ? false : true;
        }
        return ok;
    }

    /**
     * Same algorithm as handleHorizontalDrag applied to scrollY, the children's tops and bottoms
     * and the view height.
     */
    @Override
    public boolean handleVerticalDrag(MotionEvent e2, int deltaY) {

        this.pagerLayout.trackMotion(e2);

        if (deltaY != 0) {
            // mark that the scrolling was started.
            scrolling = 1;
        }
        if (startDeltaY == 0) {
            // remember the direction of the first drag
            startDeltaY = deltaY;
        }

        if (deltaY != 0) {
            // mark that the scrolling was started.
            scrolling = 1;
        }

        int absTotalDY = Math.abs(totalDeltaY);
        int absDDY = Math.abs(deltaY);
        int absStartDY = Math.abs(startDeltaY);
        boolean increaseScroll = totalDeltaY <= 0 && deltaY <= 0 || totalDeltaY >= 0 && deltaY >= 0;
        int appliedDelta;

        // apply divider
        if (!increaseScroll) {
            // Reverse steps are clamped at zero exactly as on the x axis.
            if (absTotalDY <= absDDY) {
                appliedDelta = absTotalDY * (deltaY / absDDY);
                totalDeltaY += appliedDelta;
            } else {
                if (totalDeltaY != 0) {
                    totalDeltaY = (absTotalDY - absDDY) * (totalDeltaY / absTotalDY);
                }
                appliedDelta = deltaY;
            }
        } else {
            totalDeltaY += deltaY;
            appliedDelta = deltaY;
        }

        if (scrolling == 1) {
            int currentPos = this.pagerLayout.getScrollY();
            int nextScreen = -1;
            int currentScreen = this.pagerLayout.getCurrentScreen();
            // Inversed reading: a positive net distance previews the previous screen, and negative
            // steps stop at the last child's top.
            if (this.pagerLayout.isInversedReading()) {
                if (totalDeltaY > 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (totalDeltaY < 0 && currentScreen < this.pagerLayout.getChildCount() - 1) {
                    nextScreen = currentScreen + 1;
                }
                if (nextScreen >= 0) {
                    this.pagerLayout.setTmpNextScreen(nextScreen);
                }

                if (appliedDelta < 0) {
                    // scrollY may not go below the last child's top.
                    int rem = this.pagerLayout.getChildAt(this.pagerLayout.getChildCount() - 1).getTop() - currentPos;
                    if (rem < 0) {
                        this.pagerLayout.scrollBy(0, Math.max(rem, appliedDelta));
                    }
                } else if (appliedDelta > 0) {
                    // see if we have nothing to the bottom
                    if (currentPos < 0) {
                        this.pagerLayout.scrollBy(0, Math.min(-currentPos, appliedDelta));
                    }
                }
            } else {
                if (totalDeltaY < 0) {
                    if (currentScreen > 0) {
                        nextScreen = currentScreen - 1;
                    }
                } else if (totalDeltaY > 0 && currentScreen < this.pagerLayout.getChildCount() - 1) {
                    nextScreen = currentScreen + 1;
                }
                if (nextScreen >= 0) {
                    this.pagerLayout.setTmpNextScreen(nextScreen);
                }

                if (appliedDelta < 0) {
                    // see if we have nothing to the top
                    if (currentPos > 0) {
                        this.pagerLayout.scrollBy(0, Math.max(-currentPos, appliedDelta));
                    }
                } else if (appliedDelta > 0) {
                    // get the furthest child
                    View last = this.pagerLayout.getChildAt(this.pagerLayout.getChildCount() - 1);
                    // Room left until the last child's bottom meets the view's bottom edge.
                    int rem = last.getBottom() - currentPos - this.pagerLayout.getHeight();
                    if (rem > 0) {
                        this.pagerLayout.scrollBy(0, Math.min(rem, appliedDelta));
                    }
                }
            }
        }

        // take care of the case deltaY is nothing
        int effectiveTotal = Math.abs(totalDeltaY);
        // Same direction test as the horizontal drag; the zero check keeps absStartDY from being
        // divided by while 0.
        boolean ok = effectiveTotal == 0 || startDeltaY / absStartDY == totalDeltaY / effectiveTotal;

        if (absDDY != 0) {
            skipNextFling = startDeltaY / absStartDY == deltaY / absDDY ? false : true;
        }

        return ok;
    }

    @Override
    public void resetTouchState() {
        int destPage = -1;
        // Nothing is chosen unless a scroll actually ran; scrolling is still cleared at the end.
        if (scrolling == 1) {
            this.pagerLayout.unlockTransitions();

            final VelocityTracker velocityTracker = this.pagerLayout.getVelocityTracker();
            // Velocity in pixels per second (units of 1000 ms), capped at the pager's maximum
            // velocity.
            velocityTracker.computeCurrentVelocity(1000, this.pagerLayout.getMaximumVelocity());
            int velocityX = (int) velocityTracker.getXVelocity();
            int velocityY = (int) velocityTracker.getYVelocity();

            int currentScreen = this.pagerLayout.getCurrentScreen();
            // Half the view size is the distance threshold for changing page; 700 pixels per
            // second is the velocity threshold.
            int widthMedium = this.pagerLayout.getWidth() / 2;
            int heightMedium = this.pagerLayout.getHeight() / 2;
            // orientation 0 is horizontal, 1 is vertical
            if (!this.pagerLayout.isInversedReading()) {
                // Normal reading: velocityX above 700 or a negative net distance beyond half the
                // width targets the previous page, velocityX below -700 or a positive one beyond
                // half the width the next page; previous is tested first, so it wins when both
                // hold. Example: width 1000, velocity 0, total 600 targets the next page.
                if (this.pagerLayout.getOrientation() == 0) {
                    // choose the target page from the velocity or the dragged distance
                    if (!(velocityX > 700 || totalDeltaX < 0 && Math.abs(totalDeltaX) > widthMedium) && !(velocityX < -700
                            || totalDeltaX > 0 && totalDeltaX > widthMedium)) {
                        // scroll to original pos;
                        destPage = -1;
                    } else if (velocityX > 700 || totalDeltaX < 0 && Math.abs(totalDeltaX) > widthMedium) {
                        // target previous
                        if (currentScreen > 0) {
                            // At the first or last screen there is no neighbour and destPage stays
                            // -1.
                            destPage = currentScreen - 1;
                        }
                    } else if (velocityX < -700 || totalDeltaX > 0 && totalDeltaX > widthMedium) {
                        // target next
                        if (currentScreen < this.pagerLayout.getChildCount() - 1) {
                            destPage = currentScreen + 1;
                        }
                    }
                } else {
                    // choose the target page from the velocity or the dragged distance
                    if (!(velocityY > 700 || totalDeltaY < 0 && Math.abs(totalDeltaY) > heightMedium) && !(velocityY < -700
                            || totalDeltaY > 0 && totalDeltaY > heightMedium)) {
                        // scroll to original pos;
                        destPage = -1;
                    } else if (velocityY > 700 || totalDeltaY < 0 && Math.abs(totalDeltaY) > heightMedium) {
                        // target previous
                        if (currentScreen > 0) {
                            destPage = currentScreen - 1;
                        }
                    } else if (velocityY < -700 || totalDeltaY > 0 && totalDeltaY > heightMedium) {
                        // target next
                        if (currentScreen < this.pagerLayout.getChildCount() - 1) {
                            destPage = currentScreen + 1;
                        }
                    }
                }
            } else {
                // Inversed reading swaps the signs: velocity below -700 or a positive net distance
                // beyond half the size targets the previous page.
                if (this.pagerLayout.getOrientation() == 0) {
                    // choose the target page from the velocity or the dragged distance
                    if (!(velocityX < -700 || totalDeltaX > 0 && totalDeltaX > widthMedium) && !(velocityX > 700
                            || totalDeltaX < 0 && Math.abs(totalDeltaX) > widthMedium)) {
                        // scroll to original pos;
                        destPage = -1;
                    } else if (velocityX < -700 || totalDeltaX > 0 && totalDeltaX > widthMedium) {
                        // target previous
                        if (currentScreen > 0) {
                            destPage = currentScreen - 1;
                        }
                    } else if (velocityX > 700 || totalDeltaX < 0 && Math.abs(totalDeltaX) > widthMedium) {
                        // target next
                        if (currentScreen < this.pagerLayout.getChildCount() - 1) {
                            destPage = currentScreen + 1;
                        }
                    }
                } else {
                    // choose the target page from the velocity or the dragged distance
                    if (!(velocityY < -700 || totalDeltaY > 0 && totalDeltaY > heightMedium) && !(velocityY > 700
                            || totalDeltaY < 0 && Math.abs(totalDeltaY) > heightMedium)) {
                        // scroll to original pos;
                        destPage = -1;
                    } else if (velocityY < -700 || totalDeltaY > 0 && totalDeltaY > heightMedium) {
                        // target previous
                        if (currentScreen > 0) {
                            destPage = currentScreen - 1;
                        }
                    } else if (velocityY > 700 || totalDeltaY < 0 && Math.abs(totalDeltaY) > heightMedium) {
                        // target next
                        if (currentScreen < this.pagerLayout.getChildCount() - 1) {
                            destPage = currentScreen + 1;
                        }
                    }
                }
            }
            // if the velocity is high, see if we are modifying our destination
            if ((this.pagerLayout.getOrientation() == 0 && Math.abs(velocityX) > 700 || this.pagerLayout
                    .getOrientation() == 1 && Math.abs(velocityY) > 700) && (skipNextFling || destPage == -1)) {
                // cancel the fling and stay on the current page
                skipNextFling = false;
                // A fast fling on the pager's axis that ran against the starting direction, or
                // that found no page beyond the first or last, animates back to the current page
                // instead of the nearest one. Example: on screen 0, velocityX 900 wants the
                // previous page, finds none, and is sent back to page 0.
                destPage = currentScreen;
            }

            // -1 means no page was forced, so the pager settles on whichever page is nearest.
            if (destPage != -1) {
                // need to move to the proper page
                this.pagerLayout.animateToPage(this, destPage);
            } else {
                this.pagerLayout.scrollToNearestPage(this);
            }
            // recycle the tracker
            this.pagerLayout.recycleVelocityTracker();
        }

        // Cleared whether or not a page change ran, so the next reset does nothing until scrolling
        // starts again.
        scrolling = 0;
    }

    @Override
    public boolean acceptsGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        // Each gesture that reaches acceptsGesture starts from fresh totals, start directions and
        // fling flag.
        totalDeltaX = 0;
        startDeltaX = 0;
        totalDeltaY = 0;
        startDeltaY = 0;
        skipNextFling = false;
        return super.acceptsGesture(gestureType, direction);
    }

    @Override
    public ViewGroup getContainerView() {
        return this.pagerLayout;
    }

    @Override
    public AVEDocument.NavigationModeType getNavigationMode() {
        // Reported for every navigation mode that EventWellFactory maps to this class, not only
        // SCROLL.
        return AVEDocument.NavigationModeType.SCROLL;
    }
}
