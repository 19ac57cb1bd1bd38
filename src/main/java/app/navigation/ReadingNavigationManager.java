/*
 * Runs guided reading on a ReaderView by holding one navigator per reading motion type id ("711",
 * "730", "712") and choosing the current one from the page of the hit target produced by taps or
 * layout transitions. setup must come first: it creates or resets the navigators, registers this
 * manager with the reader, gives the navigators the reader as renderer, becomes the listener of
 * both navigation bars and builds a reflow controller when the documents call for one. Shared
 * state is currentNavigator plus navigationState (returned as the pending transition); most bar
 * and tap handlers read both, and setAutoPlay and setSoundEnabled keep the two bars from being
 * shown together.
 */
package app.navigation;

import android.view.View;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import app.layout4.AbstractNavigator;
import app.layout4.SmartComicsNavigator;
import app.layout4.SmartReadingNavigator;
import app.layout4.SmartZoomingNavigator;
import app.reader.reflow.ReflowController;
import app.reader.reflow.ReflowUiController;
import app.reader.stats.ItemSelectionListener;
import app.reader.touch.PageHitFinder;
import app.reader.touch.PageHitTarget;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutResetListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingNavigationManager extends NavigationManagerBase {

    private ReaderView reader;
    private Map<String, INavigator> navigators;
    private INavigator currentNavigator;
    /**
     * Hit target of the last tap or transition; setNavigationState sets it, while setup,
     * stopNavigation2 and setActiveNavigator clear it to null.
     */
    private PageHitTarget navigationState;
    private NavigationBar2 primaryBar;
    private NavigationBar2 secondaryBar;
    /**
     * Last motion sent to ItemSelectionListener, compared by reference so a repeated dispatch for
     * the same location object sends nothing.
     */
    private ReadingMotion lastState;
    /**
     * Non-null only when some description has a reflow HTML title and some description is locked;
     * these need not be the same description.
     */
    private ReflowController pageTurnState;

    /**
     * Forwards lifecycle pauses to the current navigator only, so navigators that are not selected
     * get no onPause.
     */
    @Override
    public void onPause() {
        if (currentNavigator != null) {
            currentNavigator.onPause();
        }
    }

    @Override
    public void onResume() {
        if (currentNavigator != null) {
            currentNavigator.onResume();
        }
    }

    public interface NavigationBar2 {

        void setItemEnabled(int itemId, boolean enabled);

        View getBarView();

        void setVisible(boolean visible);

        void setListener(INavigationBarListener listener);

        boolean isBarShown();

        void reset();
    }

    ListenerDispatch1<ItemSelectionListener> stateListener = new ListenerDispatch1<ItemSelectionListener>(ItemSelectionListener.class) {
        @Override
        public void dispatch(ItemSelectionListener listener) {
            ReadingMotion activeMotion = currentNavigator.getCurrentLocation();
            if (activeMotion != lastState) {
                listener.onGuidedReading(activeMotion);
                lastState = activeMotion;
            }
        }
    };


    /**
     * Returned as-is by getCurrentIndex; setup sets it to 55.
     */
    protected int navigationMode;

    /**
     * The order matters: initNavigators runs before setReader so the navigators exist when the
     * reader is handed to them as renderer. The reader's context must be a ReaderActivity because
     * of the cast below. Ending with setLocked(true) makes isSuspended true, which stopNavigation
     * needs before it shows the secondary bar. Returns this for chaining.
     */
    public ReadingNavigationManager setup(final ReaderView reader,
                                          final NavigationBar2 primaryBar,
                                          final NavigationBar2 secondaryBar) {
        initNavigators();
        setNavigationMode(55);
        setReader(reader);
        setPrimaryBar(primaryBar);
        setSecondaryBar(secondaryBar);
        // The reflow controller, for a document with reflow contents (a reflow reader and a locked
        // content, which it navigates with): it enables the reflow button (updateNavBar) and opens
        // the reflow reader (onMenuShown).
        ReaderActivity activity = (ReaderActivity) reader.getContext();
        // Example: descriptions [reflow HTML title, unlocked] and [other title, locked] give
        // reflow = true and locked = true, so the controller is built.
        boolean reflow = false;
        boolean locked = false;
        for (DocumentInfo description : activity.getDescriptions()) {
            reflow |= description.getTitle() != null
                    && Constants.ReaderType.hasName(description.getTitle(), Constants.ReaderType.ReaderTypeReflowHTML);
            locked |= description.isLocked();
        }
        // Cleared first so a repeated setup for documents without reflow drops any controller left
        // from earlier.
        pageTurnState = null;
        if (reflow && locked) {
            pageTurnState = new ReflowController(reader, activity.getDescriptions(), reader.getAveDocument(),
                    new ReflowUiController(activity, reader, reader.getAveDocument(), activity.getGlasspane()), null);
        }
        setLocked(true);
        navigationState = null;
        return this;
    }

    /**
     * Reports false when the reader has no current layout container.
     */
    public boolean isAnimating() {
        LayoutContainer container = reader.getCurrentLayoutContainer();
        return (container != null && container.getAnimationsManager().isAnimating());
    }

    /**
     * A second call resets the existing navigators instead of creating new ones; attach runs only
     * when the map is first built.
     */
    private void initNavigators() {
        if (navigators != null) {
            for (INavigator navigator : navigators.values()) {
                navigator.reset();
            }
        } else {
            // navigators keyed by reading motion type id
            navigators = new HashMap<>();
            navigators.put("711", new SmartReadingNavigator());
            navigators.put("730", new SmartZoomingNavigator());
            navigators.put("712", new SmartComicsNavigator());

            for (INavigator navigator : navigators.values()) {
                navigator.attach(this);
            }
        }
    }

    /**
     * Disables the same five items that updateNavBar sets, used when there is no navigator or no
     * secondary bar.
     */
    private void resetBarButtons() {
        if (secondaryBar != null) {
            secondaryBar.setItemEnabled(20, false);
            secondaryBar.setItemEnabled(3, false);
            secondaryBar.setItemEnabled(4, false);
            secondaryBar.setItemEnabled(10, false);
            secondaryBar.setItemEnabled(11, false);
        }
    }

    /**
     * item is compared by identity with the primary bar's view; any other item goes to the
     * secondary branch when that bar exists. setFullScreen(true) ends in setActiveNavigator, which
     * resets both bars and clears the pending target.
     */
    @Override
    public void onItemChanged(Object item) {
        if (primaryBar != null && item == primaryBar.getBarView()) {
            if (isIdle()) {
                setFullScreen(true);
            }
        } else if (secondaryBar != null) {

            if (isRunning() && canNavigate()) {
                setFullScreen(true);
            }
        }
    }

    /**
     * Expects a pending transition with a page, which setNavigationState ensures. With guided
     * navigation off, currentNavigator is left as it was; an unknown page name sets it to null.
     */
    public void selectNavigator() {
        if (reader.getAveDocument().getReaderSettings().isGuidedNavigationActivated()) {
            currentNavigator = navigators.get(getPendingTransition().getPage().getName());
            if (currentNavigator != null) {
                currentNavigator.prepare(getPendingTransition().getContainer());
            }
        }
    }

    /**
     * setAutoPlay(false) hides the primary bar along with dropping the navigator and target.
     */
    public void stopNavigation2() {
        navigationState = null;
        setAutoPlay(false);
        currentNavigator = null;
    }

    /**
     * Detaches the previous bar's listener first so a replaced bar no longer calls back into this
     * manager.
     */
    protected void setPrimaryBar(NavigationBar2 navBar) {
        if (primaryBar != null) {
            primaryBar.setListener(null);
        }
        primaryBar = navBar;
        if (primaryBar != null) {
            primaryBar.setListener(this);
        }
    }

    /**
     * Example: a tap on an area with no target gives findTargetAt a null result, so
     * stopNavigation2 clears the navigator and hides the primary bar.
     */
    public void setNavigationState(PageHitTarget state) {
        navigationState = state;
        if (navigationState != null && navigationState.getPage() != null) {
            selectNavigator();
        } else {
            stopNavigation2();
        }
    }

    protected void setSecondaryBar(NavigationBar2 navBar) {
        if (secondaryBar != null) {
            secondaryBar.setListener(null);
        }
        secondaryBar = navBar;
        if (secondaryBar != null) {
            secondaryBar.setListener(this);
        }
    }

    /**
     * Does nothing when the same reader is passed again; otherwise unregisters from the old
     * reader, registers with the new one and creates the navigators if setup has not yet done so.
     */
    protected void setReader(final ReaderView reader) {
        if (this.reader != reader) {
            if (this.reader != null) {
                this.reader.setNavigationManager(null);
            }
            this.reader = reader;
            if (this.reader != null) {
                this.reader.setNavigationManager(this);
                if (navigators == null) {
                    initNavigators();
                }
                for (INavigator navigator : navigators.values()) {
                    if (navigator != null) {
                        navigator.setRenderer(this.reader);
                    }
                }

            }
        }
    }

    /**
     * Needs both a pending target and a current navigator. When skip is true the navigator first
     * seeks to the container's current scale, then shows the target's container in the given
     * direction under the page's type id.
     */
    public void navigate(AbstractNavigator.Direction forward, boolean skip) {
        final PageHitTarget target = getPendingTransition();
        if (target != null && currentNavigator != null) {
            if (skip) {
                // Without a current navigator nothing is navigated, even when a target exists.
                currentNavigator.seekTo2(reader.getCurrentLayoutContainer().getScale());
            }
            reader.getCurrentLayoutContainer().refreshSearch(true);
            currentNavigator.showContainer(target.getContainer(), target, forward, target.getPage().getName());
        }
    }

    /**
     * Replaces whatever navigator is current with the "730" one, regardless of any pending target,
     * and seeks it to the container's maximum zoom before showing the point.
     */
    public void navigateToSmartZoom(final LayoutContainer container, final Constants.Point2 point2) {
        currentNavigator = navigators.get("730");
        if (currentNavigator != null) {
            currentNavigator.seekTo2(reader.getCurrentLayoutContainer().getZoomMax());
            currentNavigator.showContainer(container, point2);
        }
    }

    /**
     * Items 3 and 4 swap for right-to-left documents: left-to-right gives item 3 isAtStart and
     * item 4 isAnimating; right-to-left gives item 4 isAtStart and item 3 isAnimating.
     */
    public void updateNavBar() {
        if (currentNavigator != null && secondaryBar != null) {
            final boolean rightToLeft = reader.getAveDocument().isRightToLeft();
            secondaryBar.setItemEnabled(
                    20,
                    pageTurnState != null && pageTurnState.canNavigate());
            secondaryBar.setItemEnabled(
                    rightToLeft ? 4 : 3,
                    currentNavigator.isAtStart());
            secondaryBar.setItemEnabled(
                    rightToLeft ? 3 : 4,
                    currentNavigator.isAnimating());
            secondaryBar.setItemEnabled(
                    10,
                    currentNavigator.isPaused());
            secondaryBar.setItemEnabled(
                    11,
                    currentNavigator.hasPendingChanges());
        } else {
            resetBarButtons();
        }
    }

    /**
     * The listener reaches the navigator before it is dropped, so a disabled navigator still
     * receives it. Both bars end hidden and reset, and the pending target is cleared.
     */
    @Override
    public void setActiveNavigator(boolean enabled, LayoutResetListener listener) {
        reader.getCurrentLayoutContainer().refreshSearch(true);

        if (currentNavigator != null) {
            currentNavigator.setListener(enabled, listener);
            if (!enabled) {
                currentNavigator = null;
            }
        }

        if (reader != null) {
            reader.refreshCurrentLayout();
        }
        if (secondaryBar != null) {
            setSoundEnabled(false);
            secondaryBar.reset();
        }
        if (primaryBar != null) {
            setAutoPlay(false);
            primaryBar.reset();
        }
        navigationState = null;
    }

    /**
     * Back stops the current navigator and forward restarts it; both are ignored unless
     * canNavigate is true.
     */
    @Override
    public void onBackClicked() {
        if (canNavigate()) {
            currentNavigator.stop();
        }
    }

    @Override
    public void onForwardClicked() {
        if (canNavigate()) {
            currentNavigator.restart();
        }
    }

    /**
     * The page of the pending target, or null when there is none.
     */
    @Override
    public ReadingMotion getCurrentPosition() {
        PageHitTarget target = getPendingTransition();
        return target != null ? target.getPage() : null;
    }

    /**
     * Picks the target with the largest overlap and goes through setNavigationState, so the
     * navigator is selected or stopped the same way as for a tap.
     */
    @Override
    public PageHitTarget createTransition(LayoutContainer container, Constants.Rect rect, Constants.Rect rect2, Constants.Size size2) {
        setNavigationState(PageHitFinder.findLargestOverlapTarget(container, rect, rect2, size2));
        return getPendingTransition();
    }

    @Override
    public void openSection(String pageTypeId, List<ReadingMotion> items) {
        if (currentNavigator != null) {
            currentNavigator.loadContent(pageTypeId, items);
        }
    }

    @Override
    public void setViewport(Constants.Rect viewport) {
        if (currentNavigator != null) {
            currentNavigator.setViewport(viewport);
        }
    }

    /**
     * Expects a current navigator, since both stateListener and the location check read it without
     * a null test. The secondary bar is shown only for "711" or "712" locations while isSuspended
     * is true.
     */
    @Override
    public void stopNavigation() {
        DispatchListenersManager.getInstance().dispatch1(stateListener);
        updateNavBar();

        final ReadingMotion motion = currentNavigator.getCurrentLocation();
        if (motion != null && (motion.getName().equals("711") || motion.getName().equals("712")) && isSuspended()) {
            setSoundEnabled(true);
        }
    }

    /**
     * Mirror of onPageSelected: the secondary bar steps to previous in left-to-right documents and
     * next in right-to-left ones, after refreshing search on the current container.
     */
    @Override
    public void onBookmarkChanged(Object item) {
        if (primaryBar != null && item == primaryBar.getBarView()) {
            if (isIdle()) {
                navigate(AbstractNavigator.Direction.BACKWARD, true);
            }
        } else if (secondaryBar != null) {
            if (isRunning() && canNavigate()) {
                reader.getCurrentLayoutContainer().refreshSearch(true);
                if (!reader.getAveDocument().isRightToLeft()) {
                    currentNavigator.previous();
                } else {
                    currentNavigator.next();
                }
            }
        }
    }

    /**
     * Returns true when the tap hit a target, which also selects the matching navigator.
     */
    @Override
    public boolean handleTap(final LayoutContainer container, final Constants.Rect rect, final Constants.Point2 point2, final Constants.Size size) {
        setNavigationState(PageHitFinder.findTargetAt(container, rect, point2, size));
        return (getPendingTransition() != null);
    }

    @Override
    public void pause() {
        reader.getCurrentLayoutContainer().refreshSearch(true);
        if (currentNavigator != null) {
            currentNavigator.pause();
        }
    }

    /**
     * The parameter controls the primary bar: showing it hides the secondary bar if that is shown,
     * while hiding it leaves the secondary bar alone.
     */
    @Override
    public void setAutoPlay(boolean visible) {
        if (visible && secondaryBar != null) {
            if (secondaryBar.isBarShown()) {
                secondaryBar.setVisible(false);
            }
        }
        if (primaryBar != null) {
            primaryBar.setVisible(visible);
        }
    }

    /**
     * Acts only when exactly two arguments arrive: "730" expects a LayoutContainer and a Point2,
     * "711" and "712" expect a Direction and a Boolean; other ids are ignored, and arguments of
     * other types throw ClassCastException.
     */
    @Override
    public void sendEvent(String pageTypeId, Object... args) {
        if (!pageTypeId.equalsIgnoreCase("") && args.length == 2) {
            if (pageTypeId.equalsIgnoreCase("730")) {
                navigateToSmartZoom((LayoutContainer) args[0], (Constants.Point2) args[1]);
            } else if (pageTypeId.equalsIgnoreCase("711")) {
                navigate((AbstractNavigator.Direction) args[0], (Boolean) args[1]);
            } else if (pageTypeId.equalsIgnoreCase("712")) {
                navigate((AbstractNavigator.Direction) args[0], (Boolean) args[1]);
            }
        }
    }

    /**
     * The primary bar, when idle, navigates backward with skip; the secondary bar steps to next in
     * left-to-right documents and previous in right-to-left ones.
     */
    @Override
    public void onPageSelected(Object item) {
        if (primaryBar != null && item == primaryBar.getBarView()) {
            if (isIdle()) {
                navigate(AbstractNavigator.Direction.BACKWARD, true);
            }
        } else if (secondaryBar != null) {
            if (isRunning() && canNavigate()) {
                reader.getCurrentLayoutContainer().refreshSearch(true);
                if (!reader.getAveDocument().isRightToLeft()) {
                    currentNavigator.next();
                } else {
                    currentNavigator.previous();
                }
            }
        }
    }

    /**
     * Opens the reflow reader only while the navigator is running and the reflow controller exists
     * and has its own navigator.
     */
    @Override
    public void onMenuShown() {
        if (isRunning() && pageTurnState != null && pageTurnState.getNavigator() != null) {
            pageTurnState.openReflowActivity();
        }
    }

    @Override
    public void onSeekChanged(Object item) {
        // Unlike the other item handlers, this one does not check primaryBar or secondaryBar for
        // null.
        if (item == primaryBar.getBarView()) {
            // Shows the secondary bar, moves the navigator to the pending target's page index in
            // the current container, then starts reading.
            if (isIdle() && currentNavigator != null && navigationState != null) {
                setSoundEnabled(true);
                currentNavigator.navigateTo(reader.getCurrentLayoutContainer(), null, navigationState.getPageIndex());
                currentNavigator.startReading();
            }
        } else if (item == secondaryBar.getBarView() && canNavigate()) {
            currentNavigator.startReading();
        }
    }

    /**
     * The secondary bar is shown only when resume reports true.
     */
    @Override
    public void onHide() {
        if (isIdle() && currentNavigator != null && currentNavigator.resume()) {
            setSoundEnabled(true);
        }
    }

    @Override
    public void setSoundEnabled(boolean visible) {

        // Showing the secondary bar hides the primary one when it is shown; setAutoPlay does the
        // reverse.
        if (visible && primaryBar != null) {
            if (primaryBar.isBarShown()) {
                primaryBar.setVisible(false);
            }
        }
        if (secondaryBar != null) {
            secondaryBar.setVisible(visible);
        }
    }

    /**
     * True only while the primary bar exists and is shown.
     */
    @Override
    public boolean hasNavigator() {
        return (primaryBar != null && primaryBar.isBarShown());
    }



    public boolean isIdle() {
        return !isAnimating();
    }

    /**
     * Example: a running navigator with hasNext true makes isLoading true, so canNavigate is false
     * and the bar and back/forward handlers do nothing.
     */
    public boolean canNavigate() {
        return (isRunning() && !isLoading() && !isAnimating());
    }

    public void setNavigationMode(int mode) {
        navigationMode = mode;
    }

    @Override
    public boolean isLoading() {
        // Reports the current navigator's hasNext, false without a navigator.
        return currentNavigator != null && (currentNavigator.hasNext());
    }

    @Override
    public boolean isRunning() {
        return currentNavigator != null && currentNavigator.isRunning();
    }

    @Override
    public int getCurrentIndex() {
        return navigationMode;
    }

    @Override
    public PageHitTarget getPendingTransition() {
        return navigationState;
    }

    @Override
    public INavigator getNavigator() {
        return currentNavigator;
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        setActiveNavigator(fullscreen, null);
    }

    /**
     * Height in pixels of the secondary bar's view when it is VISIBLE, else 0; e.g. a visible 120
     * px bar gives 120, a hidden one 0.
     */
    @Override
    public float getBottomOffset() {
        View bar = secondaryBar != null ? secondaryBar.getBarView() : null;
        return bar != null && bar.getVisibility() == View.VISIBLE ? bar.getHeight() : 0;
    }

    @Override
    public void setZoomedOut(boolean zoomedOut) {
        // The smart zoom navigator stays current only while zoomed in; the next tap sends it
        // again through sendEvent.
        if (zoomedOut && navigators != null && currentNavigator == navigators.get("730")) {
            currentNavigator = null;
        }
    }
}
