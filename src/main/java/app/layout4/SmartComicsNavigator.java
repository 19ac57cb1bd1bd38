/*
 * Runs guided, zoomed reading through reading motions, each made of zones (pages) that hold
 * ordered shots. next() and previous() decide the step, and navigate() then builds it. If a shot
 * key is pending and shot-level stepping is flagged for that direction, buildZoomSequence grows a
 * window of neighbouring shots inside the current page. Otherwise buildPageGroup merges
 * neighbouring pages that fit together at currentZoom. applyZoom moves the container to the chosen
 * rectangle and sets the mask. Crossing into another motion, or reaching the end, plays a spread
 * animation whose NavigationAnimListener either continues navigation in the new article or resets
 * the navigator.
 */
package app.layout4;

import android.util.Log;

import app.reader.stats.StringRes;
import app.reader.touch.PageHitTarget;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.LayoutResetListener;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PagerSelectionListener so that onPageSelected can rebind the navigator to the
 * container the pager settles on.
 */
public class SmartComicsNavigator extends AbstractNavigator implements PagerSelectionListener {

    /**
     * Installed on the container's animation manager by startAnimation. next() and previous() set
     * its finishFlag just before the animation, and that flag decides what happens when it ends.
     */
    public class NavigationAnimListener implements AnimationMultiple.AnimationMultipleListener {

        private SmartComicsNavigator navigator;

        // null: end of reading, TRUE: continue forward, FALSE: continue backward
        private Boolean finishFlag = true;
        public NavigationAnimListener(SmartComicsNavigator navigator2) {
            navigator = navigator2;
        }

        /**
         * Detaches itself from the manager first, so later animations don't call back into it. A
         * non-null flag reopens the article holding the new motion and keeps navigating in that
         * direction. Null means end of reading: autoplay and sound are turned off and the base
         * navigator is reset.
         */
        public void onAnimationMultipleEnded(Object result) {
            if(result instanceof LayoutContainerAnimManager) {
                ((LayoutContainerAnimManager)result).setAnimationListener(null);
            }

            if(finishFlag != null) {

                if(getReaderView() != null && navigator != null && navigator.getCurrentLocation() != null) {

                    // The article index is looked up from the current location's page id, so the
                    // following navigate call builds zones against the article that is actually
                    // displayed.
                    getReaderView().openPage(getReaderView().findArticleIndexForPage(navigator.getCurrentLocation().getPageId()), 0);

                    // continue navigation in new article
                    navigate(finishFlag);
                }
            } else {
                navigator.getNavigationManager2().setAutoPlay(false);
                navigator.getNavigationManager2().setSoundEnabled(false);

                // The qualified super call reaches AbstractNavigator's implementation from inside
                // the inner class.
                SmartComicsNavigator.super.resetNavigator(false);

                setInverted(false);
            }
        }

        /**
         * Every multi-animation start turns autoplay and sound off on the navigation manager.
         */
        public void onAnimationMultipleStarted(Object object) {
            navigator.getNavigationManager2().setAutoPlay(false);
            navigator.getNavigationManager2().setSoundEnabled(false);
        }


        /**
         * A stopped animation needs handling only at end of reading, where the base animation is
         * finished. Forward and backward transitions do nothing here.
         */
        public void onAnimationMultipleStopped(Object result) {
            if(finishFlag == null) {
                SmartComicsNavigator.super.finishAnimation(false);
            }
        }

        public void onAnimationMultipleChanged(Object object, float[] values) { }

        public void setFinishFlag(Boolean finishFlag) {
            this.finishFlag = finishFlag;
        }
    }

    /**
     * Replaced by reset2, so each reset starts with finishFlag true. next() and previous() share
     * this one instance.
     */
    private NavigationAnimListener animListener;

    /**
     * Set while crossing into another motion (and on page-level backward steps in previous()).
     * isPlaying reports it.
     */
    private boolean transitioning = false;
    /**
     * When true, the next forward step stays inside the current page at shot level (nextKey)
     * instead of moving to a page group.
     */
    private boolean nextAvailable = false;
    /**
     * Backward counterpart of nextAvailable, paired with previousKey.
     */
    private boolean previousAvailable = false;

    /**
     * Used as a cursor while groups are built. nextPage and previousPage are the zones that next()
     * and previous() move to when no shot step applies.
     */
    private ReadingZone currentPage;
    private ReadingZone nextPage;
    private ReadingZone previousPage;

    /**
     * startKey is the shot where the current zoom window begins. walkKey is the walking cursor,
     * and afterwards the shot beyond the window's far end. nextKey and previousKey are the shots
     * where the neighbouring windows start.
     */
    private String startKey;
    private String walkKey;
    private String nextKey;
    private String previousKey;

    /**
     * mergedRect is the union of bounds of the displayed page group. zoomRect is the union of shot
     * rectangles in the current zoom window.
     */
    private Rect mergedRect;
    private Rect zoomRect;

    /**
     * Set by applyZoom to whichever rectangle it last moved to. stop(), restart() and isAtStart
     * compare it by reference against zoomRect, mergedRect and page bounds.
     */
    private Rect lastZoomRect = null;

    /**
     * reset2 creates animListener, so the listener exists before any navigation call.
     */
    public SmartComicsNavigator() {
        reset2();
    }

    /**
     * Tries to grow a zoomable window from the shot forward first, then backward. Returns true if
     * either direction reaches a rectangle that isZoomedEnough accepts.
     */
    private boolean searchZoomStep(ReadingZone zone, String shot) {
        boolean zoomable = searchZoomRect(zone, shot, true);
        if(!zoomable) {
            zoomable = searchZoomRect(zone, shot, false);
        }
        return zoomable;
    }

    /**
     * A page is read shot by shot (true) only when its full-page fit zoom is below currentZoom and
     * every shot either passes isZoomedEnough on its own or can be grown into a passing window. A
     * null zone, or a page that already fits at currentZoom or higher, returns false. One failing
     * shot returns false at once.
     */
    private boolean shouldSkipPage(ReadingZone rz) {
        if(rz != null) {
            if(zoomForRect(rz.getBounds()) < currentZoom) {
                // true only when every shot of the page can be zoomed
                for(String shot : rz.getShots()) {
                    if(!(isZoomedEnough(rz, rz.getAbsoluteShotRect(shot)) || searchZoomStep(rz, shot))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The rectangle's fit zoom is rounded to two decimals and must reach 1.25 times the zone's fit
     * zoom, and currentZoom must reach it as well. For example, zone zoom 1.0 and rect zoom 1.246:
     * this rounds to 1.25, which passes if currentZoom is at least 1.25. A null zone logs a
     * warning and gives false.
     */
    private boolean isZoomedEnough(ReadingZone zone, Rect rect) {
        boolean zoomed = false;
        if((zone != null)) {
            double rectZoom = zoomForRect(rect);
            double zoneZoom = zoomForRect(zone.getBounds());
            rectZoom = (double) Math.round(rectZoom*100)/100;
            // The unit rectangle (0,0,1,1) never counts as zoomed. Its coordinates are compared
            // exactly.
            boolean zoneFullSize = (rect.getLeft() == 0.0) && (rect.getTop() == 0.0) && (rect.getRight() == 1.0) && (rect.getBottom() == 1.0);
            zoomed = !zoneFullSize && (rectZoom >= (zoneZoom*1.25)) && (currentZoom >= (zoneZoom*1.25));
        } else {
            Log.w("SmartComicsNavigator", "checkShotZoom::getCurrentRZ() == null. Returning false.");
        }
        return zoomed;
    }

    /**
     * If one argument is null, returns a new Rect copied from the other. If both are present,
     * returns their union. If both are null, logs and returns null.
     */
    private Rect mergeRects(Rect r1, Rect r2) {
        Rect r = null;
        if((r1 != null) || (r2 != null)) {
            if(r1 == null) {
                Log.w("SmartComicsNavigator", "mergeRect::(first) null.");
                r = new Rect(r2);
            } else if(r2 == null) {
                Log.w("SmartComicsNavigator", "mergeRect::(second) null.");
                r = new Rect(r1);
            } else {
                r = r1.union(r2);
            }
        } else {
            Log.w("SmartComicsNavigator", "mergeRect::(first, second) null.");
        }
        return r;
    }

    /**
     * Starts from the key shot's absolute rectangle and walks neighbouring shots in the given
     * direction, merging each one's getZoneRect. Returns true at the first merged rectangle that
     * isZoomedEnough accepts, and false when the shots run out first.
     */
    private boolean searchZoomRect(ReadingZone zone, String key, boolean next) {
        String shot = key;

        Rect zoneRect = new Rect(zone.getAbsoluteShotRect(key));

        boolean bok = false;

        boolean cont = true;
        while(cont) {
            if(next) {
                shot = zone.getNextShot(shot);
            } else {
                shot = zone.getPreviousShot(shot);
            }

            if(shot == null) {
                cont = false;
                continue;
            }
            if(bok) {
                cont = false;
                continue;
            }

            Rect rect = getZoneRect(shot);
            zoneRect = mergeRects(zoneRect, rect);

            if(isZoomedEnough(zone, zoneRect)) {
                bok = true;
                cont = false;
                continue;
            }
        }
        return bok;
    }

    /**
     * Builds the next page-level view. Starting from the current zone, it keeps adding adjacent
     * zones in the chosen direction into mergedRect and the readingZones list. Then it clears the
     * zoom window, sets the shot-level flags and keys from the group's starting zone and the zone
     * before it, and points nextPage and previousPage past the group's ends.
     */
    private void buildPageGroup(boolean next, double currZoom) {
        // A missing current zone is replaced by the motion's first zone. With no location or no
        // first zone, all page state is cleared and the method returns before anything is built.
        if((getCurrentPage2() == null) && (getCurrentLocation() != null) && (getCurrentLocation().getFirstZone() != null)) {
            setCurrentZone(getCurrentLocation().getFirstZone());
        } else if((getCurrentLocation() == null) || (getCurrentLocation().getFirstZone() == null)) {
            // empty article case!
            setReadingMotion(null);
            currentPage = null;
            nextPage = null;
            previousPage = null;
            return;
        }
        // Cleared first so the readingZones list never mixes old and new pages. It is set again
        // once the group is complete.
        setReadingZones(null);

        mergedRect = new Rect(getCurrentPage2().getBounds());
        currentPage = getCurrentPage2();

        boolean cont = true;

        List<ReadingZone> zones = new ArrayList<ReadingZone>(); // pages fully included

        zones.add(currentPage);

        while(cont) {

            ReadingZone rz;
            if(next) {
                rz = getCurrentLocation().getNextZone(currentPage);
            } else {
                rz = getCurrentLocation().getPreviousZone(currentPage);
            }
            // Growth stops at the first zone that is missing, is read shot by shot, or fails
            // isCloseEnough for the enlarged union at currZoom. That zone is left for the next
            // step.
            if((rz != null) && (!shouldSkipPage(rz))) {
                Rect rect = new Rect(rz.getBounds());

                Rect rect2 = new Rect(mergedRect).union(rect);

                boolean closeEnough = isCloseEnough(rect2, rect, currZoom);
                if(closeEnough) {
                    mergedRect = new Rect(rect2);

                    currentPage = rz;

                    zones.add(rz);
                } else {
                    cont = false;
                }
            } else {
                cont = false;
            }
        }

        setReadingZones(zones);

        zoomRect = null;
        startKey = null;
        walkKey = null;

        ReadingZone prevPage;
        // At a motion's first zone, the previous page comes from the previous motion's last zone,
        // so a backward shot step can start there.
        if(getCurrentPage2() == getCurrentLocation().getFirstZone()) {
            if(getCurrentLocation().getPreviousMotion() != null) {
                prevPage = getCurrentLocation().getPreviousMotion().getLastZone();
            } else {
                prevPage = null;
            }
        } else {
            if(next) {
                prevPage = getCurrentLocation().getPreviousZone(getCurrentPage2());
            } else {
                prevPage = getCurrentLocation().getPreviousZone(currentPage);
            }
        }

        // Shot-level stepping is offered when the group's starting zone is read shot by shot.
        // next() then starts a zoom window at its first shot, and previous() starts one at the
        // previous page's last shot.
        nextAvailable = shouldSkipPage(getCurrentPage2());
        previousAvailable = shouldSkipPage(prevPage);

        if(nextAvailable) {
            nextKey = getCurrentPage2().getFirstShot();
        } else {
            nextKey = null;
        }

        if((prevPage != null) && (previousAvailable)) {
            previousKey = prevPage.getLastShot();
        } else {
            previousKey = null;
        }

        // Forward: currentPage is the group's last zone here, so nextPage becomes the zone after
        // the group. Backward: nextPage is the zone after the starting zone, and previousPage is
        // the one before the group's far end.
        if(next) {
            currentPage = getCurrentLocation().getNextZone(currentPage);
            nextPage = currentPage;
            previousPage = getCurrentLocation().getPreviousZone(getCurrentPage2());
        } else {
            previousPage = getCurrentLocation().getPreviousZone(currentPage);
            currentPage = getCurrentLocation().getNextZone(getCurrentPage2());
            nextPage = currentPage;
        }
    }

    /**
     * Grows a zoom window from startKey through neighbouring shots of the current zone. It first
     * adds shots until isInsideZoom accepts the merged rectangle. Once accepted, it keeps adding
     * only while the rectangle stays accepted and stops before the first shot that would break it.
     * It then derives nextKey and previousKey from the window's ends.
     */
    private void buildZoomSequence(boolean next, double currZoom) {
        zoomRect = new Rect(getZoneRect(startKey));
        walkKey = startKey;

        boolean bok = false;

        boolean cont = true;
        while(cont) {

            String shot;
            if(next) {
                shot = getCurrentPage2().getNextShot(walkKey);
            } else {
                shot = getCurrentPage2().getPreviousShot(walkKey);
            }
            // If the shots run out before any window is accepted, the window collapses back to
            // startKey's rectangle alone.
            if(shot == null) {
                if(!bok) {
                    zoomRect = new Rect(getZoneRect(startKey));
                    walkKey = startKey;
                }
                cont = false;
                continue;
            }

            Rect rect = getZoneRect(shot);
            Rect rect2 = mergeRects(zoomRect, rect);

            if(!bok) {
                zoomRect = rect2;
                walkKey = shot;
                if(isInsideZoom(rect2)) {
                    bok = true;
                }
            } else {
                if(isInsideZoom(rect2)) {
                    zoomRect = rect2;
                    walkKey = shot;
                } else {
                    cont = false;
                }
            }
        }

        // Forward: nextKey is the shot after the window and previousKey the shot before startKey.
        // A null key means the page is exhausted in that direction, so the page-level neighbour is
        // prepared instead. previousPage set to the current zone lets previous() re-enter this
        // page.
        if(next) {
            nextKey = getCurrentPage2().getNextShot(walkKey);
            previousKey = getCurrentPage2().getPreviousShot(startKey);

            walkKey = nextKey;

            // check if we need to prepare to go to next zones: current page has been exhausted!
            if(nextKey == null) {
                nextPage = getCurrentLocation().getNextZone(getCurrentPage2());
            } else {
                nextAvailable = true;
            }
            // check if we need to prepare to go to previous zones: current page has been exhausted!
            if(previousKey == null) {
                previousPage = getCurrentPage2();
            } else {
                previousAvailable = true;
            }



        } else {
            // Backward: the window runs from walkKey back to startKey, so the keys are taken from
            // the opposite ends. previousPage stays on the current zone so the next previous()
            // call stays in this page.
            setReadingZones(null); // no page fully displayed so far...

            previousKey = getCurrentPage2().getPreviousShot(walkKey);
            nextKey = getCurrentPage2().getNextShot(startKey);

            walkKey = previousKey;

            // check if we need to prepare to go to next zones: current page has been exhausted!
            if(nextKey == null) {
                nextPage = getCurrentLocation().getNextZone(getCurrentPage2());
            } else {
                nextAvailable = true;
            }

            previousPage = getCurrentPage2();
        }
    }

    /**
     * Works like startAnimation, but uses a one-off listener. Whether the spread animation stops
     * or ends, it detaches, runs the base setListener with reset false, clears inversion and calls
     * the caller's onReset. Handling both outcomes means the caller is notified either way.
     * Nothing happens without a container.
     */
    private void animateToSpreadThenExit(final LayoutResetListener listener) {

        if(getContainer() != null) {

            // Any running container animation is finished before the new one is configured.
            finishAnimation(true);

            final Rect rect = getContainer().getRelativeCurrentPageBoundsInSpread();

            applyMaskTarget(rect);

            // the motion named "730" is always shown at maximum zoom
            if((getCurrentLocation() != null) && getCurrentLocation().getName().equals("730")) {
                currentZoom = maxZoom;
            }

            targetZoom = computeZoom(rect, currentZoom);

            getContainer().getAnimationsManager().setAnimationListener(new AnimationMultiple.AnimationMultipleListener() {

                public void onAnimationMultipleStarted(Object object) {
                }

                public void onAnimationMultipleStopped(Object result) {
                    if(result instanceof LayoutContainerAnimManager) {
                        ((LayoutContainerAnimManager)result).setAnimationListener(null);
                    }
                    SmartComicsNavigator.super.setListener(false, listener);
                    setInverted(false);

                    if(listener != null) {
                        listener.onReset();
                    }
                }

                public void onAnimationMultipleEnded(Object result) {
                    if(result instanceof LayoutContainerAnimManager) {
                        ((LayoutContainerAnimManager)result).setAnimationListener(null);
                    }
                    SmartComicsNavigator.super.setListener(false, listener);
                    setInverted(false);

                    if(listener != null) {
                        listener.onReset();
                    }
                }

                public void onAnimationMultipleChanged(Object object, float[] values) { }
            });

            getContainer().getAnimationsManager().animateToRectDefault(rect, targetZoom);
        }
    }


    /**
     * Sets the mask to the current page's bounds within the spread, then invalidates so the change
     * is drawn.
     */
    private void resetMask() {
        if(getContainer() != null) {
            applyMaskTarget(getContainer().getRelativeCurrentPageBoundsInSpread());
            getContainer().invalidate();
        }
    }

    private void applyMaskTarget(Rect r) {
        if(getContainer() != null) {
            getContainer().setMaskTarget(r);
        }
    }

    /**
     * Clears every page, shot and availability field. currentZoom, lastZoomRect and the current
     * zone are kept, so navigation can restart from the same zone.
     */
    private void clearState2() {
        nextAvailable = false;
        previousAvailable = false;
        transitioning = false;

        currentPage = null;
        setReadingZones(null);
        nextPage = null;
        previousPage = null;
        startKey = null;
        walkKey = null;
        nextKey = null;
        previousKey = null;
        mergedRect = null;
        zoomRect = null;
    }

    /**
     * Autoplay and sound are switched together. This file passes only false, while a cross-motion
     * transition runs without a reader view.
     */
    private void setPagerFlags(boolean scroll) {
        if(getNavigationManager2() != null) {
            getNavigationManager2().setAutoPlay(scroll);
            getNavigationManager2().setSoundEnabled(scroll);

        }
    }

    @Override
    public boolean isAnimating() {
        // Reports whether a forward step exists. That is true with a pending shot key that has a
        // rectangle in the current zone. With shot-level stepping flagged, it needs a following
        // zone or motion. Otherwise it needs nextPage or a next motion.
        return (isNextAvailable() && (nextKey != null) && (getCurrentPage2().getShotRect(nextKey) != null)) || (isNextAvailable() ? ((getCurrentLocation().getNextZone(getCurrentPage2()) != null) || (getCurrentLocation().getNextMotion() != null)) : (nextPage != null) || ((getCurrentLocation() != null) && (getCurrentLocation().getNextMotion() != null)));
    }

    @Override
    public void startReading() {
        // Does nothing unless the location has zones. Otherwise it clears state, positions at the
        // first zone with the second as nextPage, builds the first forward group and moves to it.
        if((getCurrentLocation() != null) && (getCurrentLocation().getFirstZone() != null)) {
            clearState2();

            resetMask();

            setCurrentZone(getCurrentLocation().getFirstZone());
            previousPage = null;
            nextPage = getCurrentLocation().getNextZone(getCurrentPage2());

            navigate(true);

            applyZoom();
        }
    }

    /**
     * Takes the zoom-window path only when a startKey is pending and shot stepping is flagged for
     * the requested direction. Otherwise it builds a page group around the current zone.
     */
    public void navigate(boolean next) {
        double currZoom = currentZoom;

        if(((startKey != null) && ((next && isNextAvailable()) || (!next && isPreviousAvailable())))) {
            buildZoomSequence(next, currZoom);
        } else {
            buildPageGroup(next, currZoom);
        }
    }


    /**
     * After the base jump, inverts the view and drops all page and shot state, so the next step is
     * rebuilt from the new position.
     */
    @Override
    public void navigateTo(LayoutContainer cont, Constants.Point2 pt, int pageIndexInSpread) {
        super.navigateTo(cont, pt, pageIndexInSpread);

        setInverted(true);

        clearState2();

        resetMask();
    }

    /**
     * Non-null zones and rectangles are replaced by the results of their clone(). Key strings are
     * assigned directly, and the availability flags are copied from this navigator.
     */
    @Override
    public INavigator clone() {
        SmartComicsNavigator navigator = (SmartComicsNavigator) super.clone();

        if(navigator != null) {

            if(nextPage != null) {
                navigator.nextPage = (ReadingZone) nextPage.clone();
            }
            if(previousPage != null) {
                navigator.previousPage = (ReadingZone) previousPage.clone();
            }
            if(currentPage != null) {
                navigator.currentPage = (ReadingZone) currentPage.clone();
            }

            if(startKey != null) {
                navigator.startKey = startKey;
            }
            if(walkKey != null) {
                navigator.walkKey = walkKey;
            }
            if(nextKey != null) {
                navigator.nextKey = nextKey;
            }
            if(previousKey != null) {
                navigator.previousKey = previousKey;
            }

            if(mergedRect != null) {
                navigator.mergedRect = (Rect) mergedRect.clone();
            }
            if(zoomRect != null) {
                navigator.zoomRect = (Rect) zoomRect.clone();
            }

            navigator.nextAvailable = isNextAvailable();
            navigator.previousAvailable = isPreviousAvailable();

        }

        return navigator;
    }

    /**
     * Overridden to do nothing, so rectangles are used exactly as computed.
     */
    @Override
    protected void offsetRect(Rect rect) {
        // no offset
    }

    /**
     * Unregisters from the pager, so it handles a single selection per registration. It rebinds to
     * the new layout container, refreshes maxZoom from it and re-applies the current view.
     */
    @Override
    public void onPageSelected(Pager pager, int pageIndex, ITouchEventWell caller) {
        pager.removeScrollListener(this);

        setInverted(true);

        prepare(pager.getCurrentLayoutPager().getLayoutContainer());

        resetMask();

        transitioning = false;

        // update max zoom
        maxZoom = (float) getContainer().getZoomMax();

        applyZoom();
    }

    /**
     * Priority: the zoom window when a shot step is pending, then the page group's mergedRect,
     * then the current zone's bounds. With a pending backward shot step, the mask covers the whole
     * current zone rather than only the window.
     */
    public void applyZoom() {
        if((isPreviousAvailable() || isNextAvailable()) && (zoomRect != null)) {

            lastZoomRect = zoomRect;

            if(isPreviousAvailable()) {
                applyMaskTarget(new Rect(getCurrentPage2().getBounds()));
            }
            moveToRectLimited(zoomRect, currentZoom);

        } else if(mergedRect != null) {

            lastZoomRect = mergedRect;

            applyMaskTarget(new Rect(mergedRect));
            moveToRectLimited(mergedRect, currentZoom);

        } else if(getCurrentPage2() != null) {

            lastZoomRect = getCurrentPage2().getBounds();

            applyMaskTarget(new Rect(lastZoomRect));
            moveToRectLimited(lastZoomRect, currentZoom);
        }
    }

    /**
     * Judged against the current zone's bounds, which is why buildZoomSequence works only inside
     * getCurrentPage2().
     */
    private boolean isInsideZoom(Rect rect) {
        return isZoomedEnough(getCurrentPage2(), rect);
    }

    public boolean isPreviousAvailable() {
        return previousAvailable;
    }

    public boolean isNextAvailable() {
        return nextAvailable;
    }

    /**
     * Jumps to the hit target, selects its motion and the zone at its element index, then takes
     * one step. nextPage and previousPage both point at that zone, so the step enters it rather
     * than a neighbour. A null direction, or NONE with a zone, clears the flags and calls next().
     * FORWARD calls next(). Everything else, including NONE without a zone, calls previous().
     */
    public void startFromExtras(PageHitTarget target, Direction direction) {
        if((target != null) && (target.getPage() != null)) {
            navigateTo(target.getContainer(), target.getPoint(), target.getPageIndex());
            setReadingMotion(target.getPage());
            setCurrentZone(target.getPage().getZones().get(target.getElementIndex()));

            nextPage = getCurrentPage2();
            previousPage = getCurrentPage2();

            // next can come from next page OR current page (if we move inside current page)
            if((direction == null) || ((direction == Direction.NONE) && (getCurrentPage2() != null))) {
                nextAvailable = false;
                previousAvailable = false;
                next(); // current page
            } else if(direction == Direction.FORWARD) {
                next();
            } else {
                previous();
            }

            if(!paused) {
                getReaderView().showMessage(StringRes.READING_STARTED);
            }
        }
    }

    /**
     * Finishes any running animation, masks the current page in the spread and animates to it with
     * the shared animListener, whose flag was set by the caller. Navigation listeners are notified
     * only when the flag is non-null, so not at end of reading.
     */
    public void startAnimation() {

        if(getContainer() != null) {

            finishAnimation(true);

            final Rect rect = getContainer().getRelativeCurrentPageBoundsInSpread();

            applyMaskTarget(rect);

            // the motion named "730" is always shown at maximum zoom
            if((getCurrentLocation() != null) && getCurrentLocation().getName().equals("730")) {
                currentZoom = maxZoom;
            }

            targetZoom = computeZoom(rect, currentZoom);

            getContainer().getAnimationsManager().setAnimationListener(animListener);

            getContainer().getAnimationsManager().animateToRectDefault(rect, targetZoom);

            if(animListener.finishFlag != null) {
                notifyNavigation();
            }

            if(EngineConfig.debugOverlay) {
                if(getContainer() != null) {
                    getContainer().setDebugReadingMotion(rect);
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return transitioning;
    }

    /**
     * With reset, state is cleared and the view animates back to the spread. The base setListener
     * then runs from the animation callback. Without reset, the base call runs immediately. Either
     * way the stopped message is shown unless paused.
     */
    @Override
    public void setListener(boolean reset, LayoutResetListener listener) {

        if(reset) {
            clearState2();

            animateToSpreadThenExit(listener);

            if(!paused) {
                getReaderView().showMessage(StringRes.READING_STOPPED);
            }
        } else {
            super.setListener(reset, listener);
            clearState2();

            resetMask();

            if(!paused) {
                getReaderView().showMessage(StringRes.READING_STOPPED);
            }
        }
    }

    /**
     * Lowers currentZoom by zoomStep only if the result stays above minZoom and the reader isn't
     * animating. For example, 2.0 with step 0.5 and minimum 1.0 gives 1.5, while 1.5 stays
     * unchanged because 1.0 is not above the minimum. It then rebuilds forward from the current
     * zone.
     */
    @Override
    public void stop() {
        if((getReaderView() == null) || !getReaderView().isAnimating()) {
            double currentZoom = this.currentZoom;

            if(currentZoom-zoomStep > minZoom) {

                this.currentZoom = currentZoom-zoomStep;

                if(isPreviousAvailable() || isNextAvailable()) {
                    // When shot stepping is flagged but the last view was not the zoom window, the
                    // flags are dropped so navigate builds a page group at the new zoom.
                    if(lastZoomRect != zoomRect) {

                        nextAvailable = false;
                        previousAvailable = false;
                    }
                }
                navigate(true);

                applyZoom();
            } // end of zoom out !
        }
    }

    /**
     * Mirror of stop(): raises currentZoom by zoomStep only while the result stays below maxZoom,
     * then rebuilds the same way.
     */
    @Override
    public void restart() {
        if((getReaderView() == null) || !getReaderView().isAnimating()) {
            double currentZoom = this.currentZoom;

            if(currentZoom+zoomStep < maxZoom) {

                this.currentZoom = currentZoom+zoomStep;

                if(isPreviousAvailable() || isNextAvailable()) {
                    if(lastZoomRect != zoomRect) {

                        nextAvailable = false;
                        previousAvailable = false;
                    }
                }
                navigate(true);

                applyZoom();
            } // end of zoom in !
        }
    }

    /**
     * Each reset gets a fresh listener whose finishFlag starts as true.
     */
    @Override
    public void reset2() {
        super.reset2();

        animListener = new NavigationAnimListener(this);
    }

    /**
     * Takes the next shot window when one is pending. Otherwise it moves to nextPage. Past the
     * last page, it enters the next motion when that motion has zones and the container shows
     * spread index 0. Failing that, it finishes the reading. Animated paths return early, and the
     * listener resumes navigation once the animation ends.
     */
    @Override
    public void next() {

        transitioning = false;

        boolean bok = true;

        if(isNextAvailable() && (nextKey != null)) {
            startKey = nextKey;
        } else {
            nextAvailable = false;
            nextKey = null;

            startKey = null;
            zoomRect = null;
            walkKey = null;

            setReadingZones(null); // no page fully displayed so far...

            currentPage = nextPage;
            if(currentPage == null) {

                ReadingMotion nextReadingMotion = null;

                if(getCurrentLocation() != null) {
                    nextReadingMotion = getCurrentLocation().getNextMotion();
                }

                if((nextReadingMotion != null) && nextReadingMotion.hasZones() && (getContainer() != null) && (getContainer().getCurrentPageIndexInSpread() == 0)) {

                    // The current motion is saved as the backup before the switch replaces it.
                    setBackupMotion(getCurrentLocation());

                    setReadingMotion(nextReadingMotion);

                    setCurrentZone(getCurrentLocation().getFirstZone());

                    currentPage = getCurrentPage2();

                    if(getReaderView() != null && getCurrentLocation() != null) {
                        transitioning = true;

                        animListener.setFinishFlag(true);
                        startAnimation();
                        return;
                    } else {

                        // Without a reader view no animation runs, so the transition flag depends
                        // only on whether the motions differ.
                        transitioning = isDifferentMotion(getCurrentLocation(), nextReadingMotion);

                        if(transitioning) {
                            // disable paging while the transition runs
                            setPagerFlags(false);
                        }
                    }
                } else { // end of reading !

                    if ( getContainer() == null) {
                        // With no container, the unit rectangle is shown and navigate is skipped.
                        // applyZoom below still runs.
                        mergedRect = new Rect(0.0,0.0,1.0,1.0);

                        bok = false;

                    } else {

                        animListener.setFinishFlag(null);
                        startAnimation();
                        getReaderView().refreshDisplay();

                        return;
                    }
                }
            } else {
                setCurrentZone(currentPage);
            }
        }

        // Runs only when a step was set up. The end-of-reading branch without a container skips
        // it.
        if(bok) {
            navigate(true);
        }

        applyZoom();
    }

    /**
     * Always clears navigation state. The mask and base state are reset only at the end of
     * reading, and the stopped message is shown unless paused.
     */
    @Override
    public void pause() {
        clearState2();

        if(isAtEnd()) {
            resetMask();

            clearState();
        }

        setAnimating(false);

        if(!paused) {
            getReaderView().showMessage(StringRes.READING_STOPPED);
        }
    }

    /**
     * Unlike next(), always moves currentPage to previousPage, which buildZoomSequence leaves on
     * the current zone during shot stepping. A page-level move within the motion marks
     * transitioning. Before the first page it enters the previous motion at its last zone and
     * animates with flag false, so navigation continues backward. With no previous motion it
     * finishes the reading.
     */
    public void previous() {

        transitioning = false;

        if(!isPreviousAvailable() || (previousKey == null)) {
            previousAvailable = false;
            previousKey = null;

            startKey = null;
            zoomRect = null;
            walkKey = null;

            setReadingZones(null); // no page fully displayed so far...
        }

        currentPage = previousPage;
        boolean bok = true;
        if(currentPage != null) {
            setCurrentZone(currentPage);

            if(!isPreviousAvailable()) {
                transitioning = true;

            } else {
                startKey = previousKey;
            }
        } else {

            ReadingMotion previousReadingMotion = null;

            if(getCurrentLocation() != null) {
                previousReadingMotion = getCurrentLocation().getPreviousMotion();
            }

            if((previousReadingMotion != null) && previousReadingMotion.hasZones()) {

                setBackupMotion(getCurrentLocation());

                setReadingMotion(previousReadingMotion);

                setCurrentZone(getCurrentLocation().getLastZone());

                currentPage = getCurrentPage2();

                // A pending backward shot key is carried into the previous motion as the window
                // start.
                if(isPreviousAvailable()) {
                    startKey = previousKey;
                }

                if(getReaderView() != null && getCurrentLocation() != null) {
                    transitioning = true;

                    animListener.setFinishFlag(false);
                    startAnimation();
                    return;
                } else {

                    transitioning = isDifferentMotion(getCurrentLocation(), previousReadingMotion);

                    if(transitioning) {
                        // disable paging while the transition runs
                        setPagerFlags(false);
                    }
                }
            } else { // end of reading

                if ( getContainer() == null) {
                    mergedRect = new Rect(0.0,0.0,1.0,1.0);

                    bok = false;
                } else {

                    animListener.setFinishFlag(null);
                    startAnimation();

                    return;
                }
            }
        }

        if(bok) {
            navigate(false);
        }

        applyZoom();
    }

    /**
     * Reports whether a backward step exists. One case is shot stepping with a previousKey that
     * has a rectangle. Another is shot stepping while the last view was neither the page bounds
     * nor the group (a reference comparison). Others are a previousPage or a previous motion.
     */
    @Override
    public boolean isAtStart() {
        return (isPreviousAvailable() && (previousKey != null) && (getCurrentPage2().getShotRect(previousKey) != null))
                || (isPreviousAvailable() && ((lastZoomRect != getCurrentPage2().getBounds()) && (lastZoomRect != mergedRect))) || (previousPage != null) || ((getCurrentLocation() != null) && (getCurrentLocation().getPreviousMotion() != null));
    }

    /**
     * Drops page and shot state and restores the full-page mask, leaving zoom and the current zone
     * as they are.
     */
    @Override
    public void reset() {
        clearState2();

        resetMask();
    }

    /**
     * Sets the animating field and inversion, and always returns true.
     */
    @Override
    public boolean resume() {
        animating = true;
        setInverted(true);

        return true;
    }

    /**
     * Expects a PageHitTarget at params[0] and a Direction at params[1]. Any further params are
     * ignored. Otherwise it logs an error, and reading is not started, though the container is
     * still prepared.
     */
    @Override
    public void showContainer(LayoutContainer cont, Object ... params) {
        super.showContainer(cont, params);

        prepare(cont);

        if((params.length >= 2) && (params[0] instanceof PageHitTarget) && (params[1] instanceof Direction)) {     // extras
            startFromExtras((PageHitTarget)params[0], (Direction)params[1]);
        } else {
            Log.e("SmartComicsNavigator", "start : Invalid extras.");
        }
    }
}
