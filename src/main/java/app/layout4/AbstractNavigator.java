/*
 * Drives zoom-and-pan navigation of a reader view between rectangular reading zones, deciding the
 * zoom for each target rectangle and handing it to the container's animations manager. Callers
 * first wire it up with setRenderer, prepare and attach; navigateTo then sets the bottom offset
 * and creates the animator. Each move first settles any running animation, inflates a copy of the
 * target rect and computes a zoom from the container's parent bounds and original size. It then
 * starts the animation with the animator as listener and tells the navigation manager to stop its
 * own navigation. When the animation ends or stops, the animator calls finishAnimation, which
 * re-enables events and refreshes the display.
 */
package app.layout4;

import android.util.Log;

import app.reader.touch.MultiAnimationHandler;
import app.reader.touch.PageVisitListener;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutResetListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNavigator implements INavigator, Cloneable {

    public enum Direction {FORWARD, BACKWARD, NONE}

    /**
     * Applied by offsetRect: the origin moves by -0.002 and the size grows by 0.004, so a rect
     * gains 0.002 on every side.
     */
    protected static final Constants.Rect inflateOffset = new Constants.Rect(-.002, -.002, .004, .004);

    /**
     * Static and public, so every navigator instance shares these limits, and a change made
     * anywhere affects them all.
     */
    public static float maxZoom = 1.0f;
    protected static float zoomStep = .4f;
    protected static float minZoom = 1.0f;

    /**
     * Both start at 2.0; setListener puts currentZoom back to 2.0, and seekTo2 overwrites it
     * directly without animating.
     */
    protected double currentZoom = 2.0d;
    protected double targetZoom = 2.0d;
    protected boolean animating;
    protected boolean zoomedIn = false;
    protected boolean paused = false;
    /**
     * Ratio used by isCloseEnough, so values within about 5% of each other count as matching.
     */
    protected final float scaleLimit = .95f;

    private ReaderView readerView;
    private ReadingMotion readingMotion;
    private ReadingMotion backupMotion;
    protected INavigationManager navigationManager;
    private MultiAnimationHandler animator;

    /**
     * Reported by isAtEnd; clearState flips it, and reset2 sets it back to false.
     */
    private boolean inverted = false;
    private boolean skipAnimation;

    private ReadingZone currentZone;
    private List<ReadingZone> readingZones;
    private LayoutContainer container;
    private PageVisitListener navigationListener;
    private ReadingZone lastZone;
    private List<ReadingMotion> motions;

    /**
     * Builds the animator only once, and only after setRenderer has supplied a view, because it
     * needs the view's context. Both the ended and the stopped callbacks run
     * finishAnimation(false), so the display is refreshed however the animation finishes.
     */
    protected void initAnimator() {
        if (animator == null && readerView != null) {
            animator = new MultiAnimationHandler(readerView.getContext(), readerView) {
                @Override
                public void onAnimationMultipleEnded(Object object) {
                    super.onAnimationMultipleEnded(object);
                    finishAnimation(false);
                }

                @Override
                public void onAnimationMultipleStopped(Object object) {
                    super.onAnimationMultipleStopped(object);
                    finishAnimation(false);
                }
            };
        }
    }

    /**
     * Accepts in any one of three cases: the first rect's fitting zoom is above 95% of
     * currentZoom; both fitting zooms and the target are within 5% of each other; or both fitting
     * zooms lie within ±10% of the target. Example: target 2, zoom1 2.1, zoom2 1.95 passes the
     * second test, since 2.1 > 1.9, 2 > 1.995, 1.95 > 1.9 and 2 > 1.8525.
     */
    protected boolean isCloseEnough(Constants.Rect first, Constants.Rect current, double targetZoom) {

        double zoom1 = zoomForRect(current);
        double zoom2 = zoomForRect(first);
        if (zoom2 > currentZoom * scaleLimit || (zoom1 > targetZoom * scaleLimit && targetZoom > zoom1 * scaleLimit && zoom2 > targetZoom * scaleLimit && targetZoom > zoom2 * scaleLimit) ||
                (zoom1 < targetZoom * 1.1 &&
                        zoom1 > targetZoom * .9 &&
                        zoom2 < targetZoom * 1.1 &&
                        zoom2 > targetZoom * .9)) {
            // Once zoomedIn is true it stays true; this line can only set it. With currentZoom 2
            // it turns on when zoom1 is above 2.185.
            zoomedIn = zoomedIn || zoom1 > (currentZoom + 0.3) * scaleLimit;
            return true;
        }

        return false;
    }

    /**
     * Returns the largest zoom at which the rect still fits the visible area, which is the parent
     * bounds minus the bottom offset. Rect sizes are multiplied by the original size, so they are
     * taken as fractions of it. Example: parent 1000x1600, offset 100, original 800x1200, rect
     * 0.5x0.25 gives 400x300, so the zooms are 2.5 and 5, and 2.5 is returned.
     */
    protected double zoomForRect(final Constants.Rect rect) {

        if (rect != null && getContainer() != null) {
            double width = getContainer().getParentBounds().size.width;
            double height = getContainer().getParentBounds().size.height - getContainer().getBottomOffset();
            Constants.Size size = getContainer().getOriginalSize();

            double sizeToZoomWidth = (rect.size.width * size.width);
            double sizeToZoomHeight = (rect.size.height * size.height);

            // An empty rect would divide by zero, so currentZoom is kept instead.
            if (sizeToZoomWidth == 0 || sizeToZoomHeight == 0) {
                Log.i("SmartNavigator", "zoomForRect::" +
                        (sizeToZoomWidth == 0 ? "invalid width" : "invalid height")
                        + " - returning " + currentZoom);
                return this.currentZoom;
            }

            double zoomWidth = width / sizeToZoomWidth;
            double zoomHeight = height / sizeToZoomHeight;

            return zoomWidth < zoomHeight ? zoomWidth : zoomHeight;
        } else {
            Log.i("SmartNavigator", "zoomForRect::" +
                    (rect == null ? "invalid Rect" : "invalid LayoutContainer")
                    + " - returning " + currentZoom);
            return this.currentZoom;
        }
    }

    @Override
    public void navigateTo(final LayoutContainer cache, final Constants.Point2 target, int actual) {
        // The offset copied here is what zoomForRect and computeZoom subtract from the visible
        // height, so it has to be set before any zone is zoomed.
        cache.setBottomOffset(navigationManager.getBottomOffset());

        initAnimator();
    }

    protected void offsetRect(Constants.Rect rect) {
        // inflate rect
        rect.origin.x += inflateOffset.origin.x;
        rect.origin.y += inflateOffset.origin.y;

        rect.size.width += inflateOffset.size.width;
        rect.size.height += inflateOffset.size.height;
    }

    public void navigateToZone(ReadingZone zone) {
        // Settles any running animation with the skip path, which re-syncs orientation, before the
        // new target is set up.
        finishAnimation(true);

        animating = true;
        // Works on a copy so the zone's own bounds are not inflated.
        Constants.Rect rect = new Constants.Rect(zone.getBounds());
        offsetRect(rect);
        if (getCurrentLocation().getName().equals("730")) {
            currentZoom = getContainer().getZoomMax();
        }
        // Keeps currentZoom when the inflated rect fits at that zoom, and otherwise shrinks to the
        // fitting zoom.
        targetZoom = computeZoom(rect, currentZoom);
        // The listener is set before the animation starts so the animator's end callback runs
        // finishAnimation for this move.
        getContainer().getAnimationsManager().setAnimationListener(animator);
        getContainer().getAnimationsManager().animateToRectDefault(rect, targetZoom);
        // Listeners receive the inflated rect, not the zone's raw bounds.
        notifyListener(zone, rect, targetZoom);
        notifyNavigation();

        if (EngineConfig.DEBUG) {
            getContainer().setDebugReadingMotion(rect);
        }
    }

    public void moveToRectLimited(final Constants.Rect targetRect, double zoom) {
        finishAnimation(true);

        animating = true;
        Constants.Rect rect = new Constants.Rect(targetRect);
        offsetRect(rect);
        if (getCurrentLocation() != null && getCurrentLocation().getName().equals("730")) {
            currentZoom = maxZoom;
        }
        // Caps the zoom at the caller's limit. Example: a limit of 2 with a fitting zoom of 2.5
        // animates at 2.
        targetZoom = Math.min(zoom, zoomForRect(rect));
        getContainer().getAnimationsManager().setAnimationListener(animator);
        // Passes false for the animated flag, whereas moveToRect lets the caller choose.
        getContainer().getAnimationsManager().animateToRectScaled(rect, targetZoom, false);

        notifyNavigation();

        if (EngineConfig.DEBUG && getContainer() != null) {
            getContainer().setDebugReadingMotion(rect);
        }
    }

    public void moveToRect(final Constants.Rect targetRect, boolean animated) {
        finishAnimation(true);

        animating = true;
        Constants.Rect rect = new Constants.Rect(targetRect);
        offsetRect(rect);
        if (getCurrentLocation() != null && getCurrentLocation().getName().equals("730")) {
            currentZoom = maxZoom;
        }
        // Always zooms to fit the rect exactly and ignores currentZoom, unlike navigateToZone.
        targetZoom = zoomForRect(rect);
        getContainer().getAnimationsManager().setAnimationListener(animator);

        getContainer().getAnimationsManager().animateToRectScaled(rect, targetZoom, animated);

        notifyNavigation();

        if (EngineConfig.DEBUG && getContainer() != null) {
            getContainer().setDebugReadingMotion(rect);
        }
    }

    /**
     * Returns false whenever either motion or either page id is null, so only two known, unequal
     * page ids count as different.
     */
    public boolean isDifferentMotion(ReadingMotion from, ReadingMotion to) {
        return (to != null &&
                from != null &&
                from.getPageId() != null &&
                to.getPageId() != null &&
                !from.getPageId().equals(to.getPageId()));
    }

    /**
     * The fitting zoom is used only when defaultZoom would overflow the visible area. Example:
     * with the sizes given for zoomForRect, a 0.5x0.25 rect at zoom 2 needs 800x600 and fits, so 2
     * is kept; at zoom 3 it needs 1200 wide, which exceeds 1000, so 2.5 is returned.
     */
    protected double computeZoom(Constants.Rect rect, double defaultZoom) {
        if (getContainer() != null) {
            double width = getContainer().getParentBounds().size.width;
            double height = getContainer().getParentBounds().size.height - getContainer().getBottomOffset();
            Constants.Size size = getContainer().getOriginalSize();

            double zoomWidth = (rect.size.width * size.width) * defaultZoom;
            double zoomHeight = (rect.size.height * size.height) * defaultZoom;

            return zoomWidth > width || zoomHeight > height ? zoomForRect(rect) : defaultZoom;

        } else {
            return this.currentZoom;
        }
    }

    @Override
    public void setListener(final boolean hideEvents, LayoutResetListener listener) {
        // The animator is dropped before finishAnimation runs, so that call finds no animator and
        // does nothing. The next navigateTo creates a fresh one.
        currentZoom = 2.0d;
        prepare(null);
        setCurrentZone(null);
        setReadingMotion(null);
        animator = null;
        setAnimating(false);
        finishAnimation(false);
    }

    /*
     *  ==================================================================================================
     *      Copy Feature
     *  ==================================================================================================
     */

    @Override
    public Object clone() {

        // super.clone copies fields by reference. The motions and zones are cloned below, while
        // the animator and the readingZones list stay shared with the original.
        AbstractNavigator clone = null;
        try {
            clone = (AbstractNavigator) super.clone();

            if (readingMotion != null) {
                clone.setReadingMotion((ReadingMotion) readingMotion.clone());
            }

            if (backupMotion != null) {
                clone.setBackupMotion((ReadingMotion) backupMotion.clone());
            }

            if (lastZone != null) {
                clone.setLastZone((ReadingZone) lastZone.clone());
            }

            if (currentZone != null) {
                clone.setCurrentZone((ReadingZone) currentZone.clone());
            }

            if (motions != null) {
                // Only the list is new; the ReadingMotion objects in it are the same ones the
                // original holds.
                clone.setMotions(new ArrayList<>(motions));
            }
            // detach the copy from container, renderer and navigation manager
            clone.prepare(null);
            clone.setRenderer(null);
            clone.attach(null);

        } catch (CloneNotSupportedException e) {
            // On failure the error is printed and null is returned.
            e.printStackTrace(System.err);
        }

        return clone;
    }

    /**
     * Unlike setListener, this leaves readingMotion and currentZoom alone and uses empty
     * ReadingZone objects rather than null for the zones.
     */
    public void reset2() {
        finishAnimation(false);
        setAnimating(false);
        prepare(null);
        setLastZone(new ReadingZone());
        setCurrentZone(new ReadingZone());
        setBackupMotion(null);
        setInverted(false);
        motions = new ArrayList<>();
    }

    /**
     * Merges the two rects and accepts the merge when its zoom passes isCloseEnough. On success it
     * overwrites the caller's rect and the zone's bounds with the union.
     */
    protected boolean trySnapRect(Constants.Rect rect, Constants.Rect rectCurrent, double zoom, ReadingZone zone) {

        // union Rect of both target Rects
        Constants.Rect r = new Constants.Rect(rect).union(rectCurrent);

        if (isCloseEnough(r, rectCurrent, zoom)) {
            rect.set(r);
            zone.setBounds(rect);
            return true;
        }
        return false;
    }

    protected boolean isAnimating2() {
        return animating;
    }

    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    protected boolean isSkipAnimation() {
        return skipAnimation;
    }

    protected void setAnimatingSkip(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    protected void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Does nothing until initAnimator has run. It does not clear the animating flag; setListener
     * and reset2 do that. The skip path only re-syncs orientation, while the normal path also
     * re-enables events and redraws.
     */
    protected void finishAnimation(boolean skipAnimation) {
        if (animator != null) {
            setAnimatingSkip(skipAnimation);

            if (getReaderView() != null) {
                if (this.skipAnimation) {
                    getReaderView().syncOrientation();
                } else {
                    EventWellLayout.getInstance(getReaderView().getContext()).enableEvents();
                    getReaderView().refreshDisplay();
                }
            }
        }
    }

    /*
     *  ==================================================================================================
     *      Navigator Services
     *  ==================================================================================================
  */

    public void notifyNavigation() {
        // Every move method calls this so the manager's own navigation stops when this navigator
        // takes over.
        if (navigationManager != null) {
            navigationManager.stopNavigation();
        }
    }

    public void notifyListener(final ReadingZone zone, Constants.Rect rect, double zoom) {
        if (navigationListener != null) {
            navigationListener.onPageVisit(zone, rect, zoom);
        }
    }

    @Override
    public void loadContent(String label, List<ReadingMotion> motions) {

        ReadingMotion motion = null;
        ReadingZone zone = null;

        // The break leaves only the inner loop, so when several motions hold a zone with this
        // scene id, the last such motion and its first matching zone are kept.
        for (ReadingMotion m : motions) {
            for (ReadingZone r : m.getZones()) {
                if (r.getSceneId() != null && r.getSceneId().equals(label)) {
                    motion = m;
                    zone = r;
                    break;
                }
            }
        }

        // Runs even with no match, which clears the current motion to null.
        setReadingMotion(motion);

        if (zone != null) {
            if (getReaderView() != null) {
                getReaderView().syncOrientation();
            }
            navigateToZone(zone);
        }
    }

    @Override
    public String toString() {
        // Zones are listed from 1, each with its hash and bounds.
        String state = "Navigator(" + hashCode() + ") : ";

        if (getCurrentLocation() != null) {
            state += "Reading Motion => \n";
            int i = 1;
            for (ReadingZone zone : getCurrentLocation().getZones()) {
                state += "Reading Zone(" + zone.hashCode() + ") " + i++ + " : " + zone.getBounds().toString() + "\n";
            }
        } else {
            state += "Reading Motion is NULL.";
        }

        return state;
    }

    public void setMotions(List<ReadingMotion> motions) {
        this.motions = motions;
    }

    @Override
    public List<ReadingZone> getVisiblePages() {
        return readingZones;
    }

    @Override
    public ReadingMotion getCurrentLocation() {
        return readingMotion;
    }

    protected ReadingMotion getCurrentMotion() {
        return readingMotion;
    }


    @Override
    public void clearState() {
        // Each call flips inverted and so reverses what isAtEnd reports.
        inverted = !isAtEnd();
    }

    public void setReadingMotion(ReadingMotion readingMotion) {
        this.readingMotion = readingMotion;
    }

    public void resetNavigator(final boolean hideEvents) {
        setListener(hideEvents, null);
    }

    @Override
    public void attach(INavigationManager manager) {
        navigationManager = manager;
    }

    @Override
    public boolean hasNext() {
        return isSkipAnimation();
    }

    @Override
    public void setViewport(Constants.Rect rect) {
        // Always animates, because it goes through moveToRect with animated set to true.
        animateToRect(rect);
    }

    public void animateToRect(Constants.Rect rect) {
        moveToRect(rect, true);
    }

    public Constants.Rect getZoneRect(String id) {
        // Looks the id up in the current zone, which setListener leaves null.
        return getCurrentPage2().getAbsoluteShotRect(id);
    }

    /**
     * True only while animating, zoomed in, and with the current zoom more than zoomStep below
     * maxZoom. With the defaults (1.0 and 0.4), that means below 0.6.
     */
    @Override
    public boolean hasPendingChanges() {
        return isRunning() && currentZoom + zoomStep < maxZoom && zoomedIn;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    /**
     * True only while animating with the current zoom more than zoomStep above minZoom. With
     * the defaults (1.0 and 0.4), that means above 1.4. The paused field is not consulted.
     */
    @Override
    public boolean isPaused() {
        // Example: while animating, a currentZoom of 1.5 gives 1.1 > 1.0, so the result is true.
        return isRunning() && currentZoom - zoomStep > minZoom;
    }

    @Override
    public boolean isRunning() {
        return isAnimating2();
    }

    @Override
    public boolean isAtEnd() {
        return inverted;
    }

    @Override
    public void seekTo2(double value) {
        this.currentZoom = value;
    }

    @Override
    public void setRenderer(ReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void showContainer(LayoutContainer container, Object... params) {

    }

    @Override
    public void prepare(LayoutContainer container) {
        // Passing null detaches the container. clone, reset2 and setListener do this, after which
        // the zoom helpers fall back to currentZoom.
        this.container = container;
    }

    public void setCurrentZone(ReadingZone currentZone) {
        this.currentZone = currentZone;
    }

    public void setReadingZones(List<ReadingZone> readingZones) {
        this.readingZones = readingZones;
    }

    public void setNavigationListener(PageVisitListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setBackupMotion(ReadingMotion backupMotion) {
        this.backupMotion = backupMotion;
    }

    public void setLastZone(ReadingZone lastZone) {
        this.lastZone = lastZone;
    }

    public LayoutContainer getContainer() {
        return container;
    }

    public ReadingMotion getBackupMotion() {
        return backupMotion;
    }

    public ReadingZone getLastZone() {
        return lastZone;
    }

    @Override
    public ReadingZone getCurrentPage2() {
        return currentZone;
    }

    public INavigationManager getNavigationManager2() {
        return navigationManager;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public List<ReadingMotion> getMotions() {
        return motions;
    }
}
