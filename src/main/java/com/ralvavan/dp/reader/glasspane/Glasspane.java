package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.widget.Toolbar;

import com.ralvavan.dp.reader.engine.ReaderEventCallback;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.navigationbars.DetectorBar;
import com.ralvavan.dp.reader.glasspane.navigationbars.NavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceCodes;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import app.events.DispatchListenersManager;
import glasspane.events.ShowHideGlasspanebarEvent;
import app.reader.stats.DimenResources;
import app.reader.stats.ReaderOptions;
import app.reader.reflow.ReflowToggleButton;
import view.utils.Pixels;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen overlay that hosts the reader's bars and shows one UI group of them at a time. It
 * fades in and out as a whole, and it switches groups by fading out, then applying the new group
 * when the fade-out ends.
 */
@SuppressLint("ViewConstructor")
public class Glasspane
        extends FadingBar
        implements ReaderEventCallback, ReflowToggleButton.MenuBarHost, UserInterfaceService.ThemeListener
{
    /**
     * Each name must resolve to a GlasspaneBar subclass with a public constructor taking a
     * Glasspane, because bars are created reflectively from names like these.
     */
    public static String[] barClassNames = {
            com.ralvavan.dp.reader.glasspane.ToolbarBar.class.getName(),
            OldAnnotationBar.class.getName(),
            DocumentThumbnailsBrowserBar.class.getName(),
            DetectorBar.class.getName(),
            NavigationBar.class.getName(),
            SettingsBar.class.getName(),
            HelpBar.class.getName(),
            SideToolbarBar.class.getName()
    };

    /**
     * Kept in creation order. The "first activated bar" lookups in selectActiveGroup and
     * applyActiveGroup depend on this order.
     */
    protected List<GlasspaneBar> bars = new ArrayList<GlasspaneBar>();

    /*
     * Emulates Activity Manager's management of ui groups
     */
    protected int currentGroup = -1;
    /**
     * -1 means automatic mode. Any other value is a forced group: toggling then alternates between
     * this group and group 0.
     */
    protected int desiredGroup = -1;
    /**
     * Group to apply when the current fade-out ends, or -1 if none. applyPendingGroup resets it to
     * -1.
     */
    protected int pendingGroup = -1;

    /*
     * Caches bar lookup
     */
    SparseArray<GlasspaneBar> barsById = new SparseArray<GlasspaneBar>();

    public PelnoNixDescription pelnoNixDescription;
    public MenuBarDescription menuBarDescription;

    /**
     * size of the smallest panel in pixels
     */
    private int minSlidingPanelSize;

    private UserInterfaceService.Theme theme;

    public Glasspane(
            Context context,
            String path,
            AVEDocument document,
            List<DocumentInfo> documentsInfo,
            final ReaderView readerView,
            String[] glasspaneBarNames,
            UserInterfaceService.Theme theme
    ) {
        super(context);
        pelnoNixDescription = document.getCurrentLayout(context).getPelnoNix();
        menuBarDescription = document.getMenuBar();
        // Read once at construction; later changes to the resource are not picked up.
        minSlidingPanelSize = Pixels.toPixels(getResources().getDimensionPixelSize(DimenResources.minSlidingPanelSize));
        this.theme = theme;

        List<Integer> ids = new ArrayList<Integer>();
        for(String name : glasspaneBarNames) {
            GlasspaneBar bar;
            View barView;
            try {
                // Any failure while loading or building a bar is caught, including an unknown
                // class, a missing constructor or an exception from createView. That bar is
                // skipped and the rest still load.
                bar = ((Class<GlasspaneBar>) Class.forName(name)).getConstructor(Glasspane.class).newInstance(this);
                barView = bar.createView(context, path, document, documentsInfo, readerView);
                // The first bar with a given id wins. A later duplicate has already built its
                // view, so it is released and its view is never added.
                if (ids.contains(bar.getBarId())){//Manage case with same bar definition -> on bar
                    bar.release();
                    continue;
                }

                this.bars.add(bar);
                addBarView(barView);
                ids.add(bar.getBarId());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Registers for reader events so that onEvent and onEventFlags receive bar toggles.
        DispatchListenersManager.getInstance().register(ReaderEventCallback.class, this);
        // Starts in group 20 when the document has a thumbnails browser description, otherwise in
        // group 0.
        setCurrentGroup(document.getThumbnailsBrowserDescription() != null? 20: 0);
        // Sends state false to every bar with a nonzero id, so all bars start closed.
        dispatchReset();
        initAnimations();
    }

    /**
     * Runs when a fade-out ends. A pending value of -1 makes setCurrentGroup store 0. The overlay
     * fades back in only when a real group was pending.
     */
    private void applyPendingGroup() {
        setCurrentGroup(pendingGroup);
        if (pendingGroup != -1 && getVisibility() != View.VISIBLE) {
            setVisibilityWithAnimation(true);
        }
        pendingGroup = -1;
    }

    /**
     * Ensures that the displayed/hidden state of each bar (well, really it's the views) matches bar's opinion on its own.
     */
    private void syncBarVisibility() {
        for (GlasspaneBar bar : bars) {
            // A null activation means the bar has no opinion of its own. Its visibility is then
            // left to the group rules.
            if (bar.activated == null) {
                continue;
            }

            if (bar.activated && bar.getView2().getVisibility() != View.VISIBLE) {
                bar.getView2().setVisibility(View.VISIBLE);
            } else if (!bar.activated && bar.getView2().getVisibility() != View.GONE) {
                bar.getView2().setVisibility(View.GONE);
            }
        }
    }

    /**
     * A group can only be switched while the overlay is hidden. If it is showing, the switch is
     * queued in pendingGroup and performed by onAnimationEnd after the fade-out.
     */
    private void showGroup(int group) {
        if (getVisibility() == View.VISIBLE) {
            //There is at least one glasspane bar opened -> to change group, close group
            pendingGroup = group;
            setVisibilityWithAnimation(false);
        } else {
            //There is no glasspane bar opened -> we can change group instantly
            setCurrentGroup(group);
            setVisibilityWithAnimation(true);
            requestInsets();
        }
    }

    private List<Integer> getActivatedFeatures() {
        List<Integer> activatedFeatures = new ArrayList<>();
        for (GlasspaneBar bar : bars) {
            if (bar.activated != null && bar.activated) {
                activatedFeatures.add(Integer.valueOf(bar.group));
            }
        }
        return activatedFeatures;
    }

    /**
     * Only acts when the group changes. Bars are matched against the argument as passed, while -1
     * is stored as 0. A bar is shown when it is in the group and not deactivated, or when it lists
     * the group as an extra group and is activated.
     */
    private void setCurrentGroup(int group) {
        if (currentGroup != group) {
            currentGroup = group != -1 ? group : 0;
            for (GlasspaneBar bar : bars) {
                if (bar.group == group && (bar.activated == null || bar.activated)) {
                    bar.getView2().setVisibility(View.VISIBLE);
                } else if (bar.groups != null && bar.groups.contains(group) && bar.activated != null && bar.activated) {
                    bar.getView2().setVisibility(View.VISIBLE);
                } else {
                    bar.getView2().setVisibility(View.GONE);
                }
                // Bars showing the group as an extra group are told false; bars whose own group
                // this is are told true.
                if (bar.groups != null && bar.groups.contains(group) && bar.activated != null && bar.activated) {
                    bar.onGroupShown(false);
                } else if (bar.group == group) {
                    bar.onGroupShown(true);
                }
            }
        } else {
            syncBarVisibility();
        }
    }

    /**
     * An unknown id counts as ready.
     */
    private boolean isBarReady(int barId) {
        GlasspaneBar bar = findBar(barId);
        return bar != null ? bar.isAvailable() : true;
    }

    /**
     * Does nothing while a group is forced. Unlike applyActiveGroup, it never clears the desired
     * group when no bar is activated.
     */
    public void selectActiveGroup() {
        if(desiredGroup != -1) {
            // Some ui group is in forced visibility mode, don't touch it
            return;
        }

        int groupId = -1;
        for(GlasspaneBar bar : bars) {
            if (bar.activated != null && bar.activated) {
                groupId = bar.group;
                break;
            }
        }
        if (groupId != -1) {
            setDesiredGroup(groupId);
        }
    }

    /**
     * Sets the desired group to the group of the first activated bar, or -1 if no bar is activated
     */
    public void applyActiveGroup() {
        int groupId = -1;
        for(GlasspaneBar bar : bars) {
            if (bar.activated != null && bar.activated) {
                groupId = bar.group;
                break;
            }
        }
        setDesiredGroup(groupId);
    }

    public void setVisibilityForGroups(List<Integer> glasspaneBars, boolean activated) {
        for(GlasspaneBar bar : bars) {
            if (glasspaneBars.contains(bar.barId))
                bar.getView2().setVisibility(activated?VISIBLE:GONE);
        }
    }

    @Override
    public void onEvent(int category,  Object extra) {
        // Treats the event as a toggle of the bar with this id. All bars are reset first. If the
        // bar was not ready, the overlay is opened and the bar is sent state true. Example: a
        // HelpBar whose panel is hidden reports not ready, so it opens; if its panel is shown, it
        // closes.
        boolean wasReady = isBarReady(category);
        dispatchReset();//Reset bars
        if (!wasReady&&getVisibility() != View.VISIBLE) {
            toggleVisibility();
        }
        dispatchBarState(category, wasReady, !wasReady, true, extra);
    }

    @Override
    public void onEventFlags(int category, boolean state, boolean animated, Object extra) {
        boolean wasReady = isBarReady(category);
        // A true state always makes the overlay visible. Hiding happens only for category 0.
        if(state && getVisibility() != View.VISIBLE) {
            // show everything
            if(animated) {
                toggleVisibility();
            } else {
                setVisibility(View.VISIBLE);
                setSystemUiVisible(true);
            }
        } else if(category == 0 && getVisibility() == View.VISIBLE) {
            // hide everything
            if(currentGroup != 10 && currentGroup != 11) {
                if(animated) {
                    toggleVisibility();
                } else {
                    setVisibility(View.GONE);
                    setSystemUiVisible(false);
                }
            }
        }
        dispatchBarState(category, wasReady, state, animated, extra);
    }

    public Toolbar getSupportToolbar() {
        ToolbarController toolbarController = getToolbarController();
        return toolbarController!=null?toolbarController.getToolbar():null;
    }

    public ToolbarController getToolbarController() {
        GlasspaneBar bar = findBar(1);
        return bar instanceof ToolbarController?(ToolbarController)bar:null;
    }

    @Override
    public void setFadingIn(boolean fadingIn) {
        super.setFadingIn(fadingIn);
        for (GlasspaneBar bar : bars) {
            bar.onPanelShownChanged(fadingIn);
        }
        // System bars reappear on fade-in only in group 0. Fade-out always hides them.
        if (currentGroup == 0) {
            setSystemUiVisible(true);
        }
    }

    @Override
    public void setFadingOut(boolean fadingOut) {
        super.setFadingOut(fadingOut);
        for (GlasspaneBar bar : bars) {
            bar.onPanelHiddenChanged(fadingOut);
        }
        setSystemUiVisible(false);
    }

    /**
     * Shows (fading in) or hides (fading out) the pane; the bars learn it as for any fade.
     */
    public void setShown(boolean shown) {
        setVisibilityWithAnimation(shown);
    }

    @Override
    public void toggleVisibility() {
        // When the menu bar description says hidden, the overlay never toggles.
        if (getMenuBarDescription().isHidden()){
            return;
        }
        // In automatic mode, group 0 bars (and activated bars that also list group 0) are made
        // visible before the fade, and deactivated bars are hidden.
        if (desiredGroup == -1) {
            for (GlasspaneBar bar : bars) {
                if ((bar.group == 0 ||
                        bar.groups != null && bar.groups.contains(0) && bar.activated != null && bar.activated)
                        && bar.getView2().getVisibility() != View.VISIBLE) {
                    bar.getView2().setVisibility(View.VISIBLE);
                } else if (bar.activated != null && !bar.activated && bar.getView2().getVisibility() != View.GONE) {
                    bar.getView2().setVisibility(View.GONE);
                }
            }
            super.toggleVisibility();
        } else {
            // In forced mode, this alternates between the desired group and group 0.
            showGroup(desiredGroup == currentGroup ? 0 : desiredGroup);
        }
    }

    public void refreshBars() {
        for(GlasspaneBar bar : bars) {
            if (bar.activated != null && bar.activated)
                bar.refresh();
        }
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
        this.theme = theme;
        applyTheme(theme, -1);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Only the fade-out end applies group changes. A fade-in end just requests insets again.
        if (animation == fadeOutAnimation) { // fade out end
            if (pendingGroup == -1) { // we're not programmatically changing the state in the midst of a fade out
                if (currentGroup != 0) { // we're at the end of a fadeoutAll
                    setCurrentGroup(0);
                } else { // we're simply hiding the glasspane
                    applyPendingGroup();
                }
            } else { // group change or programmatic hiding,
                applyPendingGroup();
            }
        }
        requestInsets();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // System window insets become padding only in group 0. Other groups draw edge to edge.
        if(currentGroup==0)
            setPadding(insets.getSystemWindowInsetLeft(),insets.getSystemWindowInsetTop(),insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        else
            setPadding(0, 0, 0, 0);
        // Insets are consumed here so that child bars never receive them.
        return insets.consumeSystemWindowInsets();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for(GlasspaneBar bar : bars) {
            bar.onBarConfigurationChanged(newConfig);
        }
    }

    public void refreshBarsForGroups(List<Integer> glasspaneBarsToRefresh) {
        for(GlasspaneBar bar : bars) {
            if (glasspaneBarsToRefresh.contains(bar.barId))
                bar.refresh();
        }
    }

    public void applyTheme(UserInterfaceService.Theme theme, int barId) {
        for(GlasspaneBar bar : bars) {
            if (barId != -1 && barId != bar.getBarId()) {
                continue;
            }
            bar.onThemeChanged(theme);
        }
    }

    public void releaseBars() {
        for(GlasspaneBar bar : bars) {
            bar.release();
        }
    }

    public void setBarsFloating(boolean floating) {
        for(GlasspaneBar bar : bars) {
            bar.onFloatingChanged(floating);
        }
    }

    /**
     * Activates any menu bar mapped to 'group'
     * @param group the ui group to show, or -1 for auto management
     */
    public void setDesiredGroup(int group) {
        if(desiredGroup != group) {
            // Asking for group 0 stores -1, which returns to automatic mode; showGroup then
            // receives -1. System UI is hidden for every request except group 0.
            desiredGroup = group != 0 ? group : -1;
            showGroup(desiredGroup);
            if(group != 0) {
                setSystemUiVisible(false);
            }
        } else {
            // nothing to do, just sync our bars
            syncBarVisibility();
        }
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {

        if(this.desiredGroup != -1) {
            // ui force mode, toggle the forced group out mode
            this.showGroup(this.currentGroup == this.desiredGroup ? 0 : this.desiredGroup);
        } else if (visible != (this.getVisibility() == View.VISIBLE)) {
            this.setVisibilityWithAnimation(visible);
        }
    }

    public void dispatchBarState(int barId, boolean wasVisible, boolean visible, boolean animated, Object extra) {

        // Listeners and the bus hear only real changes, but every bar below still gets the
        // dispatch, even when the state is unchanged.
        if(wasVisible != visible) {
            // tell everyone about the state change
            UserInterfaceService uiService = (UserInterfaceService) ((AVEReaderContext)getContext()).getService(9);
            if(uiService != null)
                uiService.setFeatureEnabled(UserInterfaceCodes.toFeatureCode(barId), visible);

            // Fire new sq event
            BusProviderInterface busProviderInterface = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            // Only positive ids post a bus event, so a reset with -1 does not.
            if(barId > 0 && busProviderInterface!=null) {
                busProviderInterface.post(new ShowHideGlasspanebarEvent(findBar(barId), visible));
            }
        }

        for(GlasspaneBar bar : bars) {
            bar.dispatchEvent(barId, visible, animated, extra);
        }
    }

    public void dispatchBarLayout(int top, int left, int right) {
        for(GlasspaneBar bar : bars) {
            bar.onLayoutChanged(top, left, right);
        }
    }

    public GlasspaneBar findBar(int barId) {

        // The cache is filled lazily from the bar list, and only found ids are cached.
        int index = barsById.indexOfKey(barId);
        if(index > 0) {
            return barsById.valueAt(index);
        }

        // not found in the cache, look up in the bar list
        for(GlasspaneBar bar : bars) {
            if(bar.barId == barId) {
                // cache the result
                barsById.append(barId, bar);
                return bar;
            }
        }
        return null;
    }

    /** The bar whose id is of this feature code (UserInterfaceCodes.toFeatureCode), or null. */
    public GlasspaneBar findFeatureBar(int featureCode) {
        for (GlasspaneBar bar : bars) {
            if (UserInterfaceCodes.toFeatureCode(bar.barId) == featureCode) {
                return bar;
            }
        }
        return null;
    }

    public void setSystemUiVisible(boolean visible) {

        // When fullscreen is locked, system UI flags are never changed here.
        if (ReaderOptions.getInstance().isFullscreenReaderLocked()) {
            return;
        }

        ((Activity)getContext()).getWindow().getDecorView().setSystemUiVisibility(visible
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void requestInsets() {
        requestApplyInsets();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Returns true so that insets are not propagated further down the hierarchy.
        super.fitSystemWindows(insets);
        return true;
    }

    public PelnoNixDescription getPelnoNixDescription() {
        return pelnoNixDescription;
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    public int getDesiredGroupID() {
        return desiredGroup;
    }

    public MenuBarDescription getMenuBarDescription() {
        return menuBarDescription;
    }

    @Override
    public int getMenuBarHeight() {
        // Requires a bar with id 1. If none exists, findBar returns null and this call throws.
        return findBar(1).getView2().getHeight();
    }

    public int getMinSlidingPanelSize() {
        return minSlidingPanelSize;
    }

    public UserInterfaceService.Theme getReaderTheme() {
        return theme;
    }

    /**
     * -1 targets every bar; see GlasspaneBar.dispatchEvent.
     */
    public void dispatchReset() {
        dispatchBarState(-1, false, false, true, null);
    }

    /**
     * The toolbar bar always has id 1 and group 0; getToolbarController and getMenuBarHeight look
     * it up by that id.
     */
    public abstract static class ToolbarController extends GlasspaneBar
                {

        public ToolbarController(Glasspane glasspane) {
            super(glasspane, 1, 0);
        }

        public Toolbar getToolbar() {
            return null;
        }

        public boolean onMenuItemSelected(MenuItem item) {
            return false;
        }

        public boolean onCreateMenu(Menu menu) {
            return false;
        }
    }

    public static abstract class GlasspaneBar implements UserInterfaceService.ThemeListener {
        /**
         * Identifier of the bar
         */
        protected int barId;
        /**
         * Additional ui groups this bar shows under while it is activated
         */
        protected List<Integer> groups;
        /**
         * Ui group this bar belongs to
         */
        protected int group;
        /**
         * Three states: true means activated, false means deactivated, and null means the bar
         * follows the group rules only.
         */
        protected Boolean activated;

        /**
         * Reference to the glasspane to access everything
         */
        protected Glasspane glasspane;

        public GlasspaneBar(Glasspane glasspane) {
            this(glasspane, 0, 0);
        }

        public GlasspaneBar(Glasspane glasspane, int barId, int group) {
            this.glasspane = glasspane;
            this.barId = barId;
            this.group = group;
            this.groups = null;
        }

        public GlasspaneBar(Glasspane glasspane, int barId, int group, List<Integer> groups) {
            this.glasspane = glasspane;
            this.barId = barId;
            this.group = group;
            this.groups = groups;
        }

        public abstract View createView(Context context, String path, AVEDocument document, List<DocumentInfo> documentsInfo, ReaderView readerView);

        /**
         * View used by the Glasspane to determine settings
         *
         * @return View of the bar
         */
        public abstract View getView2();

        /**
         * The bar's view, as getView2 gives it.
         */
        public View getView() {
            return getView2();
        }

        /**
         * Called by the Glasspane when its floating mode is changed (i.e. a side panel occupies the area)
         *
         * @param isFloating set to true when the glasspane has properly aligned itself to take this information into account
         */
        public void onFloatingChanged(boolean isFloating) {
            // nop if the bar would be side aligned for ever
        }

        /**
         * Called by the Glapspane when it changes its group mode to true or false.
         * onGroupShown(true) indicates the group is gained
         * onGroupShown(false) indicates the group is lost
         *
         * @param isShown is true when gaining the group and false when losing it
         */
        public void onGroupShown(boolean isShown) {
            // can safely ignore if your bar has no regard for group management
        }

        /**
         * Called by the Glasspane when the glapsspane is opened or closed (open = true, closed = false)
         *
         * @param isShown set to false when beginning to fade out the bar, true when beginning to fade in
         *                the bar
         */
        public void onPanelShownChanged(boolean isShown) {
            // nop
        }

        /**
         * Called by the Glasspane when the glasspane is closing or opening (closed = true, opening = false)
         *
         * @param isHidden set to false when beginning to fade in the bar, true when beginning to fade out the bar
         */
        public void onPanelHiddenChanged(boolean isHidden) {
            // nop
        }

        /**
         * Called by the Glasspane when it detects the reader is changing its surface dimensions.
         */
        public void onLayoutChanged(int userInterface, int width, int height) {
            // nop
        }

        /**
         * Called when another bar changes its activation state
         */
        public void onBarState(boolean state, boolean animate, Object extra) {
            // nop
        }

        /**
         * Called when the bar is released
         */
        public void release() {
            // nop
        }

        /**
         * Called to propagate configuration changes to the bar itself
         */
        public void onBarConfigurationChanged(Configuration newConfig) {

        }

        /**
         * Called to propagate possible data changes and re-show if need be
         */
        public void refresh() {

        }

        /**
         * The glass pane hands a new theme on here; bars that restyle themselves override
         * applyTheme (or this method).
         */
        @Override
        public void onThemeChanged(UserInterfaceService.Theme theme) {
            applyTheme(theme);
        }

        public void applyTheme(UserInterfaceService.Theme theme) {
            // nop
        }

        /**
         * Called by any of the bars to know if we can show this bar at the same time, yes by default
         */
        public boolean isAvailable() {
            return true;
        }

        /**
         * Forwards a state change to onBarState when it targets this bar or all bars (-1)
         */
        public void dispatchEvent(int categoryId, boolean state, boolean animate, Object extra) {
            // Bars with id 0 never receive state events, not even a reset with -1.
            if(barId != 0 && (barId == categoryId || categoryId == -1)) {
                onBarState(state, animate, extra);
            }
        }

        /*
         * Public utilities
         */

        public int getBarId() {
            return barId;
        }

        public Glasspane getGlasspane() {
            return glasspane;
        }
    }
}
