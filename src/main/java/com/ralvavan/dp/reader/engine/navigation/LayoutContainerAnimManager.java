/*
 * Animates a LayoutContainer's origin, scale and bottom offset through seven AnimationMultiple
 * instances, and writes each frame's values into the container's bounds or scale setters. Each
 * entry point (fling, page turn, zoom to a point or rect, bounds correction) computes a target,
 * stops the running animation of that kind, and then starts it. Six animations report to the inner
 * animationListener. zoomAnim reports to this manager, which forwards to that listener. The state
 * they share is the container, one replaceable external listener that hears start, change, end and
 * stop, and the suppressPageSync flag set by zoom calls. When any animation ends or is stopped,
 * the container is refreshed and the attach and page-index listeners are notified.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;

public class LayoutContainerAnimManager implements AnimationMultiple.AnimationMultipleListener {
    /**
     * Equals ln 0.75 / ln 0.9, about 2.73. In fling, d/(d-1) (about 1.58) is the exponent for
     * distance and 1/(d-1) (about 0.58) is the exponent for duration.
     */
    private static float decayExponent = (float) (Math.log(0.75d) / Math.log(0.9d));
    /**
     * A fling whose speed times flingFactor equals this value travels exactly this many pixels in
     * 1000 ms.
     */
    private static float flingReference = 800.0f;
    private static float flingFactor = 0.4f;
    private LayoutContainer container;
    private AnimationMultiple.AnimationMultipleListener externalListener;
    /**
     * Set by animateTo and animateToFast. While it is true, scroll, vertical and horizontal frames
     * move the origin without calling onBoundsChanged. finishAnimation clears it for every
     * animation except horizontalAnim and scrollAnim.
     */
    private boolean suppressPageSync;
    /**
     * Each two-channel animation carries the (x, y) origin, except bottomOffsetAnim, which carries
     * the offset on both channels; zoomAnim carries x, y and scale.
     */
    private AnimationMultiple scrollAnim;
    private AnimationMultiple horizontalAnim;
    private AnimationMultiple verticalAnim;
    private AnimationMultiple scaleAnim;
    private AnimationMultiple scaleAroundAnim;
    private AnimationMultiple bottomOffsetAnim;
    private AnimationMultiple zoomAnim;
    /**
     * Reused by every zoom start. Both zoom entry points stop a running zoom before they overwrite
     * these arrays.
     */
    private float[] startValues;
    private float[] endValues;
    private float[] scratchValues;
    /**
     * Installed by animateIntoBounds as the external listener. It only re-enables touch events in
     * EventWellLayout, when any animation reports ending or stopping while it is installed.
     */
    AnimationMultiple.AnimationMultipleListener eventsListener = new AnimationMultiple.AnimationMultipleListener() {
        @Override
        public void onAnimationMultipleStarted(Object obj) {
        }

        @Override
        public void onAnimationMultipleEnded(Object obj) {
            EventWellLayout.getInstance(LayoutContainerAnimManager.this.container.getContext()).enableEvents();
        }

        @Override
        public void onAnimationMultipleChanged(Object obj, float[] fArr) {
        }

        @Override
        public void onAnimationMultipleStopped(Object obj) {
            EventWellLayout.getInstance(LayoutContainerAnimManager.this.container.getContext()).enableEvents();
        }
    };
    /**
     * Shared listener for every animation except zoomAnim, and also called by this manager's zoom
     * callbacks. The obj argument is compared by identity to find which animation fired.
     */
    private AnimationMultiple.AnimationMultipleListener animationListener = new AnimationMultiple.AnimationMultipleListener() {
        // Shared by end and stop. It tells the container the animation is over and refreshes it.
        // For anything other than a page turn or a fling, it also resets the drawing layer and
        // clears suppressPageSync, and this is how a zoom's flag gets cleared. The gesture is left
        // as Fling in every case.
        private void finishAnimation(Object obj) {
            LayoutContainerAnimManager.this.container.onAnimationEnd();
            LayoutContainerAnimManager.this.container.refreshAfterAnimation();
            if (obj != LayoutContainerAnimManager.this.horizontalAnim && obj != LayoutContainerAnimManager.this.scrollAnim) {
                LayoutContainerAnimManager.this.container.resetDrawingLayer();
                LayoutContainerAnimManager.this.suppressPageSync = false;
            }
            LayoutContainerAnimManager.this.container.setCurrentGesture(ITouchEventWell.GestureType.Fling);
        }

        @Override
        public void onAnimationMultipleStarted(Object obj) {
            LayoutContainerAnimManager.this.container.onAnimationStart();
            LayoutContainerAnimManager.this.dispatchStarted(LayoutContainerAnimManager.this);
        }

        @Override
        public void onAnimationMultipleEnded(Object obj) {
            finishAnimation(obj);
            // The external listener hears the manager as the source, not the individual animation.
            LayoutContainerAnimManager.this.dispatchEnded(LayoutContainerAnimManager.this);
            LayoutContainerAnimManager.this.notifyContainerListeners(obj);
        }

        @Override
        public void onAnimationMultipleChanged(Object obj, float[] fArr) {
            // The origin-moving animations pass fArr as (x, y). Nothing is written when the frame
            // equals the current origin.
            if (obj == LayoutContainerAnimManager.this.scrollAnim || obj == LayoutContainerAnimManager.this.verticalAnim || obj == LayoutContainerAnimManager.this.horizontalAnim) {
                if (LayoutContainerAnimManager.this.container.getBounds().origin.x != fArr[0] || LayoutContainerAnimManager.this.container.getBounds().origin.y != fArr[1]) {
                    // The old origin, compared after onBoundsChanged. Only that call can put the
                    // origin back, so while suppressPageSync is set this check never stops the
                    // animation.
                    double d = LayoutContainerAnimManager.this.container.getBounds().origin.x;
                    double d2 = LayoutContainerAnimManager.this.container.getBounds().origin.y;
                    LayoutContainerAnimManager.this.container.getBounds().origin.x = fArr[0];
                    LayoutContainerAnimManager.this.container.getBounds().origin.y = fArr[1];
                    if (!LayoutContainerAnimManager.this.suppressPageSync) {
                        LayoutContainerAnimManager.this.container.onBoundsChanged();
                    }
                    // the container refused to move, so the animation cannot progress
                    if (d == LayoutContainerAnimManager.this.container.getBounds().origin.x && d2 == LayoutContainerAnimManager.this.container.getBounds().origin.y) {
                        ((AnimationMultiple) obj).stopAnimation();
                    }
                }
            } else if (obj == LayoutContainerAnimManager.this.scaleAnim) {
                // scaleAnim: fArr[0] is the scale.
                LayoutContainerAnimManager.this.container.setScale(fArr[0]);
            } else if (obj == LayoutContainerAnimManager.this.scaleAroundAnim) {
                // scaleAroundAnim: the three channels are passed in order to setScaleAround.
                LayoutContainerAnimManager.this.container.setScaleAround(fArr[0], fArr[1], fArr[2]);
            } else if (obj == LayoutContainerAnimManager.this.bottomOffsetAnim) {
                // bottomOffsetAnim: only the first channel is used, truncated to int.
                LayoutContainerAnimManager.this.container.setBottomOffset((int) fArr[0]);
            }
            // Forwarded for every animation this listener hears, including any not matched above.
            LayoutContainerAnimManager.this.dispatchChanged(LayoutContainerAnimManager.this, fArr);
        }

        @Override
        public void onAnimationMultipleStopped(Object obj) {
            // A stopped animation gets the same container cleanup and listener notification as a
            // finished one. Only the external callback differs.
            finishAnimation(obj);
            LayoutContainerAnimManager.this.dispatchStopped(LayoutContainerAnimManager.this);
            LayoutContainerAnimManager.this.notifyContainerListeners(obj);
        }
    };

    public LayoutContainerAnimManager(LayoutContainer layoutContainer) {
        this.container = layoutContainer;
        this.externalListener = null;
        this.suppressPageSync = false;
        this.scrollAnim = new AnimationMultiple();
        // Flings ease quadratically; every other animation here uses cubic ease-out.
        this.scrollAnim.setAnimationEasing(Easing.QUADRATIC_OUT);
        this.scrollAnim.addAnimationMultipleListener(this.animationListener);
        this.horizontalAnim = new AnimationMultiple();
        this.horizontalAnim.setAnimationEasing(Easing.CUBIC_OUT);
        this.horizontalAnim.addAnimationMultipleListener(this.animationListener);
        this.verticalAnim = new AnimationMultiple();
        this.verticalAnim.setAnimationEasing(Easing.CUBIC_OUT);
        this.verticalAnim.addAnimationMultipleListener(this.animationListener);
        this.scaleAnim = new AnimationMultiple();
        this.scaleAnim.setAnimationEasing(Easing.CUBIC_OUT);
        this.scaleAnim.addAnimationMultipleListener(this.animationListener);
        this.scaleAroundAnim = new AnimationMultiple();
        this.scaleAroundAnim.setAnimationEasing(Easing.CUBIC_OUT);
        this.scaleAroundAnim.addAnimationMultipleListener(this.animationListener);
        this.bottomOffsetAnim = new AnimationMultiple();
        this.bottomOffsetAnim.setAnimationEasing(Easing.CUBIC_OUT);
        this.bottomOffsetAnim.addAnimationMultipleListener(this.animationListener);
        this.zoomAnim = new AnimationMultiple();
        // zoomAnim reports to this manager instead of animationListener, so each of its frames
        // sets the origin and the scale together.
        this.zoomAnim.addAnimationMultipleListener(this);
        this.zoomAnim.setAnimationEasing(Easing.CUBIC_OUT);
        this.startValues = new float[3];
        this.endValues = new float[3];
        this.scratchValues = new float[3];
    }

    /**
     * Only one external listener is held. Each call replaces the previous one, and null turns
     * dispatch off.
     */
    public synchronized void setAnimationListener(AnimationMultiple.AnimationMultipleListener animationMultipleListener) {
        this.externalListener = animationMultipleListener;
    }

    /**
     * f2 and f3 are velocity components. The result is a scrollAnim from the current origin toward
     * a target derived from the speed.
     */
    public void fling(float f2, float f3) {
        stopScroll();
        float sqrt = (float) Math.sqrt((f2 * f2) + (f3 * f3));
        // duration and distance follow an exponential decay of the fling velocity
        double log = Math.log((flingFactor * sqrt) / flingReference);
        // Duration in ms is 1000 * (0.4v/800)^(1/(d-1)). At v = 2000 the base is 1, giving 1000 ms
        // and 800 px. At v = 4000 the log is 0.693, giving about 1492 ms and 2388 px. At v = 0 the
        // log is negative infinity, so both duration and distance come out as 0.
        int exp = (int) (Math.exp(log / (decayExponent - 1.0d)) * 1000.0d);
        // Unit direction. At zero speed a placeholder of 1 is used; it has no effect because the
        // distance is then 0.
        float f4 = sqrt == 0.0f ? 1.0f : f2 / sqrt;
        float f5 = sqrt == 0.0f ? 1.0f : f3 / sqrt;
        int exp2 = (int) (flingReference * Math.exp((decayExponent / (decayExponent - 1.0d)) * log));
        int i = exp;
        Constants.Rect bounds = this.container.getBounds();
        // The unclamped target is the current origin plus the distance along the direction,
        // rounded on each axis.
        int round = (int) (bounds.origin.x + Math.round(exp2 * f4));
        int round2 = (int) (bounds.origin.y + Math.round(exp2 * f5));
        Page pageModel = this.container.getPageModel();
        // Page snap applies only to a non-empty Spread that is shown unzoomed with snapping
        // enabled. In every other case the fling runs to the unclamped target.
        if ((pageModel instanceof Spread) && !((Spread) pageModel).getPages().isEmpty() && !this.container.isZoomedIn() && this.container.isPageSnapEnabled()) {
            int currentPageIndexInSpread = this.container.getCurrentPageIndexInSpread();
            Spread spread = (Spread) pageModel;
            Page page = spread.getPages().get(currentPageIndexInSpread);
            double fitScale = this.container.getScreenFitScale();
            // The current page's width, and below it the total width of the earlier pages, both in
            // screen pixels at the current scale.
            double screenFitScale = page.getSize().width * fitScale * this.container.getScale();
            double screenFitScale2 = spread.totalWidthBeforeIndex(currentPageIndexInSpread) * (fitScale * this.container.getScale());
            Constants.Rect parentBounds = this.container.getParentBounds();
            // keep the fling inside the current page of the spread
            int min = Math.max(Math.min(round, (int) -screenFitScale2), (int) -Math.round(screenFitScale2 + screenFitScale - parentBounds.size.width - 1.0d));
            // Shorten the duration in proportion to the distance clipped off, with a floor of 200
            // ms. If the unclamped target equals the start x, the duration is left as it is.
            if (bounds.origin.x != round) {
                // Example: start -100, unclamped target -900, clamped target -500, base 1000 ms.
                // The duration becomes 1000 * 400 / 800 = 500 ms.
                i = Math.max((int) (i * Math.abs(bounds.origin.x - min) / Math.abs(bounds.origin.x - round)), 200);
            }
            round = min;
        }
        AnimationMultiple animationMultiple = this.scrollAnim;
        Constants.Point2 point2 = bounds.origin;
        // Only x is clamped; y keeps its unclamped target.
        animationMultiple.startAnimation((float) point2.x, round, (float) point2.y, round2, i);
    }

    /**
     * d and d2 are the requested origin, d3 the target scale and i the duration. The z flag goes
     * to computeTranslation, which turns the request into the origin actually used.
     */
    public void animateTo(double d, double d2, double d3, int i, boolean z) {
        this.container.onZoomAnimationStart();
        // Computed from the current scale and bounds, before the running zoom is stopped.
        Constants.Point2 computeTranslation = computeTranslation(d, d2, d3, z);
        stopZoom();
        Constants.Rect bounds = this.container.getBounds();
        double scale = this.container.getScale();
        this.startValues[0] = (float) bounds.origin.x;
        this.startValues[1] = (float) bounds.origin.y;
        this.startValues[2] = (float) scale;
        this.endValues[0] = (float) computeTranslation.x;
        this.endValues[1] = (float) computeTranslation.y;
        this.endValues[2] = (float) d3;
        // Set after stopZoom, because the zoom stop callback runs finishAnimation, which clears
        // this flag.
        this.suppressPageSync = true;
        this.container.prepareZoomAnimation(bounds.origin.x, bounds.origin.y, computeTranslation.x, computeTranslation.y, scale, d3);
        this.zoomAnim.startAnimation(this.startValues, this.endValues, this.scratchValues, i);
    }

    /**
     * Same sequence as animateTo, with a fixed 750 ms duration and resetZoomState called before
     * the start values are read.
     */
    public void animateToFast(double d, double d2, double d3, boolean z) {
        this.container.onZoomAnimationStart();
        Constants.Point2 computeTranslation = computeTranslation(d, d2, d3, z);
        stopZoom();
        this.container.resetZoomState();
        Constants.Rect bounds = this.container.getBounds();
        double scale = this.container.getScale();
        this.startValues[0] = (float) bounds.origin.x;
        this.startValues[1] = (float) bounds.origin.y;
        this.startValues[2] = (float) scale;
        this.endValues[0] = (float) computeTranslation.x;
        this.endValues[1] = (float) computeTranslation.y;
        this.endValues[2] = (float) d3;
        this.suppressPageSync = true;
        this.container.prepareZoomAnimation(bounds.origin.x, bounds.origin.y, computeTranslation.x, computeTranslation.y, scale, d3);
        this.zoomAnim.startAnimation(this.startValues, this.endValues, this.scratchValues, 750);
    }

    /**
     * Moves the origin to (f2, f3) on both axes over 750 ms. A running zoom is left alone.
     */
    public void animateVertical(float f2, float f3) {
        stopVertical();
        Constants.Rect bounds = this.container.getBounds();
        AnimationMultiple animationMultiple = this.verticalAnim;
        Constants.Point2 point2 = bounds.origin;
        animationMultiple.startAnimation((float) point2.x, f2, (float) point2.y, f3, 750);
    }

    /**
     * Same move with a caller-chosen duration; this one also stops any running zoom.
     */
    public void animateVerticalDuration(float f2, float f3, int i) {
        stopVertical();
        stopZoom();
        Constants.Rect bounds = this.container.getBounds();
        AnimationMultiple animationMultiple = this.verticalAnim;
        Constants.Point2 point2 = bounds.origin;
        animationMultiple.startAnimation((float) point2.x, f2, (float) point2.y, f3, i);
    }

    /**
     * rect is in fractions of the container's original size, and d is the wanted scale, clamped to
     * [1, zoomMax]. The origin passed on centres the scaled rect in the parent. Example: a padded
     * left edge of 600 and a width of 800 in a 1080-wide parent give x = -(600 - 140) = -460.
     */
    public void animateToPage(Constants.Rect rect, double d, int i) {
        Constants.Rect parentBounds = this.container.getParentBounds();
        double width = this.container.getOriginalSize().width;
        double height = this.container.getOriginalSize().height;
        double d2 = rect.origin.x * width;
        double d3 = rect.origin.y * height;
        double width2 = rect.size.width * width;
        double height2 = rect.size.height * height;
        double zoomMax = d > this.container.getZoomMax() ? this.container.getZoomMax() : d < 1.0d ? 1.0d : d;
        double pageHorizontalPadding = (d2 * zoomMax) + (this.container.getPageHorizontalPadding() * zoomMax);
        // Half the bottom offset is added to the vertical position before centring.
        double pageVerticalPadding = (d3 * zoomMax) + (this.container.getPageVerticalPadding() * zoomMax) + (this.container.getBottomOffset() / 2.0f);
        double d4 = width2 * zoomMax;
        double d5 = height2 * zoomMax;
        Constants.Size size = parentBounds.size;
        animateTo(-(pageHorizontalPadding - ((size.width - d4) / 2.0d)), -(pageVerticalPadding - ((size.height - d5) / 2.0d)), zoomMax, i, true);
    }

    /** Scrolls, at the current scale, so that the rect (in the content's pixels at that scale) is centred. */
    public void scrollToRect(Constants.Rect rect) {
        Constants.Rect parentBounds = this.container.getParentBounds();
        animateTo(-(rect.origin.x - ((parentBounds.size.width - rect.size.width) / 2.0d)), -(rect.origin.y - ((parentBounds.size.height - rect.size.height) / 2.0d)), this.container.getScale(), 500, true);
    }

    /**
     * scaleRect receives d before clamping. After that, d is raised to 1 when it is below 1, and
     * capped at zoomMax only when z is true. The highlight set here is cleared in this manager's
     * zoom end callback.
     */
    public void animateToRectScaled(Constants.Rect rect, double d, boolean z) {
        Constants.Rect scaleRect = this.container.scaleRect(rect, d, z);
        Constants.Rect parentBounds = this.container.getParentBounds();
        if (z && d > this.container.getZoomMax()) {
            d = this.container.getZoomMax();
        } else if (d < 1.0d) {
            d = 1.0d;
        }
        this.container.highlightPdfElements(scaleRect);
        animateToFast(-(scaleRect.origin.x - ((parentBounds.size.width - scaleRect.size.width) / 2.0d)), -(scaleRect.origin.y - ((parentBounds.size.height - scaleRect.size.height) / 2.0d)), d, true);
    }

    public void animateBottomOffsetReset() {
        // Animates the bottom offset back to 0 over 750 ms. Nothing starts when the offset is
        // already 0.
        if (this.container.getBottomOffset() != 0) {
            stopBottomOffset();
            this.bottomOffsetAnim.startAnimation(this.container.getBottomOffset(), 0.0f, this.container.getBottomOffset(), 0.0f, 750);
        }
    }

    /**
     * Turns to a page within the spread; the page model must be a Spread. When f2 and f3 are both
     * zero the turn follows the direction; otherwise only f2 decides it.
     */
    public void animateHorizontalPage(float f2, float f3, ITouchEventWell.Direction direction) {
        // A turn already in progress wins, and the new request is dropped.
        if (this.horizontalAnim.isAnimationRunning()) {
            return;
        }
        int currentPageIndexInSpread = this.container.getCurrentPageIndexInSpread();
        Page pageModel = this.container.getPageModel();
        double screenFitScale = this.container.getScreenFitScale();
        Constants.Rect bounds = this.container.getBounds();
        Constants.Rect parentBounds = this.container.getParentBounds();
        // non-zero when the target page is aligned on its right edge
        int i;
        int i3;
        // Left selects the next page aligned on its left edge. Right selects the previous page
        // aligned on its right edge. Any other direction keeps the current page.
        if (f2 == 0.0f && f3 == 0.0f) {
            int targetIndex;
            if (direction == ITouchEventWell.Direction.Left) {
                targetIndex = currentPageIndexInSpread + 1;
                i = 0;
            } else if (direction == ITouchEventWell.Direction.Right) {
                targetIndex = currentPageIndexInSpread - 1;
                i = 1;
            } else {
                targetIndex = currentPageIndexInSpread;
                i = 0;
            }
            Spread spread = (Spread) pageModel;
            i3 = Math.max(Math.min(targetIndex, spread.getPages().size() - 1), 0);
            double pageWidth = spread.getPages().get(i3).getSize().width * screenFitScale * this.container.getScale();
            // The width of the pages before the target is at fit scale only, while pageWidth also
            // includes the current scale.
            double totalWidthBeforeIndex = spread.totalWidthBeforeIndex(i3) * screenFitScale;
            // Target wider than the viewport whose start lies within half a viewport of the
            // origin: stay on the current page, left-aligned.
            if (pageWidth > parentBounds.size.width && Math.abs(bounds.origin.x + totalWidthBeforeIndex) < parentBounds.size.width / 2.0d) {
                i3 = currentPageIndexInSpread;
                i = 0;
            } else if (!(pageWidth < parentBounds.size.width)) {
                i3 = currentPageIndexInSpread;
            } else if (i != 0 && Math.abs(bounds.origin.x + totalWidthBeforeIndex) > pageWidth / 2.0d) {
                i3 = currentPageIndexInSpread;
                i = 0;
            } else if (i == 0 && parentBounds.size.width - Math.abs(totalWidthBeforeIndex + bounds.origin.x) < pageWidth / 2.0d) {
                i3 = currentPageIndexInSpread;
                i = 1;
            }
        } else if (!(f2 > 700.0f)) {
            if (f2 < -700.0f) {
                i3 = currentPageIndexInSpread + 1;
            } else {
                i3 = currentPageIndexInSpread;
            }
            i = 0;
        } else {
            i3 = currentPageIndexInSpread - 1;
            i = 1;
        }
        Spread spread2 = (Spread) pageModel;
        // The index is clamped to the spread, so a turn past either end stays on the first or last
        // page.
        int max2 = Math.max(Math.min(i3, spread2.getPages().size() - 1), 0);
        double d = spread2.totalWidthBeforeIndex(max2) * screenFitScale;
        // Right alignment shifts the target by the overhang of a page wider than the viewport,
        // measured at fit scale.
        if (i != 0) {
            double screenFitScale3 = spread2.getPages().get(max2).getSize().width * screenFitScale;
            double width = parentBounds.size.width;
            if (screenFitScale3 > width) {
                d = d + screenFitScale3 - width;
            }
        }
        Constants.PageDisplay pageDisplayMode = this.container.getPageDisplayMode();
        // In the two SmartFit modes, when the current page is the last one, the left padding is
        // added before the value is negated.
        double d2 = -((pageDisplayMode == Constants.PageDisplay.PageDisplaySmartFit
                || pageDisplayMode == Constants.PageDisplay.PageDisplaySmartFitCenter)
                && spread2.getPages().size() - 1 == currentPageIndexInSpread ? d + this.container.getPaddingLeft() : d);
        // Duration is the travel as a fraction of the bounds width, times 1000 ms. For example,
        // 540 px across a width of 1080 gives 500 ms. The y channel starts and ends at the current
        // y.
        int abs = (int) ((Math.abs(d2 - bounds.origin.x) / bounds.size.width) * 1000.0d);
        AnimationMultiple animationMultiple = this.horizontalAnim;
        Constants.Point2 point2 = bounds.origin;
        float f4 = (float) point2.x;
        double d3 = point2.y;
        animationMultiple.startAnimation(f4, (float) d2, (float) d3, (float) d3, abs);
    }

    /**
     * Stops each of the seven animations that is running, including scaleAroundAnim, which
     * isAnimating does not count.
     */
    public void stopAll() {
        if (this.bottomOffsetAnim.isAnimationRunning()) {
            this.bottomOffsetAnim.stopAnimation();
        }
        if (this.scrollAnim.isAnimationRunning()) {
            this.scrollAnim.stopAnimation();
        }
        if (this.verticalAnim.isAnimationRunning()) {
            this.verticalAnim.stopAnimation();
        }
        if (this.zoomAnim.isAnimationRunning()) {
            this.zoomAnim.stopAnimation();
        }
        if (this.horizontalAnim.isAnimationRunning()) {
            this.horizontalAnim.stopAnimation();
        }
        if (this.scaleAnim.isAnimationRunning()) {
            this.scaleAnim.stopAnimation();
        }
        if (this.scaleAroundAnim.isAnimationRunning()) {
            this.scaleAroundAnim.stopAnimation();
        }
    }

    /**
     * Each single-kind stop below checks isAnimationRunning first, so calling it while idle does
     * nothing.
     */
    public void stopScroll() {
        if (this.scrollAnim.isAnimationRunning()) {
            this.scrollAnim.stopAnimation();
        }
    }

    public void stopVertical() {
        if (this.verticalAnim.isAnimationRunning()) {
            this.verticalAnim.stopAnimation();
        }
    }

    public void stopZoom() {
        if (this.zoomAnim.isAnimationRunning()) {
            this.zoomAnim.stopAnimation();
        }
    }

    public void stopBottomOffset() {
        if (this.bottomOffsetAnim.isAnimationRunning()) {
            this.bottomOffsetAnim.stopAnimation();
        }
    }

    public void stopHorizontal() {
        if (this.horizontalAnim.isAnimationRunning()) {
            this.horizontalAnim.stopAnimation();
        }
    }

    /**
     * Zoom frame: fArr holds x, y and scale. The origin is written before setScaleFromOrigin is
     * called. The external listener gets zoomAnim as the source here, not the manager.
     */
    @Override
    public void onAnimationMultipleChanged(Object obj, float[] fArr) {
        this.container.getBounds().origin.x = fArr[0];
        this.container.getBounds().origin.y = fArr[1];
        this.container.setScaleFromOrigin(fArr[2]);
        dispatchChanged(obj, fArr);
    }

    /**
     * Zoom end runs the shared end path, which also clears suppressPageSync. It then refreshes
     * again and clears the highlight set by animateToRectScaled.
     */
    @Override
    public void onAnimationMultipleEnded(Object obj) {
        this.animationListener.onAnimationMultipleEnded(obj);
        this.container.refreshAfterAnimation();
        this.container.highlightPdfElements(null);
    }

    /**
     * onZoomAnimationStart is called here as well as at the start of animateTo and animateToFast.
     */
    @Override
    public void onAnimationMultipleStarted(Object obj) {
        this.animationListener.onAnimationMultipleStarted(obj);
        this.container.onZoomAnimationStart();
    }

    /**
     * A stopped zoom goes through the shared end path, so the external listener sees it as ended,
     * and the highlight stays.
     */
    @Override
    public void onAnimationMultipleStopped(Object obj) {
        this.animationListener.onAnimationMultipleEnded(obj);
        this.container.refreshAfterAnimation();
    }

    /**
     * Adds a further listener to zoomAnim next to this manager. Nothing in this class removes it.
     */
    public void addZoomListener(AnimationMultiple.AnimationMultipleListener animationMultipleListener) {
        AnimationMultiple animationMultiple = this.zoomAnim;
        if (animationMultiple != null) {
            animationMultiple.addAnimationMultipleListener(animationMultipleListener);
        }
    }

    /**
     * Returns the origin to use for a zoom to scale d3, given the requested origin (d, d2). scale
     * is the ratio of the target scale to the current one. When zooming out with z false, the
     * requested origin is multiplied by d3 first.
     */
    public Constants.Point2 computeTranslation(double d, double d2, double d3, boolean z) {
        new Constants.Point2();
        RectF rectF = this.container.getParentBounds().toRectF();
        Constants.Size size = this.container.getParentBounds().size;
        double scale = d3 / this.container.getScale();
        double d4 = d;
        double d5 = d2;
        if (d3 < this.container.getScale()) {
            d4 = d;
            d5 = d2;
            if (!z) {
                d4 = d3 * d;
                d5 = d3 * d2;
            }
        }
        float scale2 = (float) (this.container.getScrollLimit().origin.y * scale);
        float scale3 = (float) (this.container.getScrollLimit().origin.x * scale);
        // Content bounds at the requested origin: the scroll limit scaled by the ratio, with the
        // bottom offset added below.
        RectF rectF2 = new RectF((float) d4, (float) d5, (float) (d4 + (this.container.getScrollLimit().size.width * scale)), (float) (d5 + (this.container.getScrollLimit().size.height * scale)) + this.container.getBottomOffset());
        double d6 = this.container.getParentBounds().getCenter().x;
        double d7 = this.container.getParentBounds().getCenter().y;
        // The scroll-limit rect scaled by the ratio, then by d3 about the parent's centre. It
        // supplies the origin when the content fits the viewport.
        RectF rectF3 = new RectF(scale3, scale2, (float) ((this.container.getScrollLimit().size.width * scale) + scale3), (float) ((this.container.getScrollLimit().size.height * scale) + scale2));
        Matrix matrix = new Matrix();
        matrix.postScale((float) d3, (float) d3, (float) d6, (float) d7);
        matrix.mapRect(rectF3);
        Constants.Point2 point2 = new Constants.Point2(rectF2.left, rectF2.top);
        // Content that fits horizontally takes the centre-scaled left edge. Wider content is moved
        // when its padded left edge would sit inside the viewport, or its padded right edge would
        // stop short of the viewport's right edge. It is then centred if the content without
        // padding is narrower than the viewport.
        if (rectF2.width() <= size.width) {
            point2.x = rectF3.left;
        } else {
            // Padding at the target scale, reduced by the horizontal scroll limit when the
            // container overflows horizontally.
            float pageHorizontalPadding = (float) (this.container.getPageHorizontalPadding() * d3);
            if (this.container.isHorizontalOverflow()) {
                pageHorizontalPadding = (float) (pageHorizontalPadding - this.container.getHorizontalScrollLimit(d3));
            }
            if (rectF2.left + pageHorizontalPadding > rectF.left) {
                point2.x = -pageHorizontalPadding;
                if (rectF2.width() - (2.0f * pageHorizontalPadding) < rectF.width()) {
                    point2.x += (rectF.width() - (rectF2.width() - (2.0f * pageHorizontalPadding))) / 2.0f;
                }
            }
            if (rectF2.right - pageHorizontalPadding < rectF.right) {
                point2.x = rectF.right - rectF2.width() + pageHorizontalPadding;
                if (rectF2.width() - (2.0f * pageHorizontalPadding) < rectF.width()) {
                    point2.x -= (rectF.width() - (rectF2.width() - (2.0f * pageHorizontalPadding))) / 2.0f;
                }
            }
            // A result above the scaled scroll-limit origin is shifted further by that origin.
            if (point2.x > scale3) {
                point2.x += scale3;
            }
        }
        // The vertical fit test uses the centre-scaled rect, whereas the horizontal test uses the
        // unmapped content rect.
        if (rectF3.height() <= size.height) {
            point2.y = rectF3.top;
        } else {
            float pageVerticalPadding = (float) (this.container.getPageVerticalPadding() * d3);
            if (this.container.isVerticalOverflow()) {
                pageVerticalPadding = (float) (pageVerticalPadding - this.container.getVerticalScrollLimit(d3));
            }
            if (rectF2.top + pageVerticalPadding > rectF.top) {
                point2.y = -pageVerticalPadding;
                if (rectF2.height() - (2.0f * pageVerticalPadding) < rectF.height()) {
                    point2.y += (rectF.height() - (rectF2.height() - (2.0f * pageVerticalPadding))) / 2.0f;
                }
            }
            if (rectF2.bottom - pageVerticalPadding < rectF.bottom) {
                point2.y = rectF.bottom - rectF2.height() + pageVerticalPadding;
                if (rectF2.height() - (2.0f * pageVerticalPadding) < rectF.height()) {
                    point2.y -= (rectF.height() - (rectF2.height() - (2.0f * pageVerticalPadding))) / 2.0f;
                }
            }
            if (point2.y > scale2) {
                point2.y += scale2;
            }
        }
        return point2;
    }

    /**
     * Posts, through DispatchListenersManager, an attach callback for the container, then a
     * page-index callback carrying the current page index in the spread. It runs after every end
     * or stop that passes through animationListener.
     */
    public synchronized void notifyContainerListeners(final Object obj) {
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<LayoutContainer.LayoutContainerAttachListener>(LayoutContainer.LayoutContainerAttachListener.class) {
            @Override
            public void dispatch(LayoutContainer.LayoutContainerAttachListener layoutContainerAttachListener) {
                layoutContainerAttachListener.onContainerAttached(LayoutContainerAnimManager.this.container);
            }
        });
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<PagePositionsListener.ContainerIndexListener>(PagePositionsListener.ContainerIndexListener.class) {
            @Override
            public void dispatch(PagePositionsListener.ContainerIndexListener containerIndexListener) {
                containerIndexListener.onContainerIndexChanged(LayoutContainerAnimManager.this.container, LayoutContainerAnimManager.this.container.getCurrentPageIndexInSpread());
            }
        });
    }

    /**
     * Moves the origin so that the parent-sized view at the current origin lies inside rect, with
     * positions compared as absolute values. Example: origin x -50 and rect x -20 with equal
     * widths. Since 20 < 50, the target x becomes -20, and the far-edge test (1020 > 1050) does
     * not fire.
     */
    public void animateIntoBounds(Constants.Rect rect) {
        boolean z;
        Constants.Rect bounds = this.container.getBounds();
        Constants.Rect parentBounds = this.container.getParentBounds();
        Constants.Rect rect2 = new Constants.Rect(bounds.origin.x, bounds.origin.y, parentBounds.size.width, parentBounds.size.height);
        Constants.Rect rect3 = new Constants.Rect(rect2);
        boolean z2 = false;
        if (Math.abs(rect.origin.x) < Math.abs(rect2.origin.x)) {
            rect3.origin.x = -Math.abs(rect.origin.x);
            z2 = true;
        }
        if (Math.abs(rect.origin.y) < Math.abs(rect2.origin.y)) {
            rect3.origin.y = -Math.abs(rect.origin.y);
            z2 = true;
        }
        // Far edges: when rect reaches past the view's far edge, the target moves further negative
        // by the overshoot.
        if (Math.abs(rect.origin.x) + rect.size.width > Math.abs(rect2.origin.x) + rect2.size.width) {
            rect3.origin.x -= (Math.abs(rect.origin.x) + rect.size.width) - (Math.abs(rect2.origin.x) + rect2.size.width);
            z2 = true;
        }
        if (Math.abs(rect.origin.y) + rect.size.height > Math.abs(rect2.origin.y) + rect2.size.height) {
            rect3.origin.y -= (Math.abs(rect.origin.y) + rect.size.height) - (Math.abs(rect2.origin.y) + rect2.size.height);
            z = true;
        } else {
            z = z2;
        }
        // If no move is needed, or any animation is running, nothing happens and touch events stay
        // enabled.
        if (!z || isAnimating()) {
            return;
        }
        // Installs eventsListener as the external listener and turns touch events off. They come
        // back on when this animation ends or is stopped.
        setAnimationListener(this.eventsListener);
        EventWellLayout.getInstance(this.container.getContext()).disableEvents();
        Constants.Point2 point2 = rect3.origin;
        animateVerticalDuration((float) point2.x, (float) point2.y, 300);
    }

    /**
     * scaleAroundAnim is not included.
     */
    public boolean isAnimating() {
        return this.scrollAnim.isAnimationRunning() || this.horizontalAnim.isAnimationRunning() || this.verticalAnim.isAnimationRunning() || this.scaleAnim.isAnimationRunning() || this.bottomOffsetAnim.isAnimationRunning() || this.zoomAnim.isAnimationRunning();
    }

    /**
     * The four dispatch methods forward to the single external listener while holding the
     * manager's lock. With no listener set they do nothing.
     */
    public synchronized void dispatchChanged(Object obj, float[] fArr) {
        if (this.externalListener != null) {
            this.externalListener.onAnimationMultipleChanged(obj, fArr);
        }
    }

    public synchronized void dispatchEnded(Object obj) {
        if (this.externalListener != null) {
            this.externalListener.onAnimationMultipleEnded(obj);
        }
    }

    private synchronized void dispatchStopped(Object obj) {
        if (this.externalListener != null) {
            this.externalListener.onAnimationMultipleStopped(obj);
        }
    }

    public synchronized void dispatchStarted(Object obj) {
        if (this.externalListener != null) {
            this.externalListener.onAnimationMultipleStarted(obj);
        }
    }

    /**
     * animateToRectScaled with z true, so the zoomMax cap applies.
     */
    public void animateToRectDefault(Constants.Rect rect, double d) {
        animateToRectScaled(rect, d, true);
    }

    /**
     * animateHorizontalPage ignores new requests while this returns true.
     */
    public boolean isHorizontalAnimating() {
        return this.horizontalAnim.isAnimationRunning();
    }
}
