package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.reader.stats.ReaderOptions;
import pager.touch.DelegatingEventWell;
import pager.touch.ElasticEventWell;
import pager.touch.EventWellFactory;

/**
 *
 * A Pager is an extension of the {@link PagerLayout}. A pager displays a particular ILayoutPager at the center of the screen.
 * It handles the switch dragging between ILayoutPager's.
 *
 * In order to load a new ILayoutPager:
 *
 * + call {@link Pager#smoothScrollToScreen2(int, long)} if you want a smooth scroll transition to the page
 * + call {@link Pager#setCurrentScreenConditional(int, boolean)} if you want to manage the smooth transition for the app.
 *
 * + To set the current page manually (so it removes the none used {@link ILayoutPager} from the view), call in this order:
 *      + refreshNeighbourPagers
 *      + recycleAllPagers
 *      + updatePagersForPage
 *      + preparePagerStates
 *      + loadCurrentPager
 *      + startCurrentPagerIfEnabled
 *      + notifyPageChanged
 */
@SuppressLint("ViewConstructor")
public class Pager extends PagerLayout implements PagerLayout.OnScrollListener, ILayoutPager.LayoutPagerLoadListener
{

    private ScrollBarDrawable scrollBarDrawable;
    private Drawable.Callback scrollCallback;

    protected Handler handler = SafeHandler.getInstance().createHandler();
    private boolean loadEnabled = true;

    /**
     * Stores the next index to load.
     */
    private int nextScreenIndex = -1;

    private boolean forceClearEventWell = false;

    private boolean preloadEnabled = true;

    private boolean paused = false;

    /**
     * The already loaded pagers
     */
    protected List<View> loadedPagers = new ArrayList<View>();

    /**
     * The pagers available to recycle (recycled)
     */
    protected List<View> recycledPagers = new ArrayList<View>();

    /**
     * The pagers removed
     */
    protected List<View> removedPagers = new ArrayList<View>();

    /**
     * The listener interested in the page switch
     */
    protected List<PagerSelectionListener> pagerListeners = new ArrayList<PagerSelectionListener>();

    /**
     * The listener interested in the page scroll
     */
    protected List<PagerLayoutListener> scrollListeners = new ArrayList<PagerLayoutListener>();

    /**
     * The current screen
     */
    protected int currentPage = -1;

    /**
     * The current direction
     */
    protected EdgeSide currentDirection = EdgeSide.NONE;

    /**
     * The current type of this pager
     */
    private PagerType pagerType = PagerType.Default;

    /**
     * Indicates wether the scrolling performs smoothly.
     * Default TRUE
     */
    protected boolean smoothScrollEnabled = true;

    /**
     * Indicates wether the scrollbar should appear.
     */
    protected boolean scrollBarVisible = true;

    /**
     * The rendering factor scale
     */
    protected double factorScale = 1.0;

    /**
     * Set to true to ignore the normal page transition
     */
    protected boolean forceSnapEndDirection;

    protected PagerLayoutEventWell pagerLayoutEventWell;

    /**
     * Default constructor.
     *
     * @param context          The current context
     * @param navigationModeType The type od event well to handle
     */
    public Pager(Context context, AVEDocument.NavigationModeType navigationModeType) {
        super(context);

        init(navigationModeType);
    }

    /**
     * Update the current direction on page scrolled. <br />
     * If inversed reading is enabled, the direction will be inverted (left become right, ...).
     *
     * @param newPage The new page scrolled to.
     */
    private void updateDirection(int newPage) {
        // 0: horizontal, 1: vertical
        if (this.orientation == 0) {
            if (!inversedReading) {
                currentDirection = EdgeSide.LEFT;
                if (currentPage > newPage) {
                    currentDirection = EdgeSide.RIGHT;
                }
            } else {
                currentDirection = EdgeSide.RIGHT;
                if (currentPage > newPage) {
                    currentDirection = EdgeSide.LEFT;
                }
            }
        } else if (this.orientation == 1) {
            if (!inversedReading) {
                currentDirection = EdgeSide.TOP;
                if (currentPage > newPage) {
                    currentDirection = EdgeSide.BOTTOM;
                }
            } else {
                currentDirection = EdgeSide.BOTTOM;
                if (currentPage > newPage) {
                    currentDirection = EdgeSide.TOP;
                }
            }
        }
    }

    /**
     * Indicates wether the pager at the given position exists in the {@link #loadedPagers} list.
     *
     * @param pageIndex The position of the page to check.
     * @return Wether the pager is unknown
     */
    private boolean isPagerAbsent(int pageIndex) {
        boolean pagerAbsent = true;
        // The loop stops at the first pager whose index matches.
        for (int i = 0; i < loadedPagers.size() && pagerAbsent; i++) {
            ILayoutPager pagerLayout = (ILayoutPager) loadedPagers.get(i);
            pagerAbsent = pagerLayout.getPagerIndex() != pageIndex;
        }
        return pagerAbsent;
    }

    /**
     * Updates the size of the scroll bar by computing the width or height.
     */
    private void updateScrollBarSize() {
        if (getWidth() != 0 && this.adapter != null) {
            // With a single page, or none, the scroll bar is hidden for good, because nothing here
            // sets the flag back to true except setScrollBarVisible.
            if (getPageCount() <= 1) {
                scrollBarVisible = false;
            }

            if (!scrollBarVisible) {
                return;
            }

            scrollBarDrawable.setMaxRight(getWidth());
            scrollBarDrawable.setMaxBottom(getHeight());
            float size;
            if (orientation == 1) {
                // Each page gets an equal share of the extent, rounded to the nearest pixel by the
                // + 0.5f below. For example, a height of 1000 over 3 pages gives 333.33, which
                // becomes 333.
                size = (getHeight() * 1.0f) / getPageCount();
            } else {
                size = (getWidth() * 1.0f) / getPageCount();
            }
            scrollBarDrawable.setSize((int) (size + 0.5f));
            scrollBarDrawable.setCurrentValue(0, true);
        }
    }

    /**
     * Sets the adapter to display pages.
     *
     * @param adapter       The adapter.
     * @param animateToPage When true, dispatches the scroll start and the selection of the first page.
     */
    @Override
    public void setAdapterOnly(PagerAdapter adapter, boolean animateToPage) {
        super.setAdapterOnly(adapter, animateToPage);

        // Resetting to -1 means no page matches, so the next dispatchPageSelected for page 0
        // counts as a change.
        currentPage = -1;
        loadedPagers.clear();
        recycledPagers.clear();
        removeAllViews();

        int count = adapter.getCount();

        // One empty placeholder per page makes child index equal page index, which setChildAtIndex
        // and replaceWithPlaceholder depend on.
        for (int i = 0; i < count; i++) {
            addView(new View(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        if (animateToPage) {
            // Posted rather than run inline, so the dispatch happens after this method and the
            // caller return; it selects the screen shown then (the first, unless the caller has
            // moved the pager, e.g. to a resumed location).
            handler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchPageScrollStarted(null, currentScreen);
                    dispatchPageSelected(null, currentScreen);
                }
            });
        }
    }

    /**
     * Starts the current page if {@link #loadEnabled} is set to true.
     */
    public void startCurrentPagerIfEnabled() {
        if (loadEnabled) {
            startPager(getPagerAt(currentPage));
        }
    }

    /**
     * Starts the give pager if in the state Loaded.
     *
     * @param page The pager to start.
     */
    public void startPager(ILayoutPager page) {
        // Only a Loaded pager is started. A null, Started or other pager is left alone.
        if (page != null && page.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded) {
            page.start();
        }
    }

    /**
     * Sends the computed direction to the previous, current and next pagers.
     */
    public void refreshNeighbourPagers() {
        sendDirectionToPager(-1);
        sendDirectionToPager(0);
        sendDirectionToPager(1);
    }

    /**
     * Sends the given direction the given pager.
     *
     * @param pager     The pager to prepare.
     * @param direction The type of direction
     */
    public void sendPagerDirection(ILayoutPager pager, EdgeSide direction) {
        // A direction is applied only to pagers that are Loaded or Started.
        if (pager == null || (pager.getComponentStateType() != ILayoutPager.ComponentStateType.Loaded && pager.getComponentStateType() != ILayoutPager.ComponentStateType.Started)) {
            return;
        }

        pager.unload(direction);
    }

    /**
     * Set the elastic mode of the pager and prepare it.
     *
     * @param elasticMode The mode of the elastic.
     */
    public void setElasticMode(DelegatingEventWell.ElasticMode elasticMode) {
        // An existing ElasticEventWell is never wrapped again. Any mode other than the two elastic
        // ones leaves the well unchanged.
        if (!(pagerLayoutEventWell instanceof ElasticEventWell)) {
            if (elasticMode == DelegatingEventWell.ElasticMode.ELLASTIC) {
                pagerLayoutEventWell = new ElasticEventWell(pagerLayoutEventWell);
            }

            if (elasticMode == DelegatingEventWell.ElasticMode.ELLASTICONCE) {
                pagerLayoutEventWell = new ElasticEventWell(pagerLayoutEventWell, true);
            }
        }
    }

    /**
     * Updates the position of the scroll bar.
     */
    public void updateScrollBarPosition(int pagerIndex) {
        if (!scrollBarVisible) {
            return;
        }

        if (!scrollBarDrawable.isSizeReady()) {
            updateScrollBarSize();
        }

        // The result reduces to pagerIndex / (pageCount - 1), so the requested size cancels out.
        // For example, with 5 pages and pagerIndex 2 the value is 2 * s * 1 / (4 * s) = 0.5, and
        // the last page always maps to 1.0.
        float pagesDelta = 1.0f / ((getPageCount() - 1) * scrollBarDrawable.getRequestedSize());

        scrollBarDrawable.setCurrentValue(pagerIndex * scrollBarDrawable.getRequestedSize() * pagesDelta, true);
    }

    /**
     * Adds a listener notified when a page is selected.
     *
     * @param listener The listener to add.
     */
    public void addScrollListener(PagerSelectionListener listener) {
        synchronized (pagerListeners) {
            if (!pagerListeners.contains(listener)) {
                pagerListeners.add(listener);
            }
        }
    }

    /**
     * Initializes the content.
     */
    public void init(AVEDocument.NavigationModeType navigationModeType) {
        setFadingEdgeLength(0);
        setOnScrollListener(this);

        pagerLayoutEventWell = EventWellFactory.createEventWell(this, navigationModeType);

        scrollCallback = new Drawable.Callback() {

            @Override
            public void invalidateDrawable(Drawable who) {
                invalidate();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };

        scrollBarDrawable = new ScrollBarDrawable(getContext(), false);
        scrollBarDrawable.shownAtStart(true);
        scrollBarDrawable.setCallback(scrollCallback);
    }

    /**
     * Recycles all pagers loaded.
     */
    public void recycleAllPagers() {
        // Every loaded pager is destroyed, pooled and replaced by a placeholder. loadedPagers is
        // empty afterwards, so getPagerAt returns null until updatePagersForPage runs.
        Iterator<View> iterator = loadedPagers.iterator();

        while (iterator.hasNext()) {
            View view = iterator.next();
            ((ILayoutPager) view).destroy();
            recycledPagers.add(view);
            replaceWithPlaceholder(view);
        }

        loadedPagers.clear();

    }

    /**
     * Remove a pager and destroy it.
     *
     * @param pager The pager to remove.
     */
    public void removePager(ILayoutPager pager) {
        if (pager != null) {
            loadedPagers.remove(pager);
            pager.destroy();
        }
    }

    /**
     * Draw the scrollBar if {@link #scrollBarVisible} is set.
     *
     * @param canvas The current canvas identifier.
     */
    protected void drawScrollBar(Canvas canvas) {
        if (!scrollBarVisible) {
            return;
        }

        scrollBarDrawable.draw(canvas);
    }

    /**
     * Gets the pager at a given index.
     *
     * @param indexRequested The position that holds the pager to get.
     * @return The pager at a specified position.
     */
    public ILayoutPager getPagerAt(int indexRequested) {
        boolean keepGoing = true;
        ILayoutPager selectedPager = null;

        // Returns the first loaded pager with that index, or null when it is outside the loaded
        // window.
        for (int i = 0; i < loadedPagers.size() && keepGoing; i++) {
            ILayoutPager pagerLayout = (ILayoutPager) loadedPagers.get(i);
            if (pagerLayout.getPagerIndex() == indexRequested) {
                selectedPager = pagerLayout;
                keepGoing = false;
            }
        }

        return selectedPager;
    }

    /**
     * Function used to compute the pager direction when the pager called is not at the current position of the pager view. <br />
     * <p/>
     * <b>Do not call this function if you want to know the direction of the currentPage, just use {@link #currentDirection} !</b>
     *
     * @param preparing When true, the current page keeps {@link #currentDirection} instead of its opposite.
     * @param delta     The delta offset from the current page. A negative value represents a pager before the current page, a positive value represents a pager after the current page and 0 represents the currentLayoutPager
     * @return The type of the page direction regarding the index of the page requested.
     */
    public EdgeSide computeDirection(boolean preparing, int delta) {
        EdgeSide previous;
        EdgeSide next;
        EdgeSide current;
        EdgeSide direction;
        if (!inversedReading) {
            if (this.orientation == 0) {
                previous = EdgeSide.RIGHT;
                next = EdgeSide.LEFT;
                if (forceSnapEndDirection) {
                    // forceSnapEndDirection is one-shot. The first computeDirection call that
                    // reads it clears it, whatever the delta, so a later call falls back to the
                    // normal rules.
                    forceSnapEndDirection = !forceSnapEndDirection;
                    current = EdgeSide.RIGHT;
                } else if (preparing) {
                    // While preparing, the current page keeps the scroll direction. Otherwise LEFT
                    // and RIGHT (or TOP and BOTTOM) are swapped, and NONE passes through
                    // unchanged.
                    current = currentDirection;
                } else if (currentDirection == EdgeSide.LEFT) {
                    current = EdgeSide.RIGHT;
                } else if (currentDirection == EdgeSide.RIGHT) {
                    current = EdgeSide.LEFT;
                } else {
                    current = currentDirection;
                }

            } else {
                previous = EdgeSide.BOTTOM;
                next = EdgeSide.TOP;
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = !forceSnapEndDirection;
                    current = EdgeSide.BOTTOM;
                } else if (preparing) {
                    current = currentDirection;
                } else if (currentDirection == EdgeSide.TOP) {
                    current = EdgeSide.BOTTOM;
                } else if (currentDirection == EdgeSide.BOTTOM) {
                    current = EdgeSide.TOP;
                } else {
                    current = currentDirection;
                }
            }
        } else {
            if (this.orientation == 0) {
                previous = EdgeSide.LEFT;
                next = EdgeSide.RIGHT;
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = !forceSnapEndDirection;
                    current = EdgeSide.RIGHT;
                } else if (preparing) {
                    current = currentDirection;
                } else if (currentDirection == EdgeSide.RIGHT) {
                    current = EdgeSide.LEFT;
                } else if (currentDirection == EdgeSide.LEFT) {
                    current = EdgeSide.RIGHT;
                } else {
                    current = currentDirection;
                }
            } else {
                previous = EdgeSide.TOP;
                next = EdgeSide.BOTTOM;
                if (forceSnapEndDirection) {
                    forceSnapEndDirection = !forceSnapEndDirection;
                    current = EdgeSide.BOTTOM;
                } else if (preparing) {
                    current = currentDirection;
                } else if (currentDirection == EdgeSide.BOTTOM) {
                    current = EdgeSide.TOP;
                } else if (currentDirection == EdgeSide.TOP) {
                    current = EdgeSide.BOTTOM;
                } else {
                    current = currentDirection;
                }
            }
        }
        // Only the sign of delta matters, so -2 and -1 both get the previous direction.
        if (delta < 0) {
            /*previous*/
            direction = previous;
        } else if (delta > 0) {
            /*next*/
            direction = next;
        } else {
            /*current*/
            direction = current;
        }

        return direction;
    }

    /**
     * Called when a pager finished loading. If {@link #nextScreenIndex} is set, scrolls to that screen.
     *
     * @param pager The loaded pager.
     */
    @Override
    public void onLayoutPagerLoaded(Object pager) {
        // getPagerAt returns null when nextScreenIndex is outside the loaded window, and the call
        // below is made on that result.
        if (nextScreenIndex != -1) {
            getPagerAt(nextScreenIndex).setLayoutPagerLoadListener(null);
            smoothScrollToScreen(nextScreenIndex);
        }
    }

    /**
     * Scrolls to the screen at the given index (pageIndex).<br />
     * If the duration is superior to 0, the pager smooth scrolling is enabled.
     *
     * @param pageIndex The index of the page to scroll to.
     * @param duration  The duration of scrolling.
     */
    public void smoothScrollToScreen2(int pageIndex, long duration) {
        // A duration of zero or below jumps directly with no animation.
        if (duration > 0) {
            smoothScrollToScreen(pageIndex, duration);
        } else {
            setCurrentScreen(pageIndex);
        }
    }

    /**
     * Scrolls smoothly to the given page index, or jumps to it when smooth is false, the pager is paused
     * or the reader transitions are deactivated.
     *
     * @param pageIndex The position of the page to access to.
     * @param smooth    The smooth scrolling flag.
     */
    public void setCurrentScreenConditional(int pageIndex, boolean smooth) {
        if (!smooth || paused || ReaderOptions.getInstance().isDeactivateReaderTransition()) {
           // Jumps instantly when not smooth, when paused, or when reader transitions are
           // deactivated in the options.
           setCurrentScreenInstant(pageIndex);
        } else {
            smoothScrollToScreen(pageIndex);
        }
    }

    /**
     * Sets nested page
     *
     * @param pageIndex    The page index
     * @param subPageIndex The page index inside the nested pager
     */
    public void setNestedPage(int pageIndex, int subPageIndex)
    {
        jumpToScreen(pageIndex, false);
        refreshNeighbourPagers();
        // Recycling before updatePagersForPage forces the three pagers around pageIndex to be
        // rebuilt from the pool.
        recycleAllPagers();
        updatePagersForPage(pageIndex);
        ILayoutPager pagerAtIndex = getPagerAt(pageIndex);
        if (pagerAtIndex != null) {
            if (pagerAtIndex.getLayoutContainer() != null) {
                pagerAtIndex.getLayoutContainer().resetLayout();
            }
            if (pagerAtIndex.getPager() != null) {
                // The child pager is positioned before this pager prepares and loads its own
                // current page.
                ILayoutPager pagerAtIndex1 = getPagerAt(pageIndex);
                Pager childPager = pagerAtIndex1.getPager();
                childPager.jumpToScreen(subPageIndex, false);
                childPager.refreshNeighbourPagers();
                childPager.updatePagersForPage(subPageIndex);
                preparePagerStates();
                loadCurrentPager();
            } else {
                preparePagerStates();
                loadCurrentPager();
            }
            startCurrentPagerIfEnabled();
            notifyPageChanged(null, currentPage);
        }
        EventWellLayout wellLayout = EventWellLayout.getInstance(getContext());
        wellLayout.enableEvents();
    }

    public void setNestedPageWithDirection(int pageIndex, int subPageIndex, EdgeSide direction)
    {
        jumpToScreen(pageIndex, false);
        refreshNeighbourPagers();
        recycleAllPagers();
        updatePagersForPage(pageIndex);
        ILayoutPager pagerAtIndex = getPagerAt(pageIndex);
        if (pagerAtIndex != null ) {
            if (pagerAtIndex.getPager() != null) {
                ILayoutPager pagerAtIndex1 = getPagerAt(pageIndex);
                Pager childPager = pagerAtIndex1.getPager();
                childPager.jumpToScreen(subPageIndex, false);
                childPager.refreshNeighbourPagers();
                childPager.updatePagersForPage(subPageIndex);
                setDirectionAndPrepare(direction);
                loadCurrentPager();
            } else {
                setDirectionAndPrepare(direction);
                loadCurrentPager();
            }
            startCurrentPagerIfEnabled();
            notifyPageChanged(null, currentPage);
        }
        EventWellLayout wellLayout = EventWellLayout.getInstance(getContext());
        wellLayout.enableEvents();
    }

    /**
     * Set sub page current
     *
     * @param pageIndex sub page Index
     * @param smooth    Smooth transition
     */
    public void setSubPageCurrent(int pageIndex, boolean smooth)
    {
        ILayoutPager pagerAtIndex = getPagerAt(getCurrentScreen());
        if (pagerAtIndex != null) {
            PagerLayout pager = pagerAtIndex.getPager();
            if ( pager!= null) {
                if (smooth) {
                    pager.smoothScrollToScreen(pageIndex);
                } else {
                    pager.setCurrentScreen(pageIndex);
                }
            }
        }
    }

    /**
     * Scrolls to the screen specified by the parameter.
     *
     * @param pageIndex The destination position the scroll must reach to.
     */
    protected void setCurrentScreenInstant(int pageIndex) {

        // Same order as described in the class comment. The jump comes first, so currentScreen is
        // valid for the notification at the end.
        jumpToScreen(pageIndex, false);
        refreshNeighbourPagers();
        recycleAllPagers();
        updatePagersForPage(pageIndex);
        preparePagerStates();
        loadCurrentPager();
        startCurrentPagerIfEnabled();
        notifyPageChanged(null, currentScreen);
    }

    /**
     * Computes the scrolling: updates the scroll bar and notifies the scroll listeners and the neighbour pagers.
     */
    @Override
    public void onScrolled(int left, int top, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        float fScroll;
        int currentFullPage;

        if (orientation == 1) {
            currentFullPage = getMeasuredHeight() + getMarginViews();
            // fScroll is the fraction of the total scroll range, from 0 at the first child to 1 at
            // the last. Each step is one page extent plus the margin between views. For example, a
            // width of 1000, a margin of 20 and 5 children give a range of 4 * 1020 = 4080, so a
            // scrollX of 2040 gives 0.5.
            fScroll = (scrollY * 1.0f) / ((getChildCount() - 1) * currentFullPage);
        } else {
            currentFullPage = getMeasuredWidth() + getMarginViews();
            fScroll = (scrollX * 1.0f) / ((getChildCount() - 1) * currentFullPage);
        }

        if (scrollBarVisible) {
            scrollBarDrawable.setCurrentValue(fScroll, true);
        }

        // The scroll listeners are iterated under the pagerListeners lock, the same lock used to
        // add and remove selection listeners.
        synchronized (pagerListeners) {
            int count = scrollListeners.size();
            for (int i = 0; i < count; i++) {
                scrollListeners.get(i).onPagerLayoutChanged(this, left, top, scrollX, scrollY, oldScrollX, oldScrollY, currentFullPage);
            }
        }

        PagerLayoutListener currentPager = getCurrentLayoutPager();
        if (currentPager != null) {
            currentPager.onPagerLayoutChanged(this, left, top, scrollX, scrollY, oldScrollX, oldScrollY, currentFullPage);
        }

        PagerLayoutListener previousPager = getPreviousLayoutPager();
        if (previousPager != null) {
            previousPager.onPagerLayoutChanged(this, left, top, scrollX, scrollY, oldScrollX, oldScrollY, currentFullPage);
        }

        PagerLayoutListener nextPager = getNextLayoutPager();
        if (nextPager != null) {
            nextPager.onPagerLayoutChanged(this, left, top, scrollX, scrollY, oldScrollX, oldScrollY, currentFullPage);
        }
    }

    /**
     * Applies the parent bounds to all pagers to compute the layouting.
     *
     * @param parentBounds The rect bounds to use.
     */
    public void setParentBoundsOnPagers(Constants.Rect parentBounds) {
        if (getCurrentLayoutPager() != null) {
            getCurrentLayoutPager().setParentBounds(parentBounds);
        }

        ILayoutPager previousLayoutPager = getPreviousLayoutPager();

        if (previousLayoutPager != null) {
            previousLayoutPager.setParentBounds(parentBounds);
        }

        ILayoutPager nextLayoutPager = getNextLayoutPager();

        if (nextLayoutPager != null) {
            nextLayoutPager.setParentBounds(parentBounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.save();

        // Translating by the scroll offset draws the scroll bar in screen coordinates, so it stays
        // in place while the content scrolls. The save and restore undo the translation.
        canvas.translate(getScrollX(), getScrollY());

        drawScrollBar(canvas);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Function used to send the direction to the destPage (ILayoutPager).
     *
     * @param pagerIndex The offset from the current page.
     */
    public void preparePagerAtOffset(int pagerIndex) {
        ILayoutPager destPager = getPagerAt(currentPage + pagerIndex);
        // Passing true means the current page keeps currentDirection as it is.
        EdgeSide direction = computeDirection(true, pagerIndex);
        dispatchPagerDirection(destPager, direction);
    }

    /**
     * Send the given direction to a new pager.
     *
     * @param offset    The offset from the current page.
     * @param direction The direction to send.
     */
    public void sendDirectionAtOffset(int offset, EdgeSide direction) {
        ILayoutPager destPager = getPagerAt(currentPage + offset);
        dispatchPagerDirection(destPager, direction);
    }


    /**
     * Sets the runnable called when action on click
     * @param runnableSingleClick The action to run
     */
    public void setActionOnClick(Runnable runnableSingleClick)
    {
        pagerLayoutEventWell.setSingleTapAction(runnableSingleClick);
    }

    /**
     * Sets the runnable called when action on double click
     * @param runnableDoubleClick The action to run
     */
    public void setActionOnDoubleClick(Runnable runnableDoubleClick)
    {
        pagerLayoutEventWell.setDoubleTapAction(runnableDoubleClick);
    }

    /**
     * Sets if clear event well regarding direction
     * @param forceClearEventWellEnd The new flag value
     */
    public void setForceClearEventWell(boolean forceClearEventWellEnd)
    {
        this.forceClearEventWell = forceClearEventWellEnd;
    }

    /**
     * Set to "forceSnapEndDirection" to a new direction.
     *
     * @param forceSnapEndDirection A flag that indicates wether to set the flag to TRUE or FALSE
     */
    public void setForceSnapEndDirection(boolean forceSnapEndDirection) {
        this.forceSnapEndDirection = forceSnapEndDirection;
    }

    public void setPagerType(PagerType pagerType) {
        this.pagerType = pagerType;
    }

    /**
     * Preloads the given pager with the given direction if it is in the ModelAdded or Destroyed state.
     *
     * @param currentPager The pager to preload.
     * @param direction    The direction to send.
     */
    public void dispatchPagerDirection(ILayoutPager currentPager, EdgeSide direction) {
        // Preloading applies only to pagers in the ModelAdded or Destroyed state. Anything already
        // further along is left as it is.
        if (currentPager == null || (currentPager.getComponentStateType() != ILayoutPager.ComponentStateType.ModelAdded && currentPager.getComponentStateType() != ILayoutPager.ComponentStateType.Destroyed)) {
            return;
        }

        currentPager.preload(direction);
    }

    public void setFactorScale(double factorScale) {
        this.factorScale = factorScale;

        ILayoutPager currentLayoutPager = getCurrentLayoutPager();
        ILayoutPager previousPager = getPreviousLayoutPager();
        ILayoutPager nextPager = getNextLayoutPager();

        if (currentLayoutPager != null)
            currentLayoutPager.setFactorScale(this.factorScale);

        if (previousPager != null)
            previousPager.setFactorScale(this.factorScale);

        if (nextPager != null)
            nextPager.setFactorScale(this.factorScale);
    }

    /*                WRAPPER   (Getters and Setters + Overrides)                */

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        scrollBarDrawable.setVertical(orientation == 1);
        scrollBarDrawable.shownAtStart(true);

    }

    /**
     * Set the new swithcPageEventType and update the event well.
     *
     * @param navigationModeType The new navigation mode
     */
    public void setSwitchPageEventType(AVEDocument.NavigationModeType navigationModeType) {
        // The old well's view is removed before the swap, and the new one is added at index 0, so
        // it is drawn beneath the page children.
        removeView(pagerLayoutEventWell.getContainerView());
        PagerLayoutEventWell newPagerView = EventWellFactory.createEventWell(this, navigationModeType);
        EventWellLayout.getInstance(getContext()).replaceWell(pagerLayoutEventWell, newPagerView);
        pagerLayoutEventWell = newPagerView;
        addView(pagerLayoutEventWell.getContainerView(), 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Updates the pagers states when the last page index is the pageIndex in parameter.
     *
     * @param pageIndex The last page index
     */
    public void updatePagersForPage(int pageIndex) {

        try {
            // updateDirection reads the old currentPage, so it has to run before the assignment
            // below.
            updateDirection(pageIndex);
            currentPage = pageIndex;

            // The live window is the current page and its two neighbours, clamped to the adapter
            // range. For example, page 0 of 10 keeps pages 0 and 1, and page 9 keeps 8 and 9.
            int leftPage = Math.max(currentPage - 1, 0);
            int rightPage = Math.min(currentPage + 1, adapter.getCount() - 1);

            // Pagers outside the window are collected first and removed in a second loop, so
            // loadedPagers is never modified while it is being iterated.
            removedPagers.clear();
            for (View view : loadedPagers) {
                ILayoutPager pager = (ILayoutPager) view;
                int index = pager.getPagerIndex();
                if (index < leftPage || index > rightPage) {
                    removedPagers.add(view);
                }
            }

            for (View view : removedPagers) {
                ((ILayoutPager) view).destroy();
                // A destroyed pager goes to the recycle pool, and a placeholder takes its child
                // slot, so child indexes stay equal to page indexes.
                recycledPagers.add(view);
                loadedPagers.remove(view);
                replaceWithPlaceholder(view);

            }

            for (int i = leftPage; i <= rightPage; i++) {

                // Only missing indexes are built, so a pager already in the window is kept as it
                // is and is not rebuilt.
                if (isPagerAbsent(i)) {
                    View pagerView = null;
                    // One recycled view, if any, is offered to the adapter for reuse. With an
                    // empty pool the adapter receives null.
                    if (recycledPagers.size() != 0) {
                        pagerView = recycledPagers.get(0);
                        recycledPagers.remove(pagerView);
                    }

                    View view = adapter.getView(i, pagerView, this);
                    if (view != null) {
                        ((ILayoutPager) view).setLayoutPagerLoadListener(this);
                        ((ILayoutPager) view).setPagerIndex(i);
                        loadedPagers.add(view);
                        // This replaces the placeholder in child slot i, which relies on one child
                        // per page having been added by setAdapterOnly.
                        setChildAtIndex(i, view);
                        if (((ILayoutPager) view).getLayoutContainer() != null) {
                            ((ILayoutPager) view).getLayoutContainer().setParentBounds(new Constants.Rect(0, 0, getWidth(), getHeight()));
                            ((ILayoutPager) view).setFactorScale(factorScale);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showFirstPage() {
        jumpToScreen(0, false);
        updatePagersForPage(0);
    }

    public void showLastPage() {
        jumpToScreen(getChildCount() - 1, false);

        updatePagersForPage(getChildCount() - 1);
    }

    public void animatePreviousPage() {
        sendDirectionToPager(-1);
        sendPagerDirection(getPagerAt(currentPage), EdgeSide.LEFT);
        sendDirectionToPager(1);
        // Every pager is recycled and rebuilt around the same currentPage, and then the current
        // one is prepared, loaded and started again with a LEFT direction.
        recycleAllPagers();
        updatePagersForPage(currentPage);
        preparePagerAtOffset(-1);
        dispatchPagerDirection(getPagerAt(currentPage), EdgeSide.LEFT);
        preparePagerAtOffset(1);
        loadCurrentPager();
        startCurrentPagerIfEnabled();
        notifyPageChanged(null, currentPage);


    }

    /**
     * Remove the scrollListener from the list {@link #pagerListeners}.
     *
     * @param pagerSelectionListener The listener to remove
     */
    public void removeScrollListener(PagerSelectionListener pagerSelectionListener) {
        synchronized (pagerListeners) {
            pagerListeners.remove(pagerSelectionListener);
        }
    }

    /**
     * Replaces a view by a placeholder.
     *
     * @param view The view to replace
     */
    public void replaceWithPlaceholder(View view) {
        // The placeholder takes over the view's current child index.
        int index = indexOfChild(view);
        View placeholder = new View(getContext());
        placeholder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setChildAtIndex(index, placeholder);
    }

    /**
     * Sets a new child at the specified index.
     *
     * @param index The child index
     * @param view  The new child
     */
    public void setChildAtIndex(int index, View view) {
        // The old child is removed first, so the new view takes the same index instead of shifting
        // the following children.
        if (getChildAt(index) != null) {
            removeViewAt(index);
        }
        addView(view, index);
    }

    /**
     * Set the scroll bar visibility
     *
     * @param visible The new visibility
     */
    public void setScrollBarVisible(boolean visible) {
        scrollBarVisible = visible;
    }

    /**
     * Sends the direction to the current pager plus the offset.
     *
     * @param offset The offset from the current page
     */
    public void sendDirectionToPager(int offset) {
        // Passing false means the current page (offset 0) receives the opposite of the scroll
        // direction, while the neighbours get previous or next.
        sendPagerDirection(getPagerAt(currentPage + offset), computeDirection(false, offset));
    }

    /**
     * Updates the scroll bar for the current page
     */
    public void updateScrollBarForCurrentPage() {
        updateScrollBarPosition(currentPage);
    }

    /**
     * Removes the pager at the given offset from the current page.
     *
     * @param offset The offset from the current page
     */
    public void removePagerAt(int offset) {
        removePager(getPagerAt(currentPage + offset));
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    @Override
    public boolean isSnapEnabledWhenScaled() {
        // Snapping stays on whenever the pager is not zoomed in, that is, at a scale of 1.0 or
        // below, even if the parent disables it.
        return super.isSnapEnabledWhenScaled() || factorScale <= 1.0;
    }

    /**
     * Loads the current pager at the currentScreen position.
     */
    public void loadCurrentPager() {

        loadPagerIfNeeded(getPagerAt(currentPage));
    }

    /**
     * Loads the pager if it is in the Preloaded or Unloaded state.
     *
     * @param pager The pager to load
     */
    public void loadPagerIfNeeded(ILayoutPager pager) {
        // Only Preloaded or Unloaded pagers are loaded, so repeated calls do not load a pager
        // twice.
        if (pager == null || (pager.getComponentStateType() != ILayoutPager.ComponentStateType.Preloaded && pager.getComponentStateType() != ILayoutPager.ComponentStateType.Unloaded)) {
            return;
        }

        pager.load();
    }


    /**
     * Calls {@link #loadPagerAtOffset(int)} for the current, next and previous pagers.
     */
    public void loadAllNeighbours() {
        // Despite the name, each offset is passed to disposePager, and missing pagers are skipped.
        loadPagerAtOffset(0);
        loadPagerAtOffset(1);
        loadPagerAtOffset(-1);
    }

    /**
     * Call {@link #disposePager(ILayoutPager)} with the given delta to the current page.
     *
     * @param delta The offset from the current page
     */
    public void loadPagerAtOffset(int delta) {
        disposePager(getPagerAt(currentPage + delta));
    }

    /**
     * Dispose the ILayoutPager regarding the current pager state.
     *
     * @param pager The pager to dispose
     */
    public void disposePager(ILayoutPager pager) {
        if (pager != null) {
            pager.prepareLayout();
        }
    }

    /**
     * Pauses the given pager if it is loaded or started.
     *
     * @param pager The pager to pause
     */
    public void pausePager(ILayoutPager pager) {
        if (pager != null) {
            // paused is set even when the pager is not in a loaded or started state. While it is
            // true, setCurrentScreenConditional always jumps instantly.
            paused = true;
            if (pager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded || pager.getComponentStateType() == ILayoutPager.ComponentStateType.Started) {
                pager.onPause();
            }
        }
    }

    public void pauseCurrentPager() {

        pausePager(getPagerAt(currentPage));
    }

    /**
     * Resumes the given pager if it is loaded or started.
     *
     * @param pager The pager to resume
     */
    public void resumePager(ILayoutPager pager) {
        if (pager != null) {
            // This clears the flag set by pausePager, so smooth transitions are allowed again.
            paused = false;
            if (pager.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded || pager.getComponentStateType() == ILayoutPager.ComponentStateType.Started) {
                pager.onResume();
            }
        }
    }

    public void resumeCurrentPager() {

        resumePager(getPagerAt(currentPage));
    }

    public ILayoutPager getCurrentLayoutPager() {
        return getPagerAt(currentPage);
    }

    /**
     * @return The currentScreen
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public ILayoutPager getNextLayoutPager() {
        return getPagerAt(currentPage + 1);
    }

    /**
     * @return The index of the next screen to load
     */
    public int getNextScreenIndex() {
        return nextScreenIndex;
    }

    /**
     * This reads the adapter on every call, so the adapter must be set before it is used.
     */
    public int getPageCount() {
        return adapter.getCount();
    }

    /**
     * The event well layput element
     */
    public PagerLayoutEventWell getPagerLayoutEventWell() {
        return pagerLayoutEventWell;
    }

    /**
     * @return The pagerType
     */
    public PagerType getPagerType() {
        return pagerType;
    }

    public ILayoutPager getPreviousLayoutPager() {
        return getPagerAt(currentPage - 1);
    }

    public List<PagerLayoutListener> getScrollListener() {
        return scrollListeners;
    }

    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return pagerLayoutEventWell.getNavigationMode();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScrollBarSize();
    }

    /**
     * Prepare the pager so they know their states
     */
    public void preparePagerStates() {
        preparePagerAtOffset(0);
        preparePagerAtOffset(1);
        preparePagerAtOffset(-1);
    }

    /**
     * Directs the pager at the given position and sets the pagers position to prepare the display.
     *
     * @param direction The direction to apply.
     */
    public void setDirectionAndPrepare(EdgeSide direction) {
        // The current page gets the given direction directly, and the neighbours get computed
        // ones.
        sendDirectionAtOffset(0, direction);

        if (direction.equals(EdgeSide.LEFT) || direction.equals(EdgeSide.TOP)) {
            preparePagerAtOffset(-1);
            preparePagerAtOffset(1);
        } else {
            preparePagerAtOffset(1);
            preparePagerAtOffset(-1);
        }
    }

    /**
     * Notification that the page has changed. Derived classes can specialize
     * this method to gain access to this event instead of listening for selected changes
     * via {@link PagerSelectionListener}.
     *
     * @param eventTapWell The event well that triggered the change, or null
     */
    protected void notifyPageChanged(ITouchEventWell eventTapWell, int page) {
        synchronized (pagerListeners) {
            for (PagerSelectionListener listener : pagerListeners) {
                Log.i("Debug", "performIsAtArticle " + page + "");
                listener.onPageSelected(this, page, eventTapWell);
            }
        }
    }

    @Override
    public void dispatchPageScrollStarted(ITouchEventWell touchEventWell, int nextScreenIndex) {
        super.dispatchPageScrollStarted(touchEventWell, nextScreenIndex);

        // -1 means no target screen is pending. In that case all three neighbours are disposed
        // through loadAllNeighbours.
        if (this.nextScreenIndex == -1) {
            loadAllNeighbours();
        }

        if (preloadEnabled) {
            loadPagerIfNeeded(getPagerAt(nextScreenIndex));
        }

        // The pending target is consumed here, so onLayoutPagerLoaded does nothing afterwards until it
        // is set again.
        this.nextScreenIndex = -1;
    }

    @Override
    public void dispatchPageSelected(ITouchEventWell touchEventWell, int position) {
        // The pager window is rebuilt only on a real page change. The scroll bar, the start and
        // the notification below run on every call.
        if (currentPage != position) {

            updateDirection(position);

            // The old current page gets its direction before the window moves, while it can still
            // be found at offset 0.
            sendDirectionToPager(0);
            updatePagersForPage(position);
            preparePagerAtOffset(0);

            // For LEFT or TOP the previous neighbour is prepared first. Otherwise the next one is
            // prepared first. setDirectionAndPrepare uses the same order.
            if (currentDirection.equals(EdgeSide.LEFT) || currentDirection.equals(EdgeSide.TOP)) {
                preparePagerAtOffset(-1);
                preparePagerAtOffset(1);

            } else {
                preparePagerAtOffset(1);
                preparePagerAtOffset(-1);
            }

            if (preloadEnabled) {
                loadCurrentPager();
            }
        }

        updateScrollBarPosition(position);

        // A nested pager on the selected page also has its own scroll bar moved to its current
        // page.
        if (getPagerAt(position) != null && getPagerAt(position).getPager() != null)
            getPagerAt(position).getPager().updateScrollBarForCurrentPage();

        startCurrentPagerIfEnabled();

        super.dispatchPageSelected(touchEventWell, position);

        // Listeners receive currentPage, which equals position only after a change or when they
        // already matched.
        notifyPageChanged(touchEventWell, currentPage);
    }
}
