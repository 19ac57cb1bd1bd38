/*
 * Runs the reader's overlay bars as a small state machine over one shared FrameLayout. The bars
 * are the menu bar or side toolbar, the bottom container with its progress indicator and browse
 * bar, three sliding panels, a debug bar and two navigation bars. Dispatched events, the two
 * NavigationBar2 adapters and the public toggle methods call hooks on the current ReaderBarState.
 * Each hook either flips that state's flags or switches to another state, and every switch and
 * every event ends in updateBarVisibility, which adds, removes, opens or closes each bar from
 * those flags. A 3000 ms handler message drives auto-hiding, and the constructor must build every
 * view before it sets the first state.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.DebugBar;
import com.ralvavan.dp.reader.gui.pelnonix.AnnotationPelnoNix;
import com.ralvavan.dp.reader.gui.pelnonix.PelnoNix;
import com.ralvavan.dp.reader.gui.pelnonix.SearchPelnoNix;
import com.ralvavan.dp.reader.gui.pelnonix.TocPelnoNix;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import java.util.Collection;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.ResourceStatus;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import com.ralvavan.dp.reader.engine.EngineConfig;
import app.reader.stats.ResourceIds;
import view.utils.Pixels;
import app.events.DispatchListenersManager;
import app.navigation.ReadingNavigationManager;
import reader.toolbar.ExtendedNavigationBar;
import reader.toolbar.SimpleNavigationBar;
import slide.SlidingPanel;
import app.reader.toolbar.ReaderDebugBar;
import app.reader.toolbar.ReaderSideToolbar;
import app.reader.reflow.ReflowToggleButton;

/**
 * Receives dispatched reader events through ReaderEventCallback. It also answers the menu-bar
 * height and the reader UI visibility for ReflowToggleButton.MenuBarHost, and hears container size
 * changes for the layout-pending flag.
 */
@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
@Deprecated
public class ReaderBarsController implements ReaderEventCallback, ReflowToggleButton.MenuBarHost, ReaderGlobalListener.ContainerSizeListener {

    /**
     * Serves as the view context, the source of the device type and document title, and the
     * listener handed to the browse bar and the sliding panels.
     */
    private ReaderActivity activity;

    /**
     * The overall reader container where all bars are placed on top of.
     */
    private FrameLayout container;

    /**
     * Bottom container holding the resource progress indicator and the browse bar.
     */
    private RemoveableLinearLayout bottomContainer;

    /**
     * The document.
     */
    private AVEDocument document;

    private Handler safeHandler;

    /**
     * The state objects and listeners
     */
    private PrimaryBarListener primaryBarListener = new PrimaryBarListener();
    private SecondaryBarListener secondaryBarListener = new SecondaryBarListener();
    /**
     * Adapts primaryNavigationBar to the NavigationBar2 contract. Showing and hiding map to
     * dropdownState transitions through dispatchStatusVisibility, and item switches are forwarded
     * to the bar's own setters.
     */
    public class PrimaryBarListener implements ReadingNavigationManager.NavigationBar2{

        @Override
        public void setVisible(boolean value) {
            // Unlike SecondaryBarListener, there is no transition check here. true moves idle,
            // hidden, autoHide or visible to dropdownState, whose navigationAvailable flag adds
            // this bar. false is acted on only by dropdownState (back to autoHideState) and
            // visibleState (forgets dropdownState as parent).
            dispatchStatusVisibility(value);
        }

        @Override
        public void setListener(INavigationBarListener listener) {
            // For a document that is not navigable the call is ignored, and the bar keeps whatever
            // listener it already had.
            if (document.isNavigable()) {
                primaryNavigationBar.setNavigationBarListener(listener);
            }
        }

        @Override
        public void setItemEnabled(int item, boolean enabled) {
            // Codes 3, 4, 10 and 11 go to the zoom, back, forward and menu setters respectively.
            // Any other code is silently ignored.
            switch (item) {
                case 3:
                    primaryNavigationBar.setZoomEnabled(enabled);
                    break;
                case 4:
                    primaryNavigationBar.setBackState(enabled);
                    break;
                case 10:
                    primaryNavigationBar.setForwardEnabled(enabled);
                    break;
                case 11:
                    primaryNavigationBar.setMenuEnabled(enabled);
                    break;
                default:
            }
        }

        @Override
        public void reset() {

        }

        @Override
        public View getBarView() {
            return primaryNavigationBar;
        }

        @Override
        public boolean isBarShown() {
            // Reads only the view's visibility flag, not its DisplayStateType, so a bar detached
            // from the container can still report true here.
            return getBarView().getVisibility() == View.VISIBLE;
        }

    }

    /**
     * Adapts secondaryNavigationBar to the NavigationBar2 contract. Showing and hiding map to
     * hiddenState transitions through dispatchNavigationVisibility.
     */
    public class SecondaryBarListener implements ReadingNavigationManager.NavigationBar2{

        @Override
        public void setVisible(boolean value) {
            // A call made while any bar is animating is dropped, not queued, so the caller must
            // repeat it after the transition. true enters hiddenState from autoHide, dropdown or
            // visible; false sends hidden and idle back to autoHideState.
            if (isAnyBarTransitioning()) {
                return ;
            }
            dispatchNavigationVisibility(value);
        }

        @Override
        public void setListener(INavigationBarListener listener) {
            if (document.isNavigable()) {
                secondaryNavigationBar.setNavigationBarListener(listener);
            }
        }

        /**
         * This bar exposes no switchable items, so every code is ignored.
         */
        @Override
        public void setItemEnabled(int item, boolean enabled) {
        }

        @Override
        public void reset() {

        }

        @Override
        public View getBarView() {
            return secondaryNavigationBar;
        }

        @Override
        public boolean isBarShown() {
            return getBarView().getVisibility() == View.VISIBLE;
        }

    }



    /**
     * Each state is a single shared instance, so flags changed by hooks or slide listeners persist
     * across visits until something resets them. updateBarVisibility maps the flags to bars:
     * browseAvailable to the bottom container, menuAvailable to menuBar, overlayShown to
     * overlayBar, sideShown to secondaryBar, dropdownShown to backgroundBar, pinned to sideBar,
     * bottomShown to debugBar, pageNavigationAvailable to the secondary and navigationAvailable to
     * the primary navigation bar.
     */
    abstract public class ReaderBarState {
        protected boolean menuAvailable = false;
        protected boolean browseAvailable = false;
        protected boolean navigationAvailable = false;
        protected boolean pageNavigationAvailable = false;
        protected boolean dropdownShown = false;
        protected boolean overlayShown = false;
        protected boolean pinned = false;
        protected boolean bottomShown = false;
        protected boolean sideShown = false;
        protected ReaderBarsController owner;

        /**
         * switchTo sets this on the target to the state being left. Only visibleState reads it, to
         * choose where onBrowseShown falls back to. Direct setState calls (constructor, side
         * toolbar closing) leave it untouched, so it can be stale.
         */
        protected ReaderBarState parentState;

        ReaderBarState(ReaderBarsController owner) {
            this.owner = owner;
        }

        /**
         * Only one level is kept, because each switch overwrites the target's parent. For example,
         * visible entered from hidden has parent hidden, and returning to hidden then gives hidden
         * the parent visible. setState runs updateBarVisibility at once.
         */
        protected void switchTo(ReaderBarState state) {
            state.parentState = this;
            owner.setState(state);
        }

        /**
         * Reached through requestToggle and visibleState. Every other state shown here enters
         * visibleState, while visibleState falls back, so repeated calls toggle the menu.
         */
        public abstract void onAutoHide();

        /**
         * Hooks default to doing nothing, so an event a state does not override leaves its flags
         * and the current state unchanged. The event handlers still run updateBarVisibility
         * afterward.
         */
        public void onPrimaryTapped() {
            // Nothing by default
        }

        public void onDismissed() {
            // Nothing by default
        }

        public void onNavigationShown() {
        }

        public void onNavigationHidden() {
        }

        public void onMenuHidden() {
            // Nothing by default
        }

        public void onBrowseHidden() {
            // Nothing by default
        }

        public void onBrowseShown() {
            // Nothing by default
        }

        public void onBrowseDismissed() {
            // Nothing by default
        }

        public void onMenuShown() {
            // Nothing by default
        }

        public void onOverlayHidden() {
            // Nothing by default
        }

        public void onOverlayShown() {
            // Nothing by default
        }

        public void onDropdownShown() {
            // Nothing by default
        }

        /**
         * By default this forwards to onOverlayShown. autoHideState overrides neither, so
         * dispatchBack does nothing in autoHideState.
         */
        public void onVisible() {
            onOverlayShown();
        }

        public void onPinned() {
            // Nothing by default
        }

        // Entering states
        public void onEnterBrowse() {
            // Nothing by default
        }

        public void onEnterMenu() {
            // Nothing by default
        }

        public void onEnterSecondary() {
            // Nothing by default
        }

        // State permissions
        public boolean isBottomShown() {
            return bottomShown;
        }

        public boolean isBrowseAvailable() {
            return browseAvailable;
        }

        public boolean isSideShown() {
            return sideShown;
        }

        public boolean isPageNavigationAvailable() {
            return pageNavigationAvailable;
        }

        public boolean isMenuAvailable() {
            return menuAvailable;
        }

        public boolean isNavigationAvailable() {
            return navigationAvailable;
        }

        public boolean isOverlayShown() {
            return overlayShown;
        }

        public boolean isPinned() {
            return pinned;
        }

        public boolean isDropdownShown() {
            return dropdownShown;
        }
    }

    /**
     * State in which only the side toolbar is pinned.
     */
    private final ReaderBarState idleState = new ReaderBarState(this) {

        {
            menuAvailable = false;
            browseAvailable = false;
            navigationAvailable = false;
            pageNavigationAvailable = false;
            dropdownShown = false;
            overlayShown = false;
            pinned = true;
        }

        @Override
        public void onAutoHide() {
            onEnterMenu();
        }

        @Override
        public void onVisible() {
            switchTo(autoHideState);
        }

        @Override
        public void onBrowseHidden() {
            switchTo(autoHideState);
        }

        // Entering states
        @Override
        public void onEnterMenu() {
            switchTo(visibleState);
        }

        @Override
        public void onEnterSecondary() {
            switchTo(dropdownState);
        }

    };

    /**
     * State in which only the secondary navigation bar is shown.
     */
    final ReaderBarState hiddenState = new ReaderBarState(this) {

        {
            menuAvailable = false;
            browseAvailable = false;
            navigationAvailable = false;
            // The secondary navigation bar is kept because pageNavigationAvailable is set.
            // bottomShown keeps its field default of false.
            pageNavigationAvailable = true;
            dropdownShown = false;
            overlayShown = false;
            pinned = false;
            sideShown = false;
        }

        // requestToggle brings up the menu, with hiddenState recorded as visibleState's parent so
        // the later fallback returns here. Back or hiding the secondary bar returns to
        // autoHideState, and showing the primary bar moves to dropdownState.
        @Override
        public void onAutoHide() {
            onEnterMenu();
        }

        @Override
        public void onVisible() {
            switchTo(autoHideState);
        }

        @Override
        public void onBrowseHidden() {
            switchTo(autoHideState);
        }

        @Override
        public void onEnterMenu() {
            switchTo(visibleState);
        }

        @Override
        public void onEnterSecondary() {
            switchTo(dropdownState);
        }

    };

    /**
     * State in which only the primary navigation bar is shown.
     */
    final ReaderBarState dropdownState = new ReaderBarState(this) {

        {
            menuAvailable = false;
            browseAvailable = false;
            navigationAvailable = true;
            pageNavigationAvailable = false;
            dropdownShown = false;
            overlayShown = false;
            pinned = false;
            sideShown = false;
        }

        // requestToggle brings up the menu with dropdownState as parent. Back or hiding the
        // primary bar (onBrowseDismissed) returns to autoHideState, and showing the secondary bar
        // moves to hiddenState.
        @Override
        public void onAutoHide() {
            onEnterMenu();
        }

        @Override
        public void onVisible() {
            switchTo(autoHideState);
        }

        @Override
        public void onBrowseDismissed() {
            switchTo(autoHideState);
        }

        @Override
        public void onEnterBrowse() {
            switchTo(hiddenState);
        }

        @Override
        public void onEnterMenu() {
            switchTo(visibleState);
        }

    };

    /**
     * State in which the menu bar and the browse bar are shown. Side panels can be opened from here,
     * and the bars hide again after a delay, returning to the state they were shown from.
     */
    final ReaderBarState visibleState = new ReaderBarState(this) {

        {
            // These flags add the menu bar and the bottom container, and remove both navigation
            // bars. The panel flags start false, but the hooks below flip them on this shared
            // instance.
            menuAvailable = true;
            browseAvailable = true;
            navigationAvailable = false;
            pageNavigationAvailable = false;
            dropdownShown = false;
            overlayShown = false;
            pinned = false;
            bottomShown = false;
            sideShown = false;
        }

        @Override
        public void onAutoHide() {
            // The expired timer (through refreshBars) and requestToggle both take the same
            // fallback path as onBrowseShown.
            onBrowseShown();
        }

        // Net effect: overlayShown and bottomShown are cleared, overlayBar is closed and
        // dropdownShown is set, so backgroundBar opens on the next update. The timer is cancelled
        // last, so the two schedules made by the helper calls do not survive.
        @Override
        public void onPrimaryTapped() {
            onMenuShown();
            onMenuHidden();
            this.dropdownShown = true;

            cancelAutoHide();
        }

        // Back clears dropdownShown, overlayShown and bottomShown, then returns to autoHideState
        // whatever the parent was. The timer scheduled by the helpers stays pending, but when it
        // fires autoHideState ignores onBrowseShown.
        public void onVisible() {
            onOverlayShown();
            onMenuShown();

            onMenuHidden();

            switchTo(autoHideState);
        }

        // secondaryBar is closed directly rather than waiting for updateBarVisibility, and the
        // 3000 ms countdown restarts.
        @Override
        public void onDismissed() {
            sideShown = false;
            if (secondaryBar != null)
                secondaryBar.close();

            scheduleAutoHide();

        }

        // Clearing bottomShown closes debugBar on the next update. Rescheduling means the bars
        // hide 3000 ms after this call.
        @Override
        public void onMenuHidden() {
            bottomShown = false;

            scheduleAutoHide();
        }

        // Forgetting hiddenState as parent makes the next fallback land in autoHideState, so a
        // secondary bar hidden while the menu was up is not shown again.
        public void onBrowseHidden() {

            if (parentState == hiddenState)
                parentState = null;

        }

        // Closes the dropdown and overlay and restarts the timer, then leaves. For example,
        // entered from hiddenState it returns there; entered from autoHideState, or after the
        // parent was cleared, it goes to autoHideState.
        @Override
        public void onBrowseShown() {

            onOverlayShown();
            onMenuShown();

            if (parentState == hiddenState || parentState == dropdownState) {
                switchTo(parentState);
            } else {
                switchTo(ReaderBarsController.this.autoHideState);
            }

        }

        // Same as onBrowseHidden, for a primary bar hidden while the menu was up.
        @Override
        public void onBrowseDismissed() {

            if (parentState == dropdownState)
                parentState = null;

        }

        // Closes overlayBar immediately as well as clearing its flag, then restarts the countdown.
        @Override
        public void onMenuShown() {
            overlayShown = false;
            if (overlayBar != null)
                overlayBar.close();

            scheduleAutoHide();
        }

        // Clears only dropdownShown. backgroundBar closes on the next updateBarVisibility pass.
        @Override
        public void onOverlayShown() {
            dropdownShown = false;

            scheduleAutoHide();
        }

        // Opens secondaryBar and clears the dropdown. The timer stops, so the panel stays until it
        // is dismissed; updateBarVisibility also withholds auto-hide while sideShown is set.
        @Override
        public void onNavigationHidden() {
            onOverlayShown();

            sideShown = true;

            cancelAutoHide();
        }

        // Clears the dropdown and overlay and sets bottomShown, which opens debugBar if debugging
        // is enabled. The timer stops.
        @Override
        public void onNavigationShown() {

            onOverlayShown();
            onMenuShown();

            bottomShown = true;

            cancelAutoHide();
        }

        // Opens overlayBar after clearing the dropdown and debug flags. cancelAutoHide must come
        // last to undo the schedule made inside onMenuHidden.
        @Override
        public void onDropdownShown() {

            onOverlayShown();
            onMenuHidden();

            overlayShown = true;

            cancelAutoHide();
        }

        // This hook and onPinned toggle pinned, which opens or closes sideBar. sideBar exists only
        // for documents with an item slot.
        @Override
        public void onOverlayHidden() {

            pinned = false;
        }

        // Entering states
        public void onEnterBrowse() {
            // The target hiddenState records visibleState as its parent.
            switchTo(hiddenState);
        }

        @Override
        public void onEnterSecondary() {
            switchTo(dropdownState);
        }

        @Override
        public void onPinned() {
            pinned = true;
        }

    };

    /**
     * Initial state: all bars are hidden.
     */
    final ReaderBarState autoHideState = new ReaderBarState(this) {

        {
            menuAvailable = false;
            browseAvailable = false;
            navigationAvailable = false;
            pageNavigationAvailable = false;
            dropdownShown = false;
            overlayShown = false;
            pinned = false;
            bottomShown = false;
            sideShown = false;
        }

        // The only panel openable without the menu. overlayShown is set on autoHideState itself,
        // and the inherited onOverlayShown and onMenuHidden are no-ops here. The overlay therefore
        // stays flagged on every later visit until its slide listener clears the flag.
        @Override
        public void onDropdownShown() {

            onOverlayShown();
            onMenuHidden();

            overlayShown = true;

            cancelAutoHide();
        }

        // From the all-hidden state a toggle or expiry brings up the menu, with autoHideState as
        // parent.
        @Override
        public void onAutoHide() {
            onEnterMenu();
        }

        @Override
        public void onEnterBrowse() {
            switchTo(hiddenState);
        }

        @Override
        public void onEnterMenu() {
            switchTo(visibleState);
        }

        @Override
        public void onEnterSecondary() {
            switchTo(dropdownState);
        }

    };

    /**
     * This is null until the constructor's setState. Slide listeners write flags straight into
     * whichever instance it holds.
     */
    private ReaderBarState state;

    /**
     * Decides what happens when the auto-hide delay expires
     */
    private BarVisibilityChecker visibilityChecker;

    /**
     * Tells whether the bars may be refreshed when the auto-hide delay expires; otherwise the hiding is rescheduled.
     */
    public interface BarVisibilityChecker {
        /**
         * true lets the expired timer call refreshBars. false reschedules, so the bars stay up and
         * are rechecked every 3000 ms.
         */
        boolean isVisibleNow();
    }

    /**
     * Handler to handle automatically hiding bars
     */
    private Handler hideHandler = new Handler() {
        // Built with the no-argument constructor, so messages run on the looper of the thread that
        // creates the controller. Without a browse bar an expired message does nothing. Its
        // listener is notified before the checker decides between refreshing and rescheduling.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                if (pelnoNix != null) {
                    pelnoNix.getPelnoNixListener().onDisplayStateChanged(pelnoNix.getDisplayStateType());
                    if (visibilityChecker.isVisibleNow()) {
                        refreshBars();
                    } else {
                        scheduleAutoHide();
                    }
                }

            }
        }
    };

    /**
     * Whether the document defines a browse bar other than a stack bar
     */
    private boolean hasPelnoNixLayout;

    /**
     * menuBar exists only when the document has no item slot, and sideBar only when it has one, so
     * at most one of them is ever created.
     */
    private MenuBar menuBar;
    private PelnoNix pelnoNix;
    /**
     * overlayBar and secondaryBar are always created. backgroundBar needs a non-empty PDF table of
     * contents, and debugBar needs EngineConfig.debugEnabled.
     */
    SearchPelnoNix overlayBar;
    AnnotationPelnoNix secondaryBar;
    private TocPelnoNix backgroundBar;
    private ReaderSideToolbar sideBar;
    private ReaderDebugBar debugBar;

    /**
     * Both are always created, which isAnyBarTransitioning and hasAddedBar rely on. They share one
     * LayoutParams instance.
     */
    private ExtendedNavigationBar primaryNavigationBar;
    private SimpleNavigationBar secondaryNavigationBar;

    private LinearLayout progressContainer;
    private TextView progressLabel;
    private ProgressBar progressBar;

    private boolean layoutPending;


    /**
     * On a phone, 5 items with dropdown enabled gives PHONE_DROPDOWN, and 4 items gives
     * PHONE_LAYOUT. Any other device type gets DEFAULT_LAYOUT whatever the count.
     */
    private MenuBar.Layout getMenuLayout(int itemCount) {
        MenuBar.Layout menuLayout = MenuBar.Layout.DEFAULT_LAYOUT;
        if (DeviceUtils.getDeviceType(activity) == DeviceUtils.DeviceType.PHONE) {
            menuLayout = MenuBar.Layout.PHONE_LAYOUT;
            if (this.document.isMenuDropdownEnabled() && itemCount > 4) {
                menuLayout = MenuBar.Layout.PHONE_DROPDOWN;
            }
        }
        return menuLayout;
    }

    /**
     * Adds, removes, opens or closes each bar according to the current state,
     * and schedules the auto hiding when needed.
     */
    private void updateBarVisibility() {

        // Starts false and becomes true when the browse bar shows or a menu bar exists. Any open
        // panel then forces it back to false, and only the value left after the panel checks
        // schedules the timer. The navigation bars below never affect it; for example, a menu bar
        // with an open overlay leaves no timer.
        boolean needsAutoHide = false;

        // A browse bar with no description counts as visible and not collapsed.
        PelnoNixDescription pelnoNixDescription = this.pelnoNix == null ? null : this.pelnoNix.getPelnoNixDescription();
        // A collapsed description keeps the bottom container attached even in states where
        // browsing is unavailable.
        if (this.pelnoNix != null && (pelnoNixDescription == null || pelnoNixDescription.isVisible())) {
            if (state.isBrowseAvailable() || (pelnoNixDescription != null && pelnoNixDescription.isCollapsed())) {
                // Removing first keeps a single attachment and moves the container to the end of
                // the child list, so it draws above earlier children. removeView is a no-op for a
                // view that is not a child.
                if (isPelnoNixRemoved() && hasPelnoNixLayout) {
                    this.container.removeView(bottomContainer);
                    this.container.addView(bottomContainer);
                }
                needsAutoHide = true;
            } else {
                if (isPelnoNixAdded() && hasPelnoNixLayout) {
                    bottomContainer.removeFromParentView();
                }
            }
        }
        if (menuBar != null) {
            if (state.isMenuAvailable()) {
                // Without a browse bar, the bottom container, which still holds the progress
                // indicator, follows the menu bar in and out.
                if (menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    this.container.removeView(menuBar);
                    this.container.addView(menuBar);

                    if (this.pelnoNix == null) {
                        this.container.removeView(bottomContainer);
                        this.container.addView(bottomContainer);
                    }
                }
            } else {
                if (menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    menuBar.removeFromParentView();

                    if (this.pelnoNix == null) {
                        bottomContainer.removeFromParentView();
                    }
                }
            }
            // Set whenever a menu bar exists, even in states where it is removed, such as
            // autoHideState.
            needsAutoHide = true;
        }
        if (overlayBar != null) {
            if (state.isOverlayShown()) {
                // The first opening appends overlayBar, so it sits above existing children. Later
                // openings reuse the attached view, and closing animates it shut but leaves it
                // attached.
                if (this.container.indexOfChild(overlayBar) == -1) {
                    this.container.addView(overlayBar);
                    overlayBar.setOpenedAnimated(true, true);
                } else if (this.container.indexOfChild(overlayBar) != -1 && ! overlayBar.isShown()) {
                    overlayBar.setOpenedAnimated(true, true);
                }
                needsAutoHide = false;
            } else if (this.container.indexOfChild(overlayBar) != -1 && overlayBar.isShown()) {
                overlayBar.setOpenedAnimated(false, true);
            }
        }
        if (secondaryBar != null) {
            if (state.isSideShown()) {
                if (this.container.indexOfChild(secondaryBar) == -1) {
                    // Index 0 places secondaryBar beneath every other child of the container.
                    this.container.addView(secondaryBar, 0);
                    secondaryBar.setOpenedAnimated(true, true);
                } else if (this.container.indexOfChild(secondaryBar) != -1 && ! secondaryBar.isShown()) {
                    secondaryBar.setOpenedAnimated(true, true);
                }
                needsAutoHide = false;
            } else if (this.container.indexOfChild(secondaryBar) != -1 && secondaryBar.isShown()) {
                secondaryBar.setOpenedAnimated(false, true);
            }
        }
        // backgroundBar, sideBar and debugBar are attached once in initViews, so here they are
        // only opened or closed.
        if (backgroundBar != null) {
            if (state.isDropdownShown()) {
                backgroundBar.setOpenedAnimated(true, true);
                needsAutoHide = false;
            } else if (backgroundBar.isShown()) {
                backgroundBar.setOpenedAnimated(false, true);
            }
        }
        if (sideBar != null) {
            if (state.isPinned()) {
                sideBar.setOpenedAnimated(true, true);
                needsAutoHide = false;
            } else if (sideBar.isShown()) {
                sideBar.setOpenedAnimated(false, true);
            }
        }
        if (debugBar != null) {
            if (state.isBottomShown()) {
                debugBar.setOpenedAnimated(true, true);
                needsAutoHide = false;
            } else if (debugBar.isShown()) {
                debugBar.setOpenedAnimated(false, true);
            }
        }

        // Scheduling happens before the navigation bars are handled, so their add or remove never
        // changes this decision.
        if (needsAutoHide) {
            scheduleAutoHide();
        }

        // The remove-then-add moves a re-added bar to the top, as for the bottom container.
        if (secondaryNavigationBar != null) {
            if (state.isPageNavigationAvailable()) {
                if (secondaryNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    this.container.removeView(secondaryNavigationBar);
                    this.container.addView(secondaryNavigationBar);
                }
            } else if (secondaryNavigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
                secondaryNavigationBar.removeFromParentView();
            }
        }
        if (primaryNavigationBar != null) {
            if (state.isNavigationAvailable()) {
                if (primaryNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    this.container.removeView(primaryNavigationBar);
                    this.container.addView(primaryNavigationBar);
                }
            } else if (primaryNavigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
                primaryNavigationBar.removeFromParentView();
            }
        }
    }

    /**
     * Creates all the bars
     */
    @SuppressLint("NewApi")
    protected void initViews() {

        // Whether there is an additional PelnoNix
        hasPelnoNixLayout = document.getCurrentLayout(activity).getPelnoNix() != null && !(document.getCurrentLayout(activity).getPelnoNix() instanceof StackBarDescription);

        // Shared by both navigation bars: full width, height from Pixels.toPixels(55), pinned to
        // the bottom.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Pixels.toPixels(55));
        layoutParams.gravity = Gravity.BOTTOM;

        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        // Children stack vertically: the progress container first, then the browse bar when one
        // exists.
        bottomContainer = new RemoveableLinearLayout(activity);
        bottomContainer.setLayoutParams(bottomParams);
        bottomContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams progressCont_LayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressCont_LayoutParam.gravity = Gravity.RIGHT;
        // setMargins takes raw pixels, unlike the sizes converted through Pixels.toPixels.
        progressCont_LayoutParam.setMargins(0, 0, 10, 10);

        LinearLayout.LayoutParams progressInfo_LayoutParam = new LinearLayout.LayoutParams(
                Pixels.toPixels(80),
                Pixels.toPixels(8));
        progressInfo_LayoutParam.gravity = Gravity.CENTER;

        progressContainer = new LinearLayout(activity);
        // The margins are set on the params object before progressBar receives it.
        progressInfo_LayoutParam.setMargins(15, 7, 5, 7);

        progressContainer.setBackgroundResource(ResourceIds.progressContainerBackground);
        progressContainer.setLayoutParams(progressCont_LayoutParam);
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(ResourceIds.progressBarDrawable));
        progressBar.setLayoutParams(progressInfo_LayoutParam);

        LinearLayout.LayoutParams progressInfoLabel_LayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        progressLabel = new TextView(activity);
        progressLabel.setLayoutParams(progressInfoLabel_LayoutParam);
        progressLabel.setTypeface(null, Typeface.BOLD);
        progressLabel.setTextColor(Color.WHITE);
        // These margins and gravity are set after setLayoutParams but still apply, because the
        // label holds this same object and reads it at layout time.
        progressInfoLabel_LayoutParam.setMargins(15, 7, 15, 7);
        progressInfoLabel_LayoutParam.gravity = Gravity.CENTER;

        // Visibility starts from the current resource status, and the two listeners below keep it
        // in sync.
        progressContainer.setVisibility(this.document.getResourceStatus().isResourcesAvailable() ? View.GONE : View.VISIBLE);

        progressContainer.addView(progressBar);
        progressContainer.addView(progressLabel);

        // The new value is cast to Integer. For example, 42 sets the label to "42%" and the bar to
        // 42 of its maximum 100; ProgressBar clamps values outside 0–100.
        this.document.getResourceStatus().addListener(ResourceStatus.ResourceProperty.RESOURCESPROGRESS.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                progressLabel.setText((Integer) event.getNewValue() + "%");
                progressBar.setProgress((Integer) event.getNewValue());
            }
        });

        // true hides the indicator, and any other value shows it again.
        this.document.getResourceStatus().addListener(ResourceStatus.ResourceProperty.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (((Boolean)event.getNewValue()).booleanValue() == true) {
                    progressContainer.setVisibility(View.GONE);
                } else {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        bottomContainer.addView(progressContainer, progressCont_LayoutParam);

        // Menu bar

        MenuBarDescription menuBarDescription = document.getMenuBar() == null ? MenuBarDescription
                .createDefaultMenuBar(activity, document) : document.getMenuBar();
        // The item count comes from the document's description, or from the default one when the
        // document has none.
        MenuBar.Layout layout = getMenuLayout(menuBarDescription.getItems().size());
        // With an item slot, the side toolbar built further down takes the menu bar's place.
        if (document.getItemSlot() == null) {
            menuBar = new MenuBar(activity,
                    layout,
                    menuBarDescription, new MenuBar.MenuBarListener() {
                        @Override
                        public void showActions(View pivotView, int identifier, Collection<AveActionDescription> actions) {
                            activity.showActions(pivotView, identifier, actions);
                        }

                        @Override
                        public String getTitle() {
                            return activity.getDocumentTitle();
                        }
                    }, activity, document.getBarStyle());
            // The empty listener makes the bar clickable, so taps on it are consumed rather than
            // passed to views beneath. The same holds for primaryNavigationBar below.
            menuBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            // Any touch restarts the 3000 ms countdown, the same as scheduleAutoHide. Returning
            // false lets the touch continue to the bar's children.
            menuBar.setOnActivityListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    hideHandler.removeMessages(0);
                    hideHandler.sendEmptyMessageDelayed(0,3000);

                    return false;
                }
            });
            // This must run before the panels below read menuBar.getLayoutParams().height.
            menuBar.setLayoutParams(menuBar.getBarLayoutParams());

            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

        }

        // Only a non-stack browse bar is built. It goes below the progress container in the bottom
        // container.
        if (hasPelnoNixLayout) {
            pelnoNix = PelnoNix.create(activity, document, document.getBarStyle());
            pelnoNix.setLayoutParams(pelnoNix.createLayoutParams());
            pelnoNix.setPelnoNixListener(activity);
            bottomContainer.addView(pelnoNix);
        }

        // The instance initializer runs after menuBar and pelnoNix are set, so the margins can
        // keep the panel between them. The sizing ratio is 0.7 on phones and 0.5 otherwise. The
        // FrameLayout params set later replace the first ones.
        overlayBar = new SearchPelnoNix(activity, document, activity) {
            {

                setSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.7f : 0.5f, 1.F);
                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // For example, a menu bar 120 high and a browse bar 150 high give margins of 120
                // at the top and 150 at the bottom. A missing bar contributes 0.
                barParams.setMargins(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, pelnoNix != null ? pelnoNix.getLayoutParams().height : 0);

                setLayoutParams(barParams);
                addSlideListener(new SlidingPanel.OnSlideListener() {

                    @Override
                    public void onStateChanged(boolean state) {
                        // Written onto the current state instance. Opening this panel clears the
                        // side and dropdown flags so only one panel is open, then the bars are
                        // re-applied.
                        ReaderBarsController.this.state.overlayShown = state;

                        if (ReaderBarsController.this.state.overlayShown) {
                            ReaderBarsController.this.state.sideShown = false;
                            ReaderBarsController.this.state.dropdownShown = false;
                        }

                        updateBarVisibility();

                    }
                });
            }
        };

        secondaryBar = new AnnotationPelnoNix(activity, document, activity) {
            {

                addTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // Touching the panel stops the countdown. Returning false leaves the touch
                        // to the panel.
                        cancelAutoHide();

                        return false;
                    }
                });

                setSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.8f : 0.6f, 1.F);

                FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                barParams.setMargins(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, pelnoNix != null ? pelnoNix.getLayoutParams().height : 0);
                setLayoutParams(barParams);
                addSlideListener(new SlidingPanel.OnSlideListener() {

                    @Override
                    public void onStateChanged(boolean state) {
                        // Mirrors the overlay listener: opening this panel clears the overlay and
                        // dropdown flags before the bars are re-applied.
                        ReaderBarsController.this.state.sideShown = state;

                        if (ReaderBarsController.this.state.sideShown) {
                            ReaderBarsController.this.state.overlayShown = false;
                            ReaderBarsController.this.state.dropdownShown = false;
                        }

                        updateBarVisibility();
                    }
                });
            }
        };

        // Built only when the PDF table of contents has at least one child.
        if (document.getPdfToc() != null && !document.getPdfToc().getChildren().isEmpty()) {
            backgroundBar = new TocPelnoNix(activity, document, activity) {
                {

                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    setPadding(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, 0);

                    setBackgroundFromDescription(document.getMenuBar());

                    addSlideListener(new SlidingPanel.OnSlideListener() {

                        @Override
                        public void onStateChanged(boolean state) {
                            // A callback that reports the value already recorded, such as one
                            // caused by updateBarVisibility opening the bar, does not start
                            // another pass.
                            if (state != ReaderBarsController.this.state.dropdownShown) {
                                ReaderBarsController.this.state.dropdownShown = state;
                                if (ReaderBarsController.this.state.dropdownShown) {

                                    ReaderBarsController.this.state.overlayShown = false;
                                    ReaderBarsController.this.state.sideShown = false;
                                }
                                updateBarVisibility();
                            }

                        }
                    });
                }
            };

            // Attached once, in creation order: background, side toolbar, then debug bar.
            container.addView(backgroundBar);
        }

        if (document.getItemSlot() != null) {
            sideBar = new ReaderSideToolbar(activity, document, activity.getReaderView()) {
                {
                    addSlideListener(new SlidingPanel.OnSlideListener() {

                        @Override
                        public void onStateChanged(boolean state) {

                            // Closing the toolbar jumps straight to autoHideState with setState,
                            // so no parent is recorded. Opening is ignored.
                            if (!state) {
                                ReaderBarsController.this.setState(autoHideState);
                            }
                        }
                    });
                }
            };
            container.addView(sideBar);
            // Params set after addView take effect at the next layout.
            sideBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (EngineConfig.debugEnabled) {
            DebugBar.DebugPanel.rebuild(activity, document.getName(), document, activity.getReaderView(), -1);

            debugBar = new ReaderDebugBar(activity);
            container.addView(debugBar);
            debugBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The debug bar's content starts below the menu bar.
            if (menuBar != null)
                debugBar.setPadding(0, menuBar.getLayoutParams().height, 0, 0);
        }

        // The navigation bars are not attached here; updateBarVisibility adds them when a state's
        // flags call for them.
        primaryNavigationBar = new ExtendedNavigationBar(activity);
        primaryNavigationBar.setLayoutParams(layoutParams);
        primaryNavigationBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        secondaryNavigationBar = new SimpleNavigationBar(activity);
        secondaryNavigationBar.setLayoutParams(layoutParams);

    }

    /**
     * true asks the state to enter hiddenState; false reports the secondary bar hidden.
     */
    protected void dispatchNavigationVisibility(boolean value) {
        if (value) {
            state.onEnterBrowse();
        } else {
            state.onBrowseHidden();
        }
    }

    /**
     * true asks the state to enter dropdownState; false reports the primary bar dismissed.
     */
    protected void dispatchStatusVisibility(boolean value) {
        if (value) {
            state.onEnterSecondary();
        } else {
            state.onBrowseDismissed();
        }
    }

    /**
     * Called when the timer expires with the checker's consent. Only visibleState acts on
     * onBrowseShown, falling back to its parent. The browse bar is notified and told it is hidden
     * even when a transition skipped the state change.
     */
    public void refreshBars() {

        if (!isAnyBarTransitioning())
            state.onBrowseShown();

        if (pelnoNix != null) {
            pelnoNix.getPelnoNixListener().onDisplayStateChanged(pelnoNix.getDisplayStateType());
        }

        // No browse bar is created when the document has no bottom bar or only a stack bar.
        if (pelnoNix != null) {
            pelnoNix.onHidden();
        }

    }

    /**
     * A browse bar exists only when hasPelnoNixLayout is true, so in practice this reports whether
     * it is ADDED.
     */
    public boolean isPelnoNixAdded() {
        if (pelnoNix == null)
            return false;

        return !hasPelnoNixLayout || pelnoNix.getDisplayStateType() == DisplayStateType.ADDED;
    }

    /**
     * A missing browse bar counts as removed.
     */
    public boolean isPelnoNixRemoved() {
        if (pelnoNix == null)
            return true;

        return !hasPelnoNixLayout || pelnoNix.getDisplayStateType() == DisplayStateType.REMOVED;
    }

    /**
     * Reads both navigation bars without null checks, so it needs initViews to have run.
     * SecondaryBarListener, refreshBars, updateUiVisibility and requestToggle use it to skip state
     * changes mid-animation.
     */
    protected boolean isAnyBarTransitioning() {

        // Any bar that is ADDING or REMOVING counts. With a browse bar layout, a null browse
        // bar makes this return true, so every caller guarded by this check skips its state
        // change.
        return secondaryNavigationBar.getDisplayStateType() == DisplayStateType.REMOVING ||
                secondaryNavigationBar.getDisplayStateType() == DisplayStateType.ADDING ||
                primaryNavigationBar.getDisplayStateType() == DisplayStateType.REMOVING ||
                primaryNavigationBar.getDisplayStateType() == DisplayStateType.ADDING ||
                menuBar != null && menuBar.getDisplayStateType() == DisplayStateType.REMOVING ||
                menuBar != null && menuBar.getDisplayStateType() == DisplayStateType.ADDING ||
                hasPelnoNixLayout && (pelnoNix == null || pelnoNix.getDisplayStateType() == DisplayStateType.REMOVING) ||
                hasPelnoNixLayout && (pelnoNix == null || pelnoNix.getDisplayStateType() == DisplayStateType.ADDING);

    }

    /**
     * Reports whether a navigation bar, the browse bar (with a layout) or the menu bar is
     * attached.
     */
    public boolean hasAddedBar() {

        // This throws when a browse bar layout exists without a browse bar.
        return primaryNavigationBar.getDisplayStateType() == DisplayStateType.ADDED ||
                secondaryNavigationBar.getDisplayStateType() == DisplayStateType.ADDED ||
                hasPelnoNixLayout && pelnoNix.getDisplayStateType() == DisplayStateType.ADDED ||
                menuBar != null && menuBar.getDisplayStateType() == DisplayStateType.ADDED;

    }

    /**
     * Schedules hiding bars after 3000ms through the handler
     */
    public void scheduleAutoHide() {
        // Removing the pending message first keeps at most one queued. Repeated calls push the
        // deadline to 3000 ms after the last one.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Field initializers have already built the five states and hideHandler by the time this body
     * runs.
     */
    public ReaderBarsController(ReaderActivity activity, FrameLayout container, AVEDocument document) {

        this.activity = activity;
        this.container = container;
        this.document = document;

        safeHandler = SafeHandler.getInstance().createHandler();

        // Views must exist before setState, because setState runs updateBarVisibility, which reads
        // every bar.
        initViews();
        // Start in the auto hide state
        this.setState(autoHideState);

        // Registered last, so no dispatched event reaches onEvent before a state and the bars
        // exist.
        DispatchListenersManager.getInstance().register(ReaderEventCallback.class, this);

    }

    /**
     * Toggles the bar matching the event type, then updates the bars.
     *
     * @param type The type of event
     * @param obj  Object corresponding the event type
     */
    @Override
    public void onEvent(int type, Object obj) {

        // Each type tests a flag and calls the opposite hook. For example, in visibleState a first
        // type 4 (overlayShown false) calls onDropdownShown and opens overlayBar, and a second
        // type 4 calls onMenuShown and closes it. Hooks a state does not override do nothing.
        switch (type) {
            case 3:
                if (state.isDropdownShown()) {
                    state.onOverlayShown();
                } else {
                    state.onPrimaryTapped();
                }
                break;
            case 4:
                if (state.isOverlayShown()) {
                    state.onMenuShown();
                } else {
                    state.onDropdownShown();
                }
                break;
            case 5:
                if (state.isBottomShown()) {
                    state.onMenuHidden();
                } else {
                    state.onNavigationShown();
                }
                break;
            case 6:
                if (state.isSideShown()) {
                    state.onDismissed();
                } else {
                    state.onNavigationHidden();
                }
                break;
            case 20:
                if (state.isPinned()) {
                    state.onOverlayHidden();
                } else {
                    state.onPinned();
                }
                break;
            default:
                break;
        }

        // Runs for unknown types too, so flags set by slide listeners are re-applied on any event.
        updateBarVisibility();

    }

    /**
     * The hasPelnoNixLayout guard relies on pelnoNix being created whenever that flag is true. The
     * value is forwarded unchanged to both bars.
     */
    public void applyTopInset(int inset) {
        if (hasPelnoNixLayout) {
            pelnoNix.onPageChanged(inset);
        }
        if (menuBar != null) {
            menuBar.onTextsChanged(inset);
        }
    }


    /**
     * Opens or closes the bar matching the event type, then updates the bars.
     *
     * @param type The type of event
     * @param up   Whether the bar is opened
     * @param obj  Object corresponding the event type
     */
    @Override
    public void onEventFlags(int type, boolean up, boolean down, Object obj) {

        // Uses the same type-to-hook mapping as onEvent, but up picks the hook instead of the
        // current flag. Repeating an event therefore leaves the flags where the first one put
        // them.
        switch (type) {
            case 3:
                if (up) {
                    state.onPrimaryTapped();
                } else {
                    state.onOverlayShown();
                }
                break;
            case 4:
                if (up) {
                    state.onDropdownShown();
                } else {
                    state.onMenuShown();
                }
                break;
            case 5:
                if (up) {
                    state.onNavigationShown();
                } else {
                    state.onMenuHidden();
                }
                break;
            case 6:
                if (up) {
                    state.onNavigationHidden();
                } else {
                    state.onDismissed();
                }
                break;
            case 20:
                if (up) {
                    state.onPinned();
                } else {
                    state.onOverlayHidden();
                }
                break;
            default:
                break;


        }

        updateBarVisibility();
    }

    /**
     * Required before the first timer expiry with a browse bar, since the handler calls
     * isVisibleNow on it.
     */
    public void setVisibilityChecker(BarVisibilityChecker visibilityChecker) {
        this.visibilityChecker = visibilityChecker;
    }

    /**
     * Clears only the current state's parent. Called in visibleState, this makes the next fallback
     * go to autoHideState.
     */
    public void resetStateOwner() {
        state.parentState = null;
    }

    /**
     * Marks a layout as pending; cleared when the container size changes.
     *
     * @param value Whether a layout is pending
     */
    public void setLayoutPending(boolean value) {
        layoutPending = value;
    }

    /**
     * Clears the pending layout flag when the container size changes.
     * @param container The layout container
     * @param width The new width
     * @param height The new height
     */
    @Override
    public void onContainerSizeChanged(LayoutContainer container, int width, int height) {
        layoutPending = false;
    }

    /**
     * Flags take effect at once, through updateBarVisibility, without recording a parent.
     */
    protected void setState(ReaderBarState state) {
        this.state = state;

        updateBarVisibility();
    }

    /**
     * true enters the menu, the same as onEnterMenu. false asks visibleState to fall back; every
     * other state ignores it. The browse bar is notified either way.
     */
    public void updateUiVisibility(boolean fromUniqueTap) {
        if (!isAnyBarTransitioning()) {
            if (fromUniqueTap) {
                state.onEnterMenu();
            } else {
                state.onBrowseShown();
            }
        }

        if (pelnoNix != null) {
            pelnoNix.getPelnoNixListener().onDisplayStateChanged(pelnoNix.getDisplayStateType());
        }
    }

    /**
     * A description that disables toggling makes this a no-op. Otherwise onAutoHide alternates
     * between the menu and the state the menu was entered from.
     */
    public void requestToggle() {

        if (document.getMenuBar().isToggleDisabled())
            return;

        if (!isAnyBarTransitioning()) {
            state.onAutoHide();
        }

        if (pelnoNix != null) {
            pelnoNix.getPelnoNixListener().onDisplayStateChanged(pelnoNix.getDisplayStateType());
        }

    }

    public PelnoNix getPelnoNix() {
        return pelnoNix;
    }

    public SecondaryBarListener getSecondaryBarListener() {
        return secondaryBarListener;
    }

    /**
     * Taken from the document's menu-bar description converted through Pixels.toPixels, not from
     * the menuBar view.
     */
    public int computeMenuBarHeight() {
        return Pixels.toPixels(document.getMenuBar().getHeight());
    }

    /**
     * Requires a menu bar, which exists only for documents without an item slot.
     */
    public DisplayStateType getMenuBarDisplayState() {
        return menuBar.getDisplayStateType();
    }

    public PrimaryBarListener getPrimaryBarListener() {
        return primaryBarListener;
    }

    public SearchPelnoNix getOverlayBar() {
        return overlayBar;
    }

    /**
     * States other than autoHideState return to autoHideState. visibleState first clears its
     * dropdown, overlay and debug flags.
     */
    public void dispatchBack() {
        state.onVisible();
    }

    /**
     * Drops the pending expiry, so nothing hides or refreshes until scheduleAutoHide runs again.
     */
    public void cancelAutoHide() {
        hideHandler.removeMessages(0);
    }

    /**
     * Satisfies MenuBarHost with the description-based height.
     */
    @Override
    public int getMenuBarHeight() {
        return computeMenuBarHeight();
    }

    /**
     * Delegates to updateUiVisibility, so true enters the menu and false lets visibleState fall
     * back.
     */
    @Override
    public void setReaderUIVisibility(boolean visible) {
        updateUiVisibility(visible);
    }

}
