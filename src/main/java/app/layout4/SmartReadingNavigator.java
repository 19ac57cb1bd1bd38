/*
 * Steps through a page's reading zones one spread at a time and, at either end of the list, moves
 * to the next or previous reading motion. next, previous and resume go through showNextPage or
 * showPreviousPage, which build a spread with buildDirectionalSpread and pass it to
 * navigateToZone, or fall through to loadNextChapter or loadPreviousChapter once the list is
 * exhausted. When isDifferentMotion reports a change, animatePageTransition starts and
 * onAnimationMultipleEnded opens or jumps to the target article; onPageSelected and applyTo then
 * reload zones and continue, flipping first through flipListener when the target zone is on
 * another page. Several flags carry state across these delayed steps.
 */
package app.layout4;

import android.os.Handler;
import android.util.Log;

import app.reader.touch.PageHitTarget;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.LayoutResetListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

public class SmartReadingNavigator extends PageNavigator implements PagerSelectionListener, AnimationMultiple.AnimationMultipleListener, ReaderView.PendingPageAction {
    /**
     * Posts the delayed continuations of flipListener and applyTo; reset2 creates it only when
     * null.
     */
    protected Handler   handler;
    /**
     * True while moving between motions; isPlaying reports it and the continuations clear it once
     * a zone is shown.
     */
    private   boolean   transitioning;
    /**
     * Direction of the pending transition; the continuations start at the last zone when it is
     * false and fromEnd is not set.
     */
    private   boolean   transitionForward;
    /**
     * Set by startReading so the continuation starts at the first zone although the transition ran
     * backward; cleared after that start.
     */
    private   boolean   fromEnd;
    /**
     * Whether the two motions' articles are at most one apart; onAnimationMultipleEnded opens the
     * article when true and jumps to it when false.
     */
    private   boolean   adjacent;
    /**
     * Set before a jump so the next connecting setListener call leaves animating unchanged once.
     */
    private   boolean   skipResume = false;

    /**
     * Passed to goToPage when the target zone lies on another page of the spread. After the flip
     * ends it detaches itself and, 350 ms later on handler, steps back from past the list end or
     * forward from -1.
     */
    AnimationMultiple.AnimationMultipleListener flipListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleChanged(Object sender, float [] frames) {
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            LayoutContainerAnimManager animator = (LayoutContainerAnimManager)sender;
            animator.setAnimationListener(null);
            Runnable action = new Runnable() {
                public void run() {
                    if (!transitionForward && !fromEnd) {
                        // One past the last zone, so the step down in showPreviousPage lands on
                        // the last zone.
                        index = getPages().size();
                        showPreviousPage();
                    } else {
                        index = -1;
                        showNextPage(false);
                        fromEnd = false;
                    }
                    transitioning = false;
                }

            };
            handler.postDelayed(action, 350);
        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {
        }

        @Override
        public void onAnimationMultipleStopped(Object sender) {
        }
    };

    public SmartReadingNavigator()
    {
        reset2();
    }

    /**
     * Compares the article of the backup motion's page with that of the current motion's page;
     * articles 2 and 5 are three apart and take the jump branch, 2 and 3 take the animated one.
     */
    private void animatePageTransition(boolean isForward) {
        ReaderView view = getReaderView();
        if (view == null) {
            return;
        }
        String backupPageId = getBackupMotion().getPageId();
        int pageIndex = 0;
        String pageId = getCurrentMotion().getPageId();

        int currentArticleIndex = view.findArticleIndexForPage(pageId);
        int articleIndex = view.findArticleIndexForPage(backupPageId);
        // Any running animation is finished before the listener and target page are set.
        finishAnimation(true);
        // Articles that are not neighbours are reached by jumping, neighbours by animating
        if (Math.abs(articleIndex - currentArticleIndex) > 1) {
            adjacent = false;
            transitionForward = isForward;
            pageIndex = getContainer().getCurrentPageIndexInSpread();
        } else {
            adjacent = true;
            // Neighbours move to the edge page of the current spread in the travel direction.
            pageIndex = getTargetPageIndex(isForward);
        }
        Constants.Rect rect = getContainer().getPageBoundsInSpread(pageIndex);
        getContainer().resetPdfElements();
        // Registers this navigator, so onAnimationMultipleEnded continues the transition.
        getContainer().getAnimationsManager().setAnimationListener(this);
        getContainer().notifyPageIndexChanged(pageIndex);
        // Non-adjacent targets only set the listener here; only adjacent ones animate to the rect.
        if (adjacent)
            getContainer().getAnimationsManager().animateToRectDefault(rect, 1d);
    }

    /**
     * Last page of the spread when going forward on a Spread model, otherwise 0; a two-page spread
     * gives 1 forward.
     */
    private int getTargetPageIndex(boolean isForward) {
        Page page = getContainer().getPageModel();
        Spread spread = null;
        if (page instanceof Spread) {
            spread = ((Spread)page);
            if (isForward) {
                return spread.getPages().size() - 1;
            }
        }
        return 0;
    }

    /**
     * Saves the current motion as backup and moves to the next one; with no next motion the backup
     * is restored so position is kept. A same-motion result reloads zones and steps from index -1
     * to zone 0, and an empty list sends showNextPage back here, passing over that motion.
     */
    private void loadNextChapter()
    {
        setBackupMotion(getCurrentMotion());
        if (getCurrentMotion() != null)
            setReadingMotion(getCurrentMotion().getNextMotion());
        if (getCurrentMotion() != null) {
            transitioning = isDifferentMotion(getBackupMotion(), getCurrentMotion());
            index = -1;
            offset = 0;
            if (transitioning) {
                forward = true;
                animateCurrentTransition();
            }
            else {
                setPages(LayoutUtils.getLayoutElements(getContainer(), getCurrentMotion(), maxZoom));
                showNextPage(false);
            }
        }
        else {
            setReadingMotion(getBackupMotion());
        }
    }

    private void showNextPage(boolean prepend)
    {
        PageNavigator navigator = this;
        // Moves index to the highest zone of the current spread: a forward spread spans index to
        // index + offset, a backward one already has index highest. Spread 3..5 (index 3, offset
        // 2) next starts at 6.
        if (navigator.forward)
            navigator.index += navigator.offset;
        if (navigator.index + 1 < navigator.getPages().size()
        && navigator.index + 1 >= 0) {
            navigator.index += 1;
            // prepend lets the new spread also absorb zones before it.
            ReadingZone spread = navigator.buildDirectionalSpread(navigator.getPages(), navigator.index, true, prepend);
            navigateToZone(spread);
        }
        else {
            loadNextChapter();
        }
    }

    private void loadPreviousChapter()
    {
        setBackupMotion(getCurrentMotion());
        if (getCurrentMotion() != null)
            setReadingMotion(getCurrentMotion().getPreviousMotion());
        if (getCurrentMotion() != null) {
            transitioning = isDifferentMotion(getBackupMotion(), getCurrentMotion());
            // Set against the old list here; on the direct path it is recomputed after the reload
            // because the new motion's list can differ in length.
            index = getPages().size();
            offset = 0;
            if (transitioning) {
                forward = false;
                animateCurrentTransition();
            } else {
                setPages(LayoutUtils.getLayoutElements(getContainer(), getCurrentMotion(), maxZoom));
                index = getPages().size();
                showPreviousPage();
            }
        }
        else
            setReadingMotion(getBackupMotion());
    }

    private void showPreviousPage()
    {
        PageNavigator navigator = this;
        // A backward spread spans index + offset to index, so adding its negative offset reaches
        // its lowest zone: index 7, offset -2 gives 5, then the step lands on 4.
        if (!navigator.forward)
            navigator.index += navigator.offset;
        if (navigator.index - 1 >= 0) {
            navigator.index -= 1;
            ReadingZone spread = navigator.buildDirectionalSpread(navigator.getPages(), navigator.index, false, false);
            navigateToZone(spread);
        } else {
            loadPreviousChapter();
        }
    }

    @Override
    public boolean isAnimating() {
        // True while zones remain after the spread's last zone or a next motion exists; negative
        // offsets count as 0. With 10 zones, index 6, offset 2: 8 < 9, so true.
        int offset = Math.max(0, getOffset());
        return (index + offset < getPages().size() - 1)
               || (getCurrentMotion() != null && getCurrentMotion().getNextMotion() != null);
    }

    @Override
    public void startReading()
    {
        // Walks back through getPreviousMotion to the first motion; the loop exits with the
        // current motion null, so the last non-null one in rmotion is restored.
        setBackupMotion(getCurrentMotion());
        ReadingMotion rmotion = getCurrentMotion();
        while (getCurrentMotion() != null) {
            setReadingMotion(getCurrentMotion().getPreviousMotion());
            if (getCurrentMotion() != null)
                rmotion = getCurrentMotion();
        }
        setReadingMotion(rmotion);
        transitioning = isDifferentMotion(getBackupMotion(), getCurrentMotion());
        index = -1;
        offset = 0;

        // fromEnd makes the continuation start at the first zone even though the transition is
        // requested backward.
        if (transitioning) {
            forward = true;
            fromEnd = true;
            animatePageTransition(false);
        } else {
            setPages(LayoutUtils.getLayoutElements(getContainer(), getCurrentMotion(), maxZoom));
            showNextPage(false);
        }
    }

    @Override
    public void onPageSelected(Pager pager, int index, ITouchEventWell source) {
        pager.removeScrollListener(this);
        prepare(pager.getCurrentLayoutPager().getLayoutContainer());
        maxZoom = (float) getContainer().getZoomMax();
        LayoutContainer container = getContainer();
        container.setBottomOffset(navigationManager.getBottomOffset());
        setPages(LayoutUtils.getLayoutElements(getContainer(), getCurrentMotion(), maxZoom));
        if (!forward && !fromEnd)
            this.index = getPages().size() - 1;
        else
            this.index = 0;
        ReadingZone page = getPages().get(this.index);

        Page currentPage = getContainer().getPageModel();
        Spread spread = null;
        int targetIndex = 0;
        if (currentPage instanceof Spread) {
            spread = (Spread) currentPage;
            targetIndex = getContainer().getCurrentPageIndexInSpread();
        }
        Constants.Rect bounds = page.getBounds();
        if (spread != null) {
            // Find the page of the spread that holds the zone
            targetIndex = 0;
            boolean contains = false;
            // Counts pages until one intersects the zone; the zone on the right page of a two-page
            // spread gives 1, and no intersection leaves the page count.
            for (int i = 0; i < spread.getPages().size() && !contains; ++i) {
                contains = bounds.intersects(getContainer().getPageBoundsInSpread(i));
                if (!contains)
                    ++targetIndex;
            }
        }
        if (targetIndex != getContainer().getCurrentPageIndexInSpread()) {
            // flipListener reads this to choose its direction after the flip.
            transitionForward = forward;
            getContainer().goToPage(targetIndex, flipListener, true);
        } else {
            // Placed just outside the list so the step lands on zone 0 or the last zone.
            if (forward)
                this.index = -1;
            else
                this.index = getPages().size();
            if (forward) {
                showNextPage(false);
            } else {
                showPreviousPage();
            }
            transitioning = false;
        }
    }

    @Override
    public void setListener(boolean connect, LayoutResetListener listener) {
        PageNavigator navigator = this;
        if (!connect) {
            getReaderView().removePendingAction(this);
            navigator.getContainer().getAnimationsManager().setAnimationListener(null);
            super.setListener(connect, listener);
        }
        else {
            getContainer().getAnimationsManager().setAnimationListener(null);
            Constants.Rect bounds = getContainer().getRelativeCurrentPageBoundsInSpread();
            getReaderView().animateToRectDefault(bounds, 1);
            if (skipResume)
                skipResume = false;
            else
            	animating = false;
        }
    }


    /**
     * navigateTo puts index on the hit zone with offset 0, so FORWARD shows the zone after it and
     * any other direction does the same with preceding zones merged. With no direction a spread is
     * built around the hit zone, a negative index clamped to 0.
     */
    public void startFrom(PageHitTarget target, Direction direction) {
        navigateTo(target.getContainer(), target.getPoint(), target.getPageIndex());
        if (direction != null && direction != Direction.NONE) {
            if (direction == Direction.FORWARD) {
                showNextPage(false);
            } else {
                showNextPage(true);
            }
        } else {
            setCurrentIndex(Math.max(getCurrentIndex(), 0));
            ReadingZone spread = buildSpreadAround(getPages(), getCurrentIndex(), true, false);
            navigateToZone(spread);
        }
    }

    @Override
    public Object clone() {
        SmartReadingNavigator navigator = (SmartReadingNavigator)super.clone();
        navigator.transitioning = transitioning;
        navigator.forward = forward;
        navigator.transitionForward = transitionForward;
        navigator.fromEnd = fromEnd;
        navigator.adjacent = adjacent;
        // The clone gets no handler. reset2 makes one only when null, and applyTo posts on it.
        navigator.handler = null;
        return navigator;
    }

    @Override
    public void pause() {
        // Only animating is cleared; index, offset and zones stay for resume.
        animating = false;
    }

    /**
     * Zooms out one zoomStep and rebuilds the spread at index in the last direction, unless the
     * reader view is animating or the step would not stay above minZoom.
     */
    @Override
    public void stop() {
        {
            ReaderView view = getReaderView();
            if (view != null && view.isAnimating())
                return;
            if (currentZoom - zoomStep > minZoom) {
                // This steps from targetZoom, while the check and restart use currentZoom.
                currentZoom = targetZoom - zoomStep;
                ReadingZone spread = buildDirectionalSpread(getPages(), index, forward, false);
                navigateToZone(spread);
            }
        }
    }

    /**
     * Zooms in one zoomStep while staying below maxZoom: currentZoom 2.0, zoomStep 0.5, maxZoom
     * 3.0 goes to 2.5, and from 2.5 the check 3.0 < 3.0 fails.
     */
    @Override
    public void restart() {
        {
            ReaderView view = getReaderView();
            if (view != null && view.isAnimating())
                return;
            if (currentZoom + zoomStep < maxZoom) {
                currentZoom = currentZoom + zoomStep;
                ReadingZone spread = buildDirectionalSpread(getPages(), index, forward, false);
                navigateToZone(spread);
            }
        }
    }

    @Override
    public void reset2() {
        super.reset2();
        transitioning = false;
        // Kept across resets, so a handler is created once per navigator.
        if (handler == null)
            handler = SafeHandler.getInstance().createHandler();
    }


    @Override
    public void next() {
        finishAnimation(true);
        showNextPage(false);
    }


    @Override
    public void onAnimationMultipleEnded(Object sender) {
        ReaderView view = getReaderView();
        if (view == null) return;
        if (adjacent) {
            LayoutContainerAnimManager animationsManager = (LayoutContainerAnimManager) sender;
            animationsManager.setAnimationListener(null);
            view.addPendingPageActionForAnchor(getCurrentMotion().getPageId(), this);
            view.openArticleAt(this, getCurrentMotion().getPageId());
        } else {
            String pageId = getCurrentMotion().getPageId();
            int articleIndex = view.findArticleIndexForPage(pageId);
            Article targetArticle = view.getAveDocument().getArticles().get(articleIndex);
            Page article = targetArticle.getCurrentPage(view.getContext());
            if (article != null) {
                int targetIndex = 0;
                if (article instanceof Spread) {
                    Spread targetSpread = (Spread) article;
                    if (!transitionForward) {
                        targetIndex = targetSpread.getPages().size() - 1;
                    }
                }
                view.addPendingPageActionForAnchor(pageId, this);
                getContainer().resetPdfElements();
                skipResume = true;
                view.goToPageInSpreadInArticle(articleIndex,
                        0, targetIndex, null, true);
            }
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] frames) {

    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {

    }

    @Override
    public void previous() {
        finishAnimation(true);
        showPreviousPage();
    }

    @Override
    public boolean isAtStart() {
        int offset = Math.min(0, getOffset());
        return (index + offset > 0)
               || (getCurrentMotion() != null && getCurrentMotion().getPreviousMotion() != null);

    }

    @Override
    public boolean isPlaying() {
        return transitioning;
    }

    @Override
    public boolean resume() {
        LayoutContainer container = getContainer();
        if (container != null && getCurrentMotion() != null
            && !getPages().isEmpty()) {
            animating = true;
            offset = 0;
            index--;
            next();
        }
        else
            return false;
        return true;
    }

    @Override
    public void showContainer(LayoutContainer container, Object... extras) {
        super.showContainer(container, extras);
        prepare(container);
        // Needs a PageHitTarget then a Direction; any other extras only log.
        if (extras.length >= 2
            && extras[0] instanceof PageHitTarget
            && extras[1] instanceof Direction) {
            PageHitTarget target = (PageHitTarget)extras[0];
            Direction extra2 = (Direction)extras[1];
            startFrom(target, extra2);
        } else {
            Log.d("SmartReadingNavigator", "start : Invalid extras.");
        }
    }

    @Override
    public void applyTo(final LayoutContainer container, int pageIndex) {
        Runnable action = new Runnable() {
            public void run() {
                if (isRunning()) {
                    prepare(container);
                    // Shadows the parameter; after prepare it is whatever getContainer() returns.
                    LayoutContainer container = getContainer();
                    container.setBottomOffset(navigationManager.getBottomOffset());
                    setPages(LayoutUtils.getLayoutElements(getContainer(), getCurrentMotion(), maxZoom));
                    if (!transitionForward && !fromEnd)
                        index = getPages().size() - 1;
                    else
                        index = 0;
                    ReadingZone page = getPages().get(index);

                    Page currentPage = getContainer().getPageModel();
                    Spread spread = null;
                    int targetIndex = 0;
                    if (currentPage instanceof Spread) {
                        spread = (Spread) currentPage;
                        targetIndex = getContainer().getCurrentPageIndexInSpread();
                    }
                    Constants.Rect bounds = page.getBounds();
                    if (spread != null) {
                        targetIndex = 0;
                        boolean contains = false;
                        for (int i = 0; i < spread.getPages().size() && !contains; ++i) {
                            contains = bounds.intersects(getContainer().getPageBoundsInSpread(i));
                            if (!contains)
                                ++targetIndex;
                        }
                    }
                    if (targetIndex != getContainer().getCurrentPageIndexInSpread()) {
                        getContainer().goToPage(targetIndex, flipListener, true);
                    } else {
                        if (!transitionForward && !fromEnd) {
                            index = getPages().size();
                            showPreviousPage();
                        } else {
                            index = -1;
                            showNextPage(false);
                            fromEnd = false;
                        }
                        transitioning = false;
                    }
                }
            }
        };
        handler.postDelayed(action, 300);
    }

    private void animateCurrentTransition() {
        // forward is set by the chapter loaders just before this call.
        animatePageTransition(forward);
    }

    @Override
    public void reset() {
        // Delegates to reset2, which keeps the existing handler.
        reset2();
    }
}
