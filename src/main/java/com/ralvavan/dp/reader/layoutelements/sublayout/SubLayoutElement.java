/*
 * Shows a description's pages inside one layout element, using a single SubLayoutPagerPage when
 * there is exactly one page and a swiping Pager backed by a ListPagerAdapter when there are
 * several; with zero pages neither is used and most mode-dependent calls do nothing. loadElement
 * builds and hides the chosen view and creates the arrow hints, onStart enables loading, and
 * onStop, resetState and unloadElement detach and reattach child event wells and listeners on the
 * shared eventWell. Page switches go through setContentIndex, which fades the current view out
 * before moving the pager. The pager then reports the selection through onPageSelected, which
 * rewires the new page's container and notifies SubLayoutListeners. Scroll-permit callbacks and
 * the page position decide which fading arrow hints are visible, and PageState carries the page
 * index, scroll offset and child states for saving and restoring.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import view.utils.Pixels;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.engine.navigation.EdgeSide;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.PagedLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;
import com.ralvavan.dp.reader.model.layoutelements.states.PageState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.widget.pager.adapter.ListPagerAdapter;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.animation.FadeAnimator;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import app.reader.stats.ResourceIds;

import pager.touch.DelegatingEventWell;

import events.ElementEvent;
import events.VisitorTarget;

/**
 * Registered as the pager's selection and scroll listener, as a layout listener on page
 * containers, as the current layout pager's load listener, and as the scroll-permit receiver of
 * the current container; those callbacks drive hint visibility and the fade-in of the content
 * view.
 */
public class SubLayoutElement extends LayoutElement<PagedLayoutDescription> implements
        PagerSelectionListener, LayoutContainer.LayoutContainerListener,
        ILayoutPager.LayoutPagerLoadListener, LayoutContainer.OnLayoutContainerScrollPermit {

    /**
     * Parent event well of this element; the event well of the active container or pager is added
     * to it and removed from it as pages and lifecycle states change.
     */
    protected SubLayoutEventWellListener eventWell;
    /**
     * Used only when the description has exactly one page.
     */
    private SubLayoutPagerPage subLayoutPager;
    /**
     * Used only when the description has more than one page; it is created up front in initViews
     * either way.
     */
    private Pager pager;
    private ListPagerAdapter pagerAdapter;
    /**
     * Same list instance the adapter was built with, so it is cleared and refilled in place.
     */
    private List<Page> pages;
    /**
     * Set while a page switch started by setContentIndex is in progress; further switches are
     * ignored until clearTransitionRunnable resets it.
     */
    private boolean transitionPending;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    /**
     * The hint animators stay null until createHints runs, and the show and hide helpers check for
     * that.
     */
    private FadeAnimator nextHintAnimator;
    private FadeAnimator previousHintAnimator;

    private ImageView nextHintView;
    private ImageView previousHintView;
    /**
     * Natural pixel sizes of the hint images; setFactorScale multiplies them and onStop restores
     * them.
     */
    private Constants.Size nextHintSize;
    private Constants.Size previousHintSize;

    boolean scrollForwardBlocked = false;
    boolean scrollBackwardBlocked = false;

    private EventListenerList listeners = new EventListenerList();

    /**
     * -1 means no page has been selected yet, and onPageSelected then skips detaching a previous
     * container.
     */
    private int currentIndex = -1;

    /**
     * Callback to reset transition Boolean flag
     */
    Runnable clearTransitionRunnable = new Runnable() {

        @Override
        public void run() {
            transitionPending = false;
        }
    };

    /**
     * Posted by hideViewThen as a delayed fallback that fades the content view back in.
     */
    private Runnable hideViewRunnable = new Runnable() {

        @Override
        public void run() {
            showCurrentView();
        }
    };

    /**
     * The view added by loadElement: the pager, the single-page pager, or null when there are no
     * pages.
     */
    private View currentView = null;

    /**
     * Returns false when the current page still has a following page in reading order: middle
     * pages, the first page in normal reading, or the last page in inversed reading. It returns
     * true otherwise, including when arrows are off or there is only one page. Example: with 5
     * pages in normal reading at index 4, none of the three conditions match, so it returns true
     * and a lost left or top permit may hide the next hint.
     */
    private boolean isNextHintNeeded() {
        if (description.isArrowsShown() && isMultiPage()) {
            int pageCount = pager.getPageCount();
            int index = pager.getCurrentPage();

            if ((index > 0 && index < pageCount - 1) ||
                    (index == 0 && !pager.isInversedReading()) ||
                    (index == pageCount - 1 && pager.isInversedReading())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Mirror of isNextHintNeeded for the other direction. It returns false for middle pages, the
     * first page in inversed reading and the last page in normal reading, so a lost right or
     * bottom permit does not hide a previous hint that page navigation still needs.
     */
    private boolean isPreviousHintNeeded() {
        if (description.isArrowsShown() && isMultiPage()) {
            int pageCount = pager.getPageCount();
            int index = pager.getCurrentPage();

            if ((index > 0 && index < pageCount - 1) ||
                    (index == 0 && pager.isInversedReading())
                    ||
                    (index == pageCount - 1 && !pager.isInversedReading())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only ever shows hints and never hides them. A middle page gets both hints, the first page
     * gets next (normal) or previous (inversed), and the remaining case, the last page, gets next
     * when inversed and previous otherwise. Example: 3 pages in inversed reading at index 2 falls
     * through to the third branch and shows the next hint.
     */
    private void updateHintsForPage(Pager pager, int index) {
        if (description.isArrowsShown()) {
            scrollBackwardBlocked = false;
            scrollForwardBlocked = false;
            int pageCount = pager.getPageCount();

            // Both blocked flags are cleared first, so every page change starts with both
            // directions unblocked.
            if ((index > 0 && index < pageCount - 1)) {
                showPreviousHint();
                showNextHint();
            } else {
                if (index == 0 && !pager.isInversedReading()) {
                    showNextHint();
                } else if (index == 0 && pager.isInversedReading()) {
                    showPreviousHint();
                } else if (pager.isInversedReading()) {
                    showNextHint();
                } else {
                    showPreviousHint();
                }
            }
        }
    }

    /**
     * Builds the two arrow ImageViews and their fade animators and adds them to this element.
     * loadElement calls it after adding the content view, so the hints come later in child order
     * and draw above the content.
     */
    private void createHints() {
        nextHintView = new ImageView(getContext());
        previousHintView = new ImageView(getContext());

        // A margin of 10 passed through Pixels.toPixels, applied on the sides facing the element's
        // edges.
        int margin = Pixels.toPixels(10);

        // Vertical scrolling puts previous at the top right and next at the bottom right;
        // horizontal scrolling puts previous at the bottom left and next at the bottom right.
        if (getLayoutElementDescription().isVerticalScroll()) {
            int next = ResourceIds.nextHintVertical;
            int previous = ResourceIds.previousHintVertical;

            nextHintView.setImageResource(next);
            previousHintView.setImageResource(previous);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
            // allocates no bitmap; the same Options object is reused for the second image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), next, options);
            nextHintSize = new Constants.Size(options.outWidth, options.outHeight);
            BitmapFactory.decodeResource(getResources(), previous, options);
            previousHintSize = new Constants.Size(options.outWidth, options.outHeight);

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) previousHintSize.width, (int) previousHintSize.height);
            param.gravity = Gravity.RIGHT | Gravity.TOP;
            param.setMargins(0, margin, margin, 0);
            previousHintView.setLayoutParams(param);

            param = new FrameLayout.LayoutParams((int) nextHintSize.width, (int) nextHintSize.height);
            param.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            param.setMargins(0, 0, margin, margin);
            nextHintView.setLayoutParams(param);

        } else {
            int next = ResourceIds.nextHintHorizontal;
            int previous = ResourceIds.previousHintHorizontal;

            nextHintView.setImageResource(next);
            previousHintView.setImageResource(previous);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), next, options);
            nextHintSize = new Constants.Size(options.outWidth, options.outHeight);
            BitmapFactory.decodeResource(getResources(), previous, options);
            previousHintSize = new Constants.Size(options.outWidth, options.outHeight);

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) previousHintSize.width, (int) previousHintSize.height);
            param.gravity = Gravity.LEFT | Gravity.BOTTOM;
            param.setMargins(margin, 0, 0, margin);
            previousHintView.setLayoutParams(param);

            param = new FrameLayout.LayoutParams((int) nextHintSize.width, (int) nextHintSize.height);
            param.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            param.setMargins(0, 0, margin, margin);
            nextHintView.setLayoutParams(param);
        }


        nextHintView.setAdjustViewBounds(true);
        previousHintView.setAdjustViewBounds(true);

        // Hints start invisible; updateHintsForPage and the scroll-permit callbacks fade them in
        // later.
        nextHintView.setVisibility(View.INVISIBLE);
        previousHintView.setVisibility(View.INVISIBLE);

        nextHintAnimator = new FadeAnimator(nextHintView);
        nextHintAnimator.setFadeInDuration(200);
        nextHintAnimator.setFadeOutDuration(200);
        // Fade in, fade out and the pause between animations are each 200 ms for both hints.
        nextHintAnimator.setDurationBetweenAnnaimation(200);

        previousHintAnimator = new FadeAnimator(previousHintView);
        previousHintAnimator.setFadeInDuration(200);
        previousHintAnimator.setFadeOutDuration(200);
        previousHintAnimator.setDurationBetweenAnnaimation(200);

        addView(previousHintView);
        addView(nextHintView);
    }

    private void hideNextHint() {
        if (nextHintAnimator != null) {
            nextHintAnimator.makeViewInvisibleAfterAnimation();
        }
    }

    private void hidePreviousHint() {
        if (previousHintAnimator != null) {
            previousHintAnimator.makeViewInvisibleAfterAnimation();
        }
    }

    private void showNextHint() {
        if (nextHintAnimator != null) {
            nextHintAnimator.makeViewVisibleAfterAnimation();
        }
    }

    private void showPreviousHint() {
        if (previousHintAnimator != null) {
            previousHintAnimator.makeViewVisibleAfterAnimation();
        }
    }

    /**
     * In horizontal mode a right permit controls the previous hint; a lost permit hides the hint
     * only when isPreviousHintNeeded allows it.
     */
    @Override
    public void setRightScrollPermit(boolean scrollPermit) {
        if (scrollPermit && !description.isVerticalScroll()) {
            showPreviousHint();
        } else if (isPreviousHintNeeded() && !description.isVerticalScroll()) {
            hidePreviousHint();
        }
    }

    /**
     * In vertical mode a bottom permit controls the previous hint, with the same hide rule as the
     * right permit.
     */
    @Override
    public void setBottomScrollPermit(boolean scrollPermit) {
        if (scrollPermit && description.isVerticalScroll()) {
            showPreviousHint();
        } else if (isPreviousHintNeeded() && description.isVerticalScroll()) {
            hidePreviousHint();
        }
    }

    /**
     * In horizontal mode a left permit controls the next hint; a lost permit hides it only when
     * isNextHintNeeded allows it.
     */
    @Override
    public void setLeftScrollPermit(boolean scrollPermit) {
        if (scrollPermit && !description.isVerticalScroll()) {
            showNextHint();
        } else if (isNextHintNeeded() && !description.isVerticalScroll()) {
            hideNextHint();
        }
    }

    /**
     * In vertical mode a top permit controls the next hint.
     */
    @Override
    public void setTopScrollPermit(boolean scrollPermit) {
        if (scrollPermit && description.isVerticalScroll()) {
            showNextHint();
        } else if (isNextHintNeeded() && description.isVerticalScroll()) {
            hideNextHint();
        }
    }

    @Override
    public void showNextContent() {
        super.showNextContent();
        // setContentIndex rejects an index past the last page, so on the last page this only runs
        // the base behaviour.
        setContentIndex(currentIndex + 1);
    }

    /**
     * initViews must run here because isMultiPage, isSinglePage and the lifecycle methods use the
     * pagers it creates.
     */
    public SubLayoutElement(Context context) {
        super(context);
        currentIndex = -1;
        initViews();
    }

    /**
     * Acts only when the view is INVISIBLE, so repeated calls from the load, replace and fallback
     * callbacks do not restart a running fade-in.
     */
    public void showCurrentView() {
        if (currentView != null && currentView.getVisibility() == View.INVISIBLE) {
            currentView.setVisibility(View.VISIBLE);
            currentView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Hides current view setting its visibility to INVISIBLE and runs runnable
     * callback.
     *
     * Defines a timer to programmatically make the view visible after 3
     * seconds.
     *
     * @param callback run once the view is hidden, or at once if it is not visible
     */
    public void hideViewThen(final Runnable callback) {
        // Each call replaces the listener on the shared fadeOutAnimation, so only the most recent
        // callback runs when the fade ends.
        if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Marks the view INVISIBLE once the fade ends, so a later showCurrentView can
                    // fade it back in.
                    currentView.setVisibility(View.INVISIBLE);
                    callback.run();
                }
            });

            currentView.startAnimation(fadeOutAnimation);

            currentView.removeCallbacks(hideViewRunnable);
            // A fallback so the view reappears 3000 ms later even if no load or replace callback
            // calls showCurrentView.
            handler.postDelayed(hideViewRunnable, 3000);
        } else {
            callback.run();
        }
    }

    /**
     * Searches pages in order and returns the index of the first page holding an
     * LEMarkerDescription whose marker name equals anchorName. It returns 0 when the anchor is
     * null, the pages are null or no marker matches. Example: with pages A, B and C and the marker
     * on C, indexOf gives 2.
     */
    public int findPageIndex(String anchorName) {
        List<Page> pages = description.getPages();
        int pageIndex = 0;
        boolean found = false;
        if (anchorName != null && pages != null) {
            for (Page p : pages) {
                List<LayoutElementDescription> children = p.getElements();
                for (LayoutElementDescription e : children) {
                    if (e instanceof LEMarkerDescription) {
                        String markerName = ((LEMarkerDescription) e).getMarkerName();
                        if (markerName.equals(anchorName)) {
                            pageIndex = pages.indexOf(p);
                            found = true;
                            break;
                        }
                    }
                }
                // Stops the outer loop as well, so the first matching page wins.
                if (found)
                    break;
            }
        }

        return pageIndex;
    }

    /**
     * A null anchor is ignored. On the current page the element is zoomed to directly. Otherwise
     * setContentIndex is called first, and the zoom then targets whatever container is current at that
     * moment.
     */
    public void restoreLocation(Anchor location) {
        if (location != null) {
            // The anchor's offset is used as the content index of the page to show.
            int contentId = location.getOffset();
            if (contentId == currentIndex) {
                LayoutContainer layout = getCurrentLayoutContainer();
                if (layout != null) {
                    layout.zoomToElementWithId(location.getLayoutElement());
                }
            } else {
                setContentIndex(contentId);
                LayoutContainer layout = getCurrentLayoutContainer();
                if (layout != null) {
                    layout.zoomToElementWithId(location.getLayoutElement());
                }
            }
        }
    }

    @Override
    public void unloadElement() {
        // After this, onPageSelected treats the next selection as the first and detaches nothing.
        currentIndex = -1;
        if (isMultiPage()) {
            eventWell.removeChild(pager.getPagerLayoutEventWell());
            // In multi-page mode the pager's own event well is detached. In single-page mode the
            // container's well is detached and the single pager is destroyed.
            pager.refreshNeighbourPagers();
        } else if (isSinglePage()) {
            eventWell.removeChild(subLayoutPager.getLayoutContainer().getEventWellListener());
            subLayoutPager.destroy();
        }
    }

    protected void notifyPageChanged(int pageIndex) {
        for (SubLayoutListener l : listeners.getListeners(SubLayoutListener.class)) {
            l.onPageChanged(this, pageIndex);
        }
    }

    @Override
    public void resetState() {
        // Fades the content view in if an earlier hideViewThen left it invisible.
        showCurrentView();
        if (isMultiPage()) {
            eventWell.addChild(pager.getPagerLayoutEventWell(), false);
            pager.addScrollListener(this);
            pager.loadCurrentPager();

            // Also attaches the current page's container as a layout listener and adds its well
            // with the true flag, as onPageSelected does on every page change.
            LayoutContainer layoutView = pager.getPagerAt(currentIndex).getLayoutContainer();
            if (layoutView != null) {
                layoutView.addLayoutListener(this);
                eventWell.addChild(layoutView.getEventWellListener(), true);
            }
        } else if (isSinglePage()) {
            eventWell.addChild(subLayoutPager.getLayoutContainer().getEventWellListener(), false);
            subLayoutPager.load();
        }
    }

    /**
     * Gives the active container or containers bounds of the element's size at origin 0,0. A
     * single pager still waiting for its model is skipped.
     */
    public void updateViewportSize() {
        if (isSinglePage()) {
            if (subLayoutPager.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel) {
                subLayoutPager.getLayoutContainer().applyParentBounds(new Constants.Rect(
                        0,
                        0,
                        layoutRect.size.width,
                        layoutRect.size.height));
            }

        } else if (isMultiPage()) {
            pager.setParentBoundsOnPagers(new Constants.Rect(0, 0, layoutRect.size.width, layoutRect.size.height));
        }

    }

    /**
     * Ignored for a single page. The previous container loses its scroll-permit receiver and event
     * well before currentIndex moves, so only the newly selected page's container stays wired to
     * this element.
     */
    @Override
    public void onPageSelected(Pager p, int index, ITouchEventWell view) {
        if (pages.size() > 1) {
            if (currentIndex != -1 && pager.getPagerAt(currentIndex) != null) {
                LayoutContainer containerView = pager.getPagerAt(currentIndex).getLayoutContainer();
                containerView.setOnLayoutContainerScrollPermit(null);
                eventWell.removeChild(containerView.getEventWellListener());
            }

            currentIndex = index;

            // Hints are updated with the new index before listeners are notified.
            updateHintsForPage(p, index);

            LayoutContainer containerView = pager.getPagerAt(currentIndex).getLayoutContainer();
            containerView.addLayoutListener(this);
            eventWell.addChild(containerView.getEventWellListener(), true);
            notifyPageChanged(index);

            // Attached last, so scroll permits from the new container only arrive after it is
            // fully wired.
            containerView.setOnLayoutContainerScrollPermit(this);
        }
    }

    /**
     * Multi-page mode loads the pager's neighbours; single-page mode prepares the one layout. With
     * zero pages it does nothing.
     */
    public void loadPages() {
        if (isMultiPage()) {
            pager.loadAllNeighbours();
        } else if (isSinglePage()) {
            subLayoutPager.prepareLayout();
        }
    }

    @Override
    public void loadElement() {
        // The start location is read here because the anchor zoom below needs it; getStartArticle
        // reads it again to pick the start index.
        ReaderLocation location = getLayoutElementDescription().getStartLocation();
        currentIndex = getStartArticle();
        setBackgroundColor(description.getBackgroundColor());
        currentView = null;
        // Clears the previous load's content and hint views; createHints adds fresh hints further
        // down.
        removeAllViews();
        // the pager is added back below: a fade left on it (showCurrentView's, kept by setFillAfter) would keep it as a
        // disappearing child too, which the next draw detaches from the window while it stays shown
        clearDisappearingChildren();
        // Cleared and refilled instead of replaced, because the adapter holds this exact list.
        pages.clear();
        // Less-one mode is on for every page only when its mode value is non-zero and it is also
        // marked active.
        final boolean lessOneEnabled = getLayoutElementDescription().getLessOneMode() != 0
                && getLayoutElementDescription().isLessOneActive();
        for (Page page : description.getPages()) {
            page.setLessOneEnabled(lessOneEnabled);
        }

        if (isMultiPage()) {
            // Page loading stays off until onStart turns it back on.
            pager.setLoadEnabled(false);
            // A navigation mode of -1 re-initializes the pager with NavigationModeType.NONE
            // instead of the SWIPE mode it was created with.
            if (getLayoutElementDescription().getPageNavigationMode() == -1) {
                pager.init(AVEDocument.NavigationModeType.NONE);
            }

            pages.addAll(description.getPages());
            // Orientation 1 is vertical and 0 horizontal.
            pager.setOrientation(description.isVerticalScroll() ? 1 : 0);
            pager.setInversedReading(description.isInversedReading());
            pager.setScrollBarVisible(description.isScrollBarShown());
            pager.addScrollListener(this);
            // Installs the adapter, moves to the start page and refreshes the pagers around it,
            // then hides the pager so showCurrentView can fade it in once the current layout pager
            // reports it is loaded.
            Runnable addPagerItem = new Runnable() {

                @Override
                public void run() {
                    pager.setAdapterOnly(pagerAdapter, false);
                    pager.updatePagersForPage(0);
                    pager.setCurrentScreenConditional(currentIndex, false);
                    pager.updatePagersForPage(currentIndex);
                    pager.setVisibility(View.INVISIBLE);
                }
            };
            SafeHandler.getInstance().postAndWait(addPagerItem);
            // This registration is what makes onLayoutPagerLoaded fade the pager in.
            pager.getCurrentLayoutPager().setLayoutPagerLoadListener(this);

            pager.preparePagerStates();
            currentView = pager;
        } else if (isSinglePage() && description.getPages().size() > 0) {
            // A single page gets its model and is unloaded at the left edge, then hidden until it
            // is shown by fading in.
            eventWell.addChild(subLayoutPager.getLayoutContainer().getEventWellListener(), false);
            subLayoutPager.updateModel(description.getPages().get(0));
            subLayoutPager.unload(EdgeSide.LEFT);
            subLayoutPager.setShowScrollBar(description.isScrollBarShown());
            Runnable hideSublayoutPager = new Runnable() {

                @Override
                public void run() {
                    subLayoutPager.setVisibility(View.INVISIBLE);
                }
            };

            SafeHandler.getInstance().postAndWait(hideSublayoutPager);
            currentView = subLayoutPager;
        }

        // An injected state is applied once, after the view exists, and then cleared so a later
        // load does not apply it again.
        if (description.getInjectedState() != null) {
            onStateChanged(description.getInjectedState());
            description.setInjectedState(null);
        }

        // Hints are created only when there is a content view, so with zero pages the animators
        // stay null and the hint helpers do nothing.
        if (currentView != null) {
            addView(currentView);

            if (description.isArrowsShown()) {
                createHints();
            }
        }

        if (description.isArrowsShown()) {
            // Set on the single-page pager in either mode whenever arrows are shown; in multi-page
            // mode onPageSelected sets the receiver on each selected container.
            subLayoutPager.setOnLayoutContainerScrollPermit(this);
        }

        // A location of type 1 is an anchor, as getStartArticle's cast shows. The zoom is posted
        // so it runs after this load finishes, and the container is looked up again when the
        // runnable runs.
        if (location != null && location.getLocationType() == 1
                && getCurrentLayoutContainer() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCurrentLayoutContainer().zoomToElementWithId(
                            ((AnchorLocation) location).getAnchorName());
                }
            });
        }

        loadPages();
        // Marks the content as loaded after the pages have been asked to load.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onStart() {
        // Clears any page-switch lock left over from before a stop.
        transitionPending = false;
        if (isMultiPage()) {
            pager.setLoadEnabled(true);
            pager.startCurrentPagerIfEnabled();
            if (description.isArrowsShown()) {
                // Hints are refreshed for the pager's current screen because loading hid them and
                // nothing else has shown them yet.
                updateHintsForPage(pager, pager.getCurrentScreen());
            }
        } else if (isSinglePage()) {

            subLayoutPager.start();
        }
    }

    @Override
    public void onStop() {
        // Stopping rewinds to the start page, so the next start begins there again.
        currentIndex = getStartArticle();
        if (isMultiPage()) {
            pager.refreshNeighbourPagers();
            eventWell.removeChild(pager.getPagerLayoutEventWell());
            pager.removeScrollListener(this);
            pager.updatePagersForPage(currentIndex);
            pager.preparePagerStates();
            showCurrentPage();
        } else if (isSinglePage()) {
            eventWell.removeChild(subLayoutPager.getLayoutContainer().getEventWellListener());
            subLayoutPager.unload(EdgeSide.LEFT);
        }

        // Every SubLayoutListener is dropped on stop; callers must register again with
        // addSubLayoutListener after each stop.
        for (SubLayoutListener l : listeners.getListeners(SubLayoutListener.class)) {
            listeners.remove(SubLayoutListener.class, l);
        }

        // Undoes the scaling that setFactorScale applied to the hint views.
        if (nextHintView != null) {
            nextHintView.getLayoutParams().width = (int) nextHintSize.width;
            nextHintView.getLayoutParams().height = (int) nextHintSize.height;
        }

        if (previousHintView != null) {
            previousHintView.getLayoutParams().width = (int) previousHintSize.width;
            previousHintView.getLayoutParams().height = (int) previousHintSize.height;
        }
    }

    @Override
    public void accept(ElementEvent e) {
        // VisitorTarget events visit this element directly; all other events go to the base
        // handling.
        if (e instanceof VisitorTarget) {
            ((VisitorTarget) e).visit(this);
        } else {
            super.accept(e);
        }
    }

    @Override
    public void showPreviousContent() {
        super.showPreviousContent();
        // From page 0 the requested index is -1, which setContentIndex rejects.
        setContentIndex(currentIndex - 1);
    }

    /**
     * The state must be a PageState. Scroll and child states are applied to whichever container is
     * current after setContentIndex. Every saved child key must exist there, or get() returns null and
     * this throws.
     */
    @Override
    public void onStateChanged(LayoutState state) {
        // setContentIndex runs first so the scroll and child states land on the requested page's
        // container. In multi-page mode the switch completes only after the fade-out, so a visible
        // view may still show the old page at this point.
        PageState myState = (PageState) state;
        setContentIndex(myState.getContentIndex());

        getCurrentLayoutContainer().scrollHorizontally((int) myState.getScroll().x);
        getCurrentLayoutContainer().scrollVertically((int) myState.getScroll().y);

        for (Map.Entry<String, LayoutState> layoutStateEntry : myState.getChildStates().entrySet()) {
            getCurrentLayoutContainer().getChildrenCollection().get(layoutStateEntry.getKey()).onStateChanged(layoutStateEntry.getValue());
        }
    }

    /**
     * The child states use the container's child keys, which are the keys onStateChanged looks up.
     */
    @Override
    public LayoutState getLayoutState() {
        PageState myState = new PageState();
        myState.setContentIndex(getContentIndex());

        // The container's bounds origin serves as the scroll offset that onStateChanged later
        // applies horizontally and vertically.
        myState.setScroll(getCurrentLayoutContainer().getBounds().origin);

        for (Map.Entry<String, LayoutElement<? extends LayoutElementDescription>> layoutElementEntry : getCurrentLayoutContainer().getChildrenCollection().entrySet()) {
            myState.putChildState(layoutElementEntry.getKey(), layoutElementEntry.getValue().getLayoutState());
        }
        return myState;
    }

    @Override
    protected void initAnimations() {
        super.initAnimations();
        // Both fades last 200 ms and keep their end alpha through setFillAfter, so a faded-out
        // view stays transparent until it is faded in again.
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /*
    * If these are multi pages: Returns the container of the current page to be
    * displayed. If these are one page: Returns the LayoutContainer to be
    * displayed
    */

    public SubLayoutContainer getCurrentLayoutContainer() {
        // Returns null when there is no description or page list, when there are no pages, or when
        // the pager has no current layout pager yet.
        SubLayoutContainer currentLayoutContainer = null;
        if (description == null || description.getPages() == null) {
            return currentLayoutContainer;
        }
        if (isMultiPage()) {
            if (pager.getCurrentLayoutPager() != null) {
                currentLayoutContainer = (SubLayoutContainer) pager.getCurrentLayoutPager().getLayoutContainer();
            }
        } else if (isSinglePage()) {
            currentLayoutContainer = (SubLayoutContainer) subLayoutPager.getLayoutContainer();
        }
        return currentLayoutContainer;
    }

    /*
    * If these are multi pages: Returns the containers of the current page and
    * of its loaded neighbours. If these are one page: Returns the
    * LayoutContainer to be displayed
    */

    public List<SubLayoutContainer> getLayoutContainers() {
        // Returns null without a description or page list, and an empty list with zero pages. In
        // multi-page mode the order is current, then previous, then next, and neighbours without a
        // container are left out.
        if (description == null || description.getPages() == null) {
            return null;
        }
        List<SubLayoutContainer> layoutContainers = new ArrayList<SubLayoutContainer>();
        if (isMultiPage()) {
            if (pager.getCurrentLayoutPager() != null) {
                layoutContainers.add((SubLayoutContainer) pager.getCurrentLayoutPager().getLayoutContainer());

                ILayoutPager previousPagerPage = pager.getPreviousLayoutPager();
                ILayoutPager nextPagerPage = pager.getNextLayoutPager();

                LayoutContainer layoutContainer;
                if (previousPagerPage != null && (layoutContainer = previousPagerPage.getLayoutContainer()) != null) {
                    layoutContainers.add((SubLayoutContainer) layoutContainer);
                }

                if (nextPagerPage != null && (layoutContainer = nextPagerPage.getLayoutContainer()) != null) {
                    layoutContainers.add((SubLayoutContainer) layoutContainer);
                }
            }
        } else if (isSinglePage()) {
            layoutContainers.add((SubLayoutContainer) subLayoutPager.getLayoutContainer());
        }
        return layoutContainers;
    }

    /*
    * Returns the page index of the first article displayed. Can be applied for
    * a PagerPages and PagerArticles
    */

    protected int getStartArticle() {
        // Location type 0 is a page position and type 1 an anchor. Any other type, or no location,
        // starts at page 0.
        ReaderLocation l = getLayoutElementDescription().getStartLocation();

        if (l != null && l.getLocationType() == 0) {
            // The page number is capped at the last index. Example: with 3 pages and page number
            // 7, min(2, 7) gives 2.
            return Math.min(description.getPages().size() - 1, ((PagePositionLocation) l).getPageNumber());
        } else if (l != null && l.getLocationType() == 1) {
            return findPageIndex(((AnchorLocation) l).getAnchorName());
        }

        return 0;
    }

    /**
     * Modifies current index and set pager to the specified screen. Can be applied for PagerPages and PagerArticles
     * Ignored if target index is the same than current.
     *
     * @param index index of target screen
     */

    @Override
    public void setContentIndex(final int index) {
        super.setContentIndex(index);
        // Only multi-page mode changes pages. The target must differ from currentIndex, lie within
        // the page list and arrive while no other switch is pending.
        if (isMultiPage() && index != currentIndex && !transitionPending // Prevents switching while animation is running
                && index >= 0 && index < pages.size()) {
            transitionPending = true;
            // The 300 ms lock outlasts the 200 ms fade-out, so rapid next or previous calls within
            // that window are dropped.
            postDelayed(clearTransitionRunnable, 300);

            hideViewThen(new Runnable() {

                @Override
                public void run() {
                    // currentIndex changes only when the fade-out ends, or at once if the view was
                    // not visible. Example: at index 2, showNextContent asks for 3, the view fades
                    // out and then the pager moves to screen 3.
                    currentIndex = index;
                    pager.setCurrentScreenConditional(currentIndex, false);
                }
            });
        }
    }

    @Override
    public void setFactorScale(double f) {
        super.setFactorScale(f);

        // Hint sizes are scaled by getParentScale() rather than by f. Example: a 40 by 40 hint
        // under a parent scale of 1.5 becomes 60 by 60.
        if (nextHintView != null && nextHintSize != null) {
            nextHintView.getLayoutParams().height = (int) (nextHintSize.height * getParentScale());
            nextHintView.getLayoutParams().width = (int) (nextHintSize.width * getParentScale());
        }

        if (previousHintView != null && previousHintSize != null) {
            previousHintView.getLayoutParams().height = (int) (previousHintSize.height * getParentScale());
            previousHintView.getLayoutParams().width = (int) (previousHintSize.width * getParentScale());
        }

        // f itself is passed on to whichever pager is active.
        if (isMultiPage()) {
            pager.setFactorScale(f);
        } else if (isSinglePage()) {
            subLayoutPager.setFactorScale(f);
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription l) {
        super.setLayoutElementDescription(l);
        // A non-elastic description switches the pager's elastic mode to ELLASTICONCE; a null or
        // elastic description leaves the mode unchanged.
        if (description != null && !description.isElastic()) {
            pager.setElasticMode(DelegatingEventWell.ElasticMode.ELLASTICONCE);
        }
    }

    @Override
    public void onLayoutUpdated() {
        super.onLayoutUpdated();
        // Same bounds update as updateViewportSize, run after the base layout update.
        if (isSinglePage()) {
            if (subLayoutPager.getComponentStateType() != ILayoutPager.ComponentStateType.WaitingModel) {
                subLayoutPager.getLayoutContainer().applyParentBounds(new Constants.Rect(
                        0,
                        0,
                        layoutRect.size.width,
                        layoutRect.size.height));
            }

        } else if (isMultiPage()) {
            pager.setParentBoundsOnPagers(new Constants.Rect(0, 0, layoutRect.size.width, layoutRect.size.height));
        }

    }

    /**
     * Single-page mode only: makes the given element the parent container of this element's
     * container. Multi-page elements log a warning and stay unbound.
     */
    public void bindSubLayout(SubLayoutElement previousSubLayoutElement) {
        if (isSinglePage()) {
            getCurrentLayoutContainer().setParentContainer(previousSubLayoutElement);
        } else {
            Log.w("LESubLayout", "Trying to bind a sublayout on a multiple page one.");
        }
    }

    /**
     * Initializes combinations of views that will be later rendered.
     */
    protected void initViews() {
        setBackgroundColor(Color.TRANSPARENT);

        // createEventWell is called from the constructor through this method, so an override runs
        // before the subclass's own field initializers.
        eventWell = createEventWell();

        // single page mode
        subLayoutPager = new SubLayoutPagerPage(getContext(), eventWell);
        subLayoutPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        subLayoutPager.getLayoutContainer().addLayoutListener(this);

        // multiple mode
        pager = new Pager(getContext(), AVEDocument.NavigationModeType.SWIPE);
        pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pager.setPagerType(PagerType.PagerPages);
        pager.setVisibility(View.VISIBLE);
        pager.setBackgroundColor(Color.TRANSPARENT);
        pager.setMarginViews(0);
        pager.setSnapEnableWhenScaled(false);

        // Created before the adapter, which is given this list.
        pages = new ArrayList<Page>();
        // The adapter keeps a reference to pages. loadElement fills that list in place rather
        // than replacing it.
        pagerAdapter = new ListPagerAdapter(getContext(), pages, eventWell);
    }

    /**
     * Moves the pager to currentIndex without the fade that setContentIndex adds.
     */
    private void showCurrentPage() {
        pager.setCurrentScreenConditional(currentIndex, false);
    }

    @Override
    public void onElementsReady(LayoutContainer container, List<LayoutElement<?>> elements) {
    }

    /**
     * With zero pages, neither isMultiPage nor isSinglePage is true.
     */
    public boolean isMultiPage() {
        return (description.getPages().size() > 1);
    }

    public boolean isSinglePage() {
        return (description.getPages().size() == 1);
    }

    @Override
    public void onLayoutPagerLoaded(Object content) {
        // Called when the current layout pager registered in loadElement finishes loading; this is
        // the usual point where the hidden pager fades in.
        showCurrentView();
    }

    @Override
    public void onElementsAdded(LayoutContainer container, List<LayoutElement<?>> element) {
    }

    @Override
    public void onElementsReplaced(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> element) {
        // A container that replaces its elements fades the content view back in if it was left
        // invisible.
        showCurrentView();
    }

    @Override
    public void onElementsRemoved(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> element) {
    }

    protected synchronized void onReset() {
    }

    @Override
    public int getContentIndex() {
        return currentIndex;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWell;
    }

    public Pager getPager() {
        return pager;
    }

    public void addSubLayoutListener(SubLayoutListener listener) {
        // Null listeners are ignored; the same listener added twice is stored as EventListenerList
        // allows.
        if (listener != null) {
            listeners.add(SubLayoutListener.class, listener);
        }
    }

    /**
     * Receives the new page index after onPageSelected has rewired the page's container.
     */
    public static interface SubLayoutListener extends EventListener {

        public void onPageChanged(SubLayoutElement subLayoutElement, int contentIndex);
    }

    /**
     * Factory for the parent event well; initViews calls it while this element is still being
     * constructed.
     */
    public SubLayoutEventWellListener createEventWell() {
        return new SubLayoutEventWellListener(this);
    }
}
