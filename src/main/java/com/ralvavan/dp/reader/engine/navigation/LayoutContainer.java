package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory2;
import com.ralvavan.dp.reader.layoutelements.pdf.AbstractPdfLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;
import com.ralvavan.utils.AnimationMultiple;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one page (or spread) of the reader: its preview and its layout elements, scaled to fit the
 * parent bounds, then zoomed and scrolled by the event well listener and the animation manager.
 * Written from its callers (pagers, navigators, the event well listener, the animation manager,
 * layout elements and SubLayoutContainer); it holds only the members they use. Scale 1 is the
 * page fitted to the screen; bounds are the page's rect in this view's coordinates.
 */
public class LayoutContainer extends FrameLayout {

    /** Told when the container's elements change. */
    public interface LayoutContainerListener {
        void onElementsReady(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements);

        void onElementsAdded(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements);

        void onElementsRemoved(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements);

        void onElementsReplaced(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements);
    }

    /** Told, through the dispatch manager, when a container settles after an animation. */
    public interface LayoutContainerAttachListener {
        void onContainerAttached(LayoutContainer container);
    }

    /** Told in which directions the container can still scroll (a sub-layout passes the rest on). */
    public interface OnLayoutContainerScrollPermit {
        void setRightScrollPermit(boolean scrollPermit);

        void setBottomScrollPermit(boolean scrollPermit);

        void setLeftScrollPermit(boolean scrollPermit);

        void setTopScrollPermit(boolean scrollPermit);
    }

    public enum PageTransitionDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    protected enum ScrollOrientation {
        HORIZONTAL, VERTICAL
    }

    protected Page page;
    protected Constants.Rect bounds = new Constants.Rect();
    protected Constants.Rect parentBounds = new Constants.Rect();
    protected double screenFitScale = 1;
    protected double scale = 1;
    protected double pageVerticalPadding;
    protected double pageHorizontalPadding;
    protected boolean scaleEnabled;
    protected int m_backgroundColor = Color.WHITE;
    protected ImageView previewImageView;

    private final List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
    private final HashMap<String, LayoutElement<?>> childrenCollection = new HashMap<String, LayoutElement<?>>();
    private final List<LayoutContainerListener> layoutListeners = new ArrayList<LayoutContainerListener>();
    private final LayoutContainerAnimManager animationsManager;
    private final LayoutContainerEventWellListener eventWellListener;
    private final ReflowDetector reflowDetector = new ReflowDetector();
    private INavigationManager navigationManager;
    private OnLayoutContainerScrollPermit scrollPermit;
    private SubLayoutElement parentContainer;
    private ILayoutPager.ComponentStateType componentStateType = ILayoutPager.ComponentStateType.WaitingModel;
    private ITouchEventWell.GestureType currentGesture;
    private boolean parallaxAnimation = true;
    private boolean zoomAllowed = true;
    private boolean scrollLimitEnabled = true;
    private RectMask rectMask;
    private boolean touchHandled;
    private double bottomOffset;
    private int currentPageIndexInSpread;
    private List<Constants.Rect> relativeHighlightRects = new ArrayList<Constants.Rect>();
    private int sceneAlphaHighlight;
    private Constants.Rect debugReadingMotion;
    private double elementsLayoutScale;

    public LayoutContainer(Context context) {
        super(context);
        setWillNotDraw(false);
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(previewImageView);
        animationsManager = new LayoutContainerAnimManager(this);
        eventWellListener = new LayoutContainerEventWellListener(this);
        scaleEnabled = true;
    }

    // ---- model

    public void updateModel(Page p_page) {
        removeModelListeners();
        unloadElements(true);
        page = p_page;
        currentPageIndexInSpread = 0;
        if (page == null) {
            componentStateType = ILayoutPager.ComponentStateType.WaitingModel;
            return;
        }
        componentStateType = ILayoutPager.ComponentStateType.ModelAdded;
        setLayoutContainerBackground(page);
        addModelListeners();
        addCoverView();
        List<LayoutElement<?>> created = new ArrayList<LayoutElement<?>>();
        for (LayoutElementDescription description : page.getElements()) {
            LayoutElement<?> element = LayoutElementFactory2.createElement(description, getContext());
            if (element != null) {
                element.setLayoutContainerParent(this);
                created.add(element);
            }
        }
        notifyLayoutElementsAdded(created);
        for (LayoutContainerListener listener : new ArrayList<LayoutContainerListener>(layoutListeners)) {
            listener.onElementsReplaced(this, layoutElements);
        }
        updateDisplayMode();
    }

    public Page getPageModel() {
        return page;
    }

    public Page getPage() {
        return page;
    }

    public ReaderSettings getSectionModel() {
        return page == null ? null : page.getSectionModel();
    }

    public Constants.Size getPageModelSize() {
        return page == null ? null : page.getSize();
    }

    public Constants.Size getOriginalSize() {
        return getPageModelSize();
    }

    protected void addModelListeners() {
    }

    protected void removeModelListeners() {
    }

    protected void setLayoutContainerBackground(Page p_page) {
        setBackgroundColor(m_backgroundColor);
    }

    /** The cover view is the page preview, kept below the elements. */
    protected void addCoverView() {
        if (previewImageView.getParent() == null) {
            addView(previewImageView, 0);
        }
    }

    public void loadPreview(boolean p_showProgress) {
        previewImageView.setBackgroundColor(m_backgroundColor);
        previewImageView.setVisibility(View.VISIBLE);
    }

    // ---- elements

    protected void notifyLayoutElementsAdded(List<LayoutElement<?>> p_underlyingElements) {
        List<LayoutElement<? extends LayoutElementDescription>> added = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        for (LayoutElement<?> element : p_underlyingElements) {
            @SuppressWarnings("unchecked")
            LayoutElement<? extends LayoutElementDescription> typed = (LayoutElement<? extends LayoutElementDescription>) element;
            layoutElements.add(typed);
            typed.setIsParallaxActive(parallaxAnimation);
            added.add(typed);
            LayoutElementDescription description = typed.getLayoutElementDescription();
            if (description != null && description.getId() != null) {
                childrenCollection.put(description.getId(), element);
            }
            addView(element);
        }
        for (LayoutContainerListener listener : new ArrayList<LayoutContainerListener>(layoutListeners)) {
            listener.onElementsAdded(this, added);
            listener.onElementsReady(this, layoutElements);
        }
        // and to the screens registered with the dispatch manager, which hand the elements their action controller
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<LayoutContainerListener>(LayoutContainerListener.class) {
            @Override
            public void dispatch(LayoutContainerListener listener) {
                listener.onElementsReady(LayoutContainer.this, layoutElements);
            }
        });
        refreshElements();
    }

    private void unloadElements(boolean unloadContent) {
        if (layoutElements.isEmpty()) {
            return;
        }
        List<LayoutElement<? extends LayoutElementDescription>> removed = new ArrayList<LayoutElement<? extends LayoutElementDescription>>(layoutElements);
        for (LayoutElement<?> element : removed) {
            if (unloadContent) {
                element.unloadContent();
            }
            removeView(element);
        }
        layoutElements.clear();
        childrenCollection.clear();
        for (LayoutContainerListener listener : new ArrayList<LayoutContainerListener>(layoutListeners)) {
            listener.onElementsRemoved(this, removed);
        }
    }

    public List<LayoutElement<? extends LayoutElementDescription>> getLayoutElements() {
        return layoutElements;
    }

    public HashMap<String, LayoutElement<?>> getChildrenCollection() {
        return childrenCollection;
    }

    public void addLayoutListener(LayoutContainerListener listener) {
        if (!layoutListeners.contains(listener)) {
            layoutListeners.add(listener);
        }
    }

    /**
     * Moves each element with the page's place in this view (its centring and pan), and lays it out again (refreshLayout)
     * when the page's fit or zoom changed since the last time.
     */
    public void refreshElements() {
        boolean rescaled = elementsLayoutScale != getCurrentLayoutScale();
        elementsLayoutScale = getCurrentLayoutScale();
        for (LayoutElement<?> element : layoutElements) {
            element.setTranslationX((float) bounds.origin.x);
            element.setTranslationY((float) bounds.origin.y);
            LayoutElementDescription description = element.getLayoutElementDescription();
            if (description == null || description.getRelativeFrame() == null) {
                continue;
            }
            Constants.Rect frame = description.getRelativeFrame();
            element.setFrames(new Constants.Rect(bounds.origin.x + frame.origin.x * bounds.size.width,
                    bounds.origin.y + frame.origin.y * bounds.size.height,
                    frame.size.width * bounds.size.width, frame.size.height * bounds.size.height), bounds);
            if (rescaled) {
                element.refreshLayout();
            }
        }
        invalidate();
    }

    public void refreshSearch(boolean highlight) {
        if (!highlight) {
            relativeHighlightRects.clear();
        }
        invalidate();
    }

    public void highlightPdfElements(Constants.Rect visibleRect) {
        refreshElements();
    }

    public void setRelativeHighlightRects(List<Constants.Rect> rects) {
        relativeHighlightRects = rects == null ? new ArrayList<Constants.Rect>() : rects;
        invalidate();
    }

    public void setSceneAlphaHighlight(int alpha) {
        sceneAlphaHighlight = alpha;
        invalidate();
    }

    public void setDebugReadingMotion(Constants.Rect rect) {
        debugReadingMotion = rect;
        invalidate();
    }

    /** The reading motion of the page whose zone holds the point, or null. */
    public ReadingMotion getHitElement(Constants.Point2 point) {
        if (page == null || page.getReadingMotions() == null) {
            return null;
        }
        Constants.Point2 relative = new Constants.Point2((point.x - bounds.origin.x) / bounds.size.width,
                (point.y - bounds.origin.y) / bounds.size.height);
        for (ReadingMotion motion : page.getReadingMotions()) {
            for (ReadingZone zone : motion.getZones()) {
                if (zone.getBounds() != null && zone.getBounds().contains(relative)) {
                    return motion;
                }
            }
        }
        return null;
    }

    public void zoomToElement(LayoutElement<?> element) {
        LayoutElementDescription description = element.getLayoutElementDescription();
        if (description != null && description.getRelativeFrame() != null) {
            Constants.Rect frame = description.getRelativeFrame();
            animationsManager.animateToRectScaled(new Constants.Rect(frame.origin.x * bounds.size.width / scale,
                    frame.origin.y * bounds.size.height / scale, frame.size.width * bounds.size.width / scale,
                    frame.size.height * bounds.size.height / scale), getZoomMax(), true);
        }
    }

    public void zoomToElementWithId(String elementId) {
        LayoutElement<?> element = childrenCollection.get(elementId);
        if (element != null) {
            zoomToElement(element);
        }
    }

    // ---- lifecycle

    /** Loads the page: its preview (when asked) and its elements' content. */
    public void load(boolean withPreview) {
        if (withPreview) {
            loadPreview(true);
        }
        // a preloaded page's elements were prepared by preloadWithDirection: a second prepareLoad built them twice
        boolean preloaded = componentStateType == ILayoutPager.ComponentStateType.Preloaded;
        for (LayoutElement<?> element : layoutElements) {
            if (!preloaded) {
                element.prepareLoad();
            }
            element.onContentLoaded();
        }
        componentStateType = ILayoutPager.ComponentStateType.Loaded;
    }

    public void prepareLayout() {
        updateDisplayMode();
    }

    public void start() {
        componentStateType = ILayoutPager.ComponentStateType.Started;
        for (LayoutElement<?> element : layoutElements) {
            element.onStart();
            element.onResume();
        }
    }

    public void onPause() {
        for (LayoutElement<?> element : layoutElements) {
            element.onPause();
        }
    }

    public void onResume() {
        for (LayoutElement<?> element : layoutElements) {
            element.onResume();
        }
    }

    public void unload(EdgeSide side) {
        animationsManager.stopAll();
        for (LayoutElement<?> element : layoutElements) {
            element.onStop();
            element.unloadContent();
        }
        componentStateType = ILayoutPager.ComponentStateType.Unloaded;
    }

    public void preloadWithDirection(EdgeSide side) {
        for (LayoutElement<?> element : layoutElements) {
            element.prepareLoad();
        }
        componentStateType = ILayoutPager.ComponentStateType.Preloaded;
    }

    public void destroy() {
        animationsManager.stopAll();
        // elements of a page that was never preloaded or loaded (ModelAdded) have loaded nothing to recycle (a quiz's
        // destroyElement saves the answers of the questions that its loadElement reads)
        if (componentStateType != ILayoutPager.ComponentStateType.ModelAdded) {
            for (LayoutElement<?> element : new ArrayList<LayoutElement<?>>(layoutElements)) {
                element.recycle();
            }
        }
        // recycle is an element's last step (an image collection's destroyElement destroys its items): no unload after it
        unloadElements(false);
        componentStateType = ILayoutPager.ComponentStateType.Destroyed;
    }

    public ILayoutPager.ComponentStateType getComponentStateType() {
        return componentStateType;
    }

    /** The step between preload and start (as DebugBar's refreshes take it): the page loads from its first page in the spread. */
    public void initPageIndex() {
        currentPageIndexInSpread = 0;
        load(true);
    }

    public void resetLayout() {
        resetZoomState();
        updateLayoutBounds();
    }

    // ---- geometry

    /** New parent bounds: the page is fitted again to them (its bounds take their size first: SubLayoutContainer fits its page to the bounds it holds). */
    public void setParentBounds(Constants.Rect rect) {
        parentBounds = rect;
        if (page != null) {
            bounds.size.width = rect.size.width;
            bounds.size.height = rect.size.height;
            updateDisplayMode();
        }
    }

    public void applyParentBounds(Constants.Rect rect) {
        setParentBounds(rect);
    }

    public Constants.Rect getParentBounds() {
        return parentBounds;
    }

    /** The parent bounds on screen, read again from this view's position. */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Constants.Rect(location[0], location[1], parentBounds.size.width, parentBounds.size.height);
    }

    /** The pager scrolled (Pager.onScrolled hands its left, top, scrollX, scrollY...): the page moved on screen, where getParentBoundsInScreenUpdate reads it; its size stays. */
    public void onPagerLayoutChanged(Pager pager, int l, int t, int r, int b, int oldl, int oldt, int oldr) {
    }

    public Constants.Rect getBounds() {
        return bounds;
    }

    public Constants.Rect getBoundsWithoutPadding() {
        return new Constants.Rect(bounds.origin.x - pageHorizontalPadding, bounds.origin.y - pageVerticalPadding,
                bounds.size.width + 2 * pageHorizontalPadding, bounds.size.height + 2 * pageVerticalPadding);
    }

    /** Fits the page to the parent bounds: the whole page for fit modes, its width otherwise. */
    public void updateDisplayMode() {
        if (page == null || page.getSize() == null) {
            return;
        }
        Constants.Rect pageRect = new Constants.Rect(0, 0, page.getSize().width, page.getSize().height);
        if (getPageDisplayMode() == Constants.PageDisplay.PageDisplayDefault) {
            fitPageToRect(pageRect, parentBounds);
        } else {
            fillPage(pageRect, parentBounds, true);
        }
        updatePadding();
    }

    protected void fitPageToRect(Constants.Rect pageRect, Constants.Rect viewRect) {
        screenFitScale = Math.min(viewRect.size.width / pageRect.size.width, viewRect.size.height / pageRect.size.height);
        updateLayoutBounds();
    }

    /** Fills the view's width; with mayFitPage, a page taller than wide is fitted whole instead. */
    protected void fillPage(Constants.Rect pageRect, Constants.Rect viewRect, boolean mayFitPage) {
        if (mayFitPage && pageRect.size.height * viewRect.size.width / pageRect.size.width > viewRect.size.height
                && pageRect.size.height > pageRect.size.width) {
            fitPageToRect(pageRect, viewRect);
            return;
        }
        screenFitScale = viewRect.size.width / pageRect.size.width;
        updateLayoutBounds();
    }

    /** Centres the page where it is smaller than the parent. */
    protected void updatePadding() {
        pageHorizontalPadding = Math.max(0, (parentBounds.size.width - bounds.size.width) / 2);
        pageVerticalPadding = Math.max(0, (parentBounds.size.height - bottomOffset - bounds.size.height) / 2);
        clampOrigin();
    }

    public void updateLayoutBounds() {
        if (page == null || page.getSize() == null) {
            return;
        }
        bounds.size.width = page.getSize().width * screenFitScale * scale;
        bounds.size.height = page.getSize().height * screenFitScale * scale;
        clampOrigin();
        previewImageView.layout((int) bounds.origin.x, (int) bounds.origin.y,
                (int) (bounds.origin.x + bounds.size.width), (int) (bounds.origin.y + bounds.size.height));
        refreshElements();
        notifyScrollPermit();
    }

    /** A page smaller than the parent stays centred; a larger one keeps the parent covered. */
    private void clampOrigin() {
        if (!scrollLimitEnabled) {
            return;
        }
        bounds.origin.x = clamp(bounds.origin.x, parentBounds.size.width - bounds.size.width);
        bounds.origin.y = clamp(bounds.origin.y, parentBounds.size.height - bottomOffset - bounds.size.height);
    }

    private static double clamp(double origin, double room) {
        return room >= 0 ? room / 2 : Math.max(room, Math.min(0, origin));
    }

    public Constants.PageDisplay getPageDisplayMode() {
        return Constants.PageDisplay.PageDisplayDefault;
    }

    public double getPageHorizontalPadding() {
        return pageHorizontalPadding;
    }

    public double getPageVerticalPadding() {
        return pageVerticalPadding;
    }

    public double getContentWidth() {
        return bounds.size.width;
    }

    public double getContentHeight() {
        return bounds.size.height;
    }

    /** Part of the content that can scroll out of view, at the given scale. */
    public Constants.Rect getScrollLimit() {
        return new Constants.Rect(Math.max(0, bounds.size.width - parentBounds.size.width),
                Math.max(0, bounds.size.height - parentBounds.size.height), parentBounds.size.width, parentBounds.size.height);
    }

    public double getHorizontalScrollLimit(double atScale) {
        return Math.max(0, page.getSize().width * screenFitScale * atScale - parentBounds.size.width) / 2;
    }

    public double getVerticalScrollLimit(double atScale) {
        return Math.max(0, page.getSize().height * screenFitScale * atScale - parentBounds.size.height) / 2;
    }

    public boolean isHorizontalOverflow() {
        return bounds.size.width > parentBounds.size.width;
    }

    public boolean isVerticalOverflow() {
        return bounds.size.height > parentBounds.size.height - bottomOffset;
    }

    /** Scales rect (in page coordinates) to the given scale; relative rects are given in page fractions. */
    public Constants.Rect scaleRect(Constants.Rect rect, double atScale, boolean relative) {
        double factor = screenFitScale * atScale;
        double w = relative ? page.getSize().width : 1;
        double h = relative ? page.getSize().height : 1;
        return new Constants.Rect(rect.origin.x * w * factor, rect.origin.y * h * factor, rect.size.width * w * factor,
                rect.size.height * h * factor);
    }

    /** Bounds, relative to the spread, of the page shown in it (the whole page when not a spread). */
    public Constants.Rect getRelativeCurrentPageBoundsInSpread() {
        if (page instanceof Spread && !((Spread) page).getPages().isEmpty()) {
            int count = ((Spread) page).getPages().size();
            return new Constants.Rect((double) currentPageIndexInSpread / count, 0, 1.0 / count, 1);
        }
        return new Constants.Rect(0, 0, 1, 1);
    }

    public int getCurrentPageIndexInSpread() {
        if (page instanceof Spread && bounds.size.width > 0) {
            int count = ((Spread) page).getPages().size();
            double centre = (parentBounds.size.width / 2 - bounds.origin.x) / bounds.size.width;
            currentPageIndexInSpread = Math.max(0, Math.min(count - 1, (int) (centre * count)));
        }
        return currentPageIndexInSpread;
    }

    /** Scrolls so that page index of the spread is shown. */
    public void goToPage(int index, AnimationMultiple.AnimationMultipleListener listener, boolean animated) {
        if (!(page instanceof Spread)) {
            return;
        }
        int count = ((Spread) page).getPages().size();
        currentPageIndexInSpread = Math.max(0, Math.min(count - 1, index));
        Constants.Rect target = new Constants.Rect(page.getSize().width * currentPageIndexInSpread / count, 0,
                page.getSize().width / count, page.getSize().height);
        if (listener != null) {
            animationsManager.setAnimationListener(listener);
        }
        animationsManager.animateToPage(target, scale, animated ? 300 : 0);
    }

    /** Bounds, in page units, of the index-th page of the spread (the whole page when not a spread). */
    public Constants.Rect getPageBoundsInSpread(int index) {
        if (page instanceof Spread && !((Spread) page).getPages().isEmpty()) {
            int count = ((Spread) page).getPages().size();
            return new Constants.Rect(page.getSize().width * index / count, 0, page.getSize().width / count, page.getSize().height);
        }
        return new Constants.Rect(0, 0, page.getSize().width, page.getSize().height);
    }

    /** Tells the index listeners that the page of the spread shown is now index. */
    public void notifyPageIndexChanged(final int index) {
        currentPageIndexInSpread = index;
        DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<PagePositionsListener.ContainerIndexListener>(PagePositionsListener.ContainerIndexListener.class) {
            @Override
            public void dispatch(PagePositionsListener.ContainerIndexListener listener) {
                listener.onContainerIndexChanged(LayoutContainer.this, index);
            }
        });
    }

    /** Drops the rendered PDF content so that it is drawn again for the next page shown. */
    public void resetPdfElements() {
        for (LayoutElement<?> element : layoutElements) {
            if (element instanceof AbstractPdfLayoutElement) {
                ((AbstractPdfLayoutElement<?>) element).reset();
            }
        }
    }

    /** Darkens all but the target rect (relative to the page) of the page. */
    public void setMaskTarget(Constants.Rect relative) {
        if (rectMask == null) {
            rectMask = new RectMask(this);
        }
        rectMask.setFocus(relative == null ? null : toPixels(relative));
        rectMask.refreshMasks();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        if (sceneAlphaHighlight > 0) {
            paint.setColor(Color.argb(sceneAlphaHighlight, 0, 0, 0));
            canvas.drawRect(toPixels(new Constants.Rect(0, 0, 1, 1)), paint);
        }
        paint.setColor(Color.argb(96, 255, 235, 59));
        for (Constants.Rect rect : relativeHighlightRects) {
            canvas.drawRect(toPixels(rect), paint);
        }
        if (debugReadingMotion != null && EngineConfig.DEBUG) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(toPixels(debugReadingMotion), paint);
        }
        if (rectMask != null) {
            rectMask.drawMasks(canvas);
        }
    }

    /** A rect relative to the page, in this view's pixels. */
    private Rect toPixels(Constants.Rect relative) {
        return new Rect((int) (bounds.origin.x + relative.origin.x * bounds.size.width),
                (int) (bounds.origin.y + relative.origin.y * bounds.size.height),
                (int) (bounds.origin.x + (relative.origin.x + relative.size.width) * bounds.size.width),
                (int) (bounds.origin.y + (relative.origin.y + relative.size.height) * bounds.size.height));
    }

    protected int getPageIndexForOrientation(Pager pager, ScrollOrientation orientation) {
        return orientation == ScrollOrientation.HORIZONTAL ? getCurrentPageIndexInSpread() : 0;
    }

    // ---- bottom offset (space taken by a bar under the page)

    public float getBottomOffset() {
        return (float) bottomOffset;
    }

    public void setBottomOffset(double offset) {
        bottomOffset = offset;
        updatePadding();
        updateLayoutBounds();
    }

    public void resetBottomOffset() {
        setBottomOffset(0);
    }

    // ---- zoom

    public double getScale() {
        return scale;
    }

    public double getCurrentLayoutScale() {
        return screenFitScale * scale;
    }

    public double getScreenFitScale() {
        return screenFitScale;
    }

    public double getMaxScale() {
        ReaderSettings settings = getSectionModel();
        return settings == null || settings.getZoomMax() <= 0 ? 3 : settings.getZoomMax();
    }

    public double getZoomMax() {
        return !zoomAllowed ? 1 : getMaxScale();
    }

    /** While not allowed, the scale stays where it is (the zoom maximum is 1). */
    public void setZoomAllowed(boolean allowed) {
        zoomAllowed = allowed;
    }

    public void disableScrollLimit() {
        scrollLimitEnabled = false;
    }

    public void enableScrollLimit() {
        scrollLimitEnabled = true;
        clampOrigin();
    }

    /** The factor that keeps the scale between 1 and the zoom maximum. */
    public double getAllowedScale(double factor) {
        double target = Math.max(1, Math.min(getZoomMax(), scale * factor));
        return target / scale;
    }

    public boolean isZoomedIn() {
        return scale > 1.0001;
    }

    public boolean isLocked() {
        return scaleEnabled;
    }

    /** A page starts unzoomed (LayoutPagerPage.start); it can be zoomed again afterwards. */
    public void disableZoom() {
        resetZoomState();
    }

    public void setActivatedParallaxAnimation(boolean activated) {
        parallaxAnimation = activated;
        for (LayoutElement<?> element : layoutElements) {
            element.setIsParallaxActive(activated);
        }
    }

    public void setScale(double newScale) {
        scale = newScale;
        updateLayoutBounds();
    }

    /** Scales around a point of the view so that the point stays under the finger. */
    public void setScaleAround(double newScale, double focusX, double focusY) {
        double ratio = newScale / scale;
        bounds.origin.x = focusX - (focusX - bounds.origin.x) * ratio;
        bounds.origin.y = focusY - (focusY - bounds.origin.y) * ratio;
        setScale(newScale);
    }

    public void setScaleFromOrigin(double newScale) {
        setScaleAround(newScale, bounds.origin.x, bounds.origin.y);
    }

    /** A pinch's step (ITouchEventWell.onScale2 hands on the factor first, then the focus). */
    public boolean applyZoom(double factor, double focusX, double focusY, boolean gesture) {
        if (!isLocked()) {
            return false;
        }
        double allowed = getAllowedScale(factor);
        if (allowed == 1) {
            return false;
        }
        setScaleAround(scale * allowed, focusX, focusY);
        return true;
    }

    public void applyZoomAnimated(double factorScale, double focusX, double focusY, boolean animated, boolean notify) {
        double target = Math.max(1, Math.min(getZoomMax(), factorScale));
        if (animated) {
            // the animation runs to the origin that keeps the focus point in place, and to the target scale
            double ratio = target / scale;
            animationsManager.animateTo(focusX - (focusX - bounds.origin.x) * ratio, focusY - (focusY - bounds.origin.y) * ratio,
                    target, 300, notify);
        } else {
            setScaleAround(target, focusX, focusY);
        }
    }

    /** Brings a scale beyond the zoom maximum back to it. */
    public void animateToZoomMax() {
        if (scale > getZoomMax()) applyZoomAnimated(getZoomMax(), parentBounds.size.width / 2, parentBounds.size.height / 2, true, true);
    }

    public void resetZoomState() {
        scale = 1;
        updateLayoutBounds();
        updatePadding();
    }

    /** Called by the animation manager before a zoom animation from (x, y) to (tx, ty). */
    public void prepareZoomAnimation(double x, double y, double tx, double ty, double fromScale, double toScale) {
        bounds.origin.x = x;
        bounds.origin.y = y;
    }

    public void onZoomAnimationStart() {
        touchHandled = true;
    }

    /** Gates a horizontal scroll: only a page wider than the parent scrolls inside it. */
    public boolean onZoomBegin(double dx) {
        return isHorizontalOverflow();
    }

    // ---- scrolling

    public boolean scrollHorizontally(double dx) {
        double before = bounds.origin.x;
        bounds.origin.x -= dx;
        updateLayoutBounds();
        return before != bounds.origin.x;
    }

    public boolean scrollVertically(double dy) {
        double before = bounds.origin.y;
        bounds.origin.y -= dy;
        updateLayoutBounds();
        return before != bounds.origin.y;
    }

    public boolean onScrollEnd(double dy) {
        return isVerticalOverflow();
    }

    public boolean canScrollDirection(ITouchEventWell.Direction direction) {
        String name = direction.name().toLowerCase();
        if (name.contains("left")) {
            return bounds.origin.x + bounds.size.width > parentBounds.size.width + 0.5;
        } else if (name.contains("right")) {
            return bounds.origin.x < -0.5;
        } else if (name.contains("up") || name.contains("top")) {
            return bounds.origin.y + bounds.size.height > parentBounds.size.height - bottomOffset + 0.5;
        } else if (name.contains("down") || name.contains("bottom")) {
            return bounds.origin.y < -0.5;
        }
        return false;
    }

    public boolean canSnapToPage() {
        ReaderSettings settings = getSectionModel();
        return page instanceof Spread && (settings == null || settings.isSnapActivated());
    }

    public boolean isPageSnapEnabled() {
        return canSnapToPage();
    }

    public boolean onFling(double velocityX, double velocityY) {
        return isZoomedIn() || isHorizontalOverflow() || isVerticalOverflow();
    }

    public void onScrollChanged() {
        notifyScrollPermit();
    }

    public void onScrollCheck() {
        clampOrigin();
        notifyScrollPermit();
    }

    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit permit) {
        scrollPermit = permit;
    }

    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return scrollPermit;
    }

    private void notifyScrollPermit() {
        if (scrollPermit != null) {
            scrollPermit.setLeftScrollPermit(bounds.origin.x < -0.5);
            scrollPermit.setRightScrollPermit(bounds.origin.x + bounds.size.width > parentBounds.size.width + 0.5);
            scrollPermit.setTopScrollPermit(bounds.origin.y < -0.5);
            scrollPermit.setBottomScrollPermit(bounds.origin.y + bounds.size.height > parentBounds.size.height + 0.5);
        }
    }

    // ---- animation callbacks

    public void onAnimationStart() {
        touchHandled = true;
    }

    public void onAnimationEnd() {
        touchHandled = false;
        refreshAfterAnimation();
    }

    public void onBoundsChanged() {
        updateLayoutBounds();
    }

    public void refreshAfterAnimation() {
        onScrollCheck();
        refreshElements();
    }

    public void resetDrawingLayer() {
        invalidate();
    }

    public LayoutContainerAnimManager getAnimationsManager() {
        return animationsManager;
    }

    // ---- touch

    public LayoutContainerEventWellListener getEventWellListener() {
        return eventWellListener;
    }

    public ReflowDetector getReflowDetector() {
        return reflowDetector;
    }

    /** The one set here, else the reader's (every page shares the reader's navigation manager). */
    public INavigationManager getNavigationManager() {
        if (navigationManager == null && getContext() instanceof com.ralvavan.dp.reader.ReaderActivity) {
            return ((com.ralvavan.dp.reader.ReaderActivity) getContext()).getNavigationManager();
        }
        return navigationManager;
    }

    public void setNavigationManager(INavigationManager navigationManager) {
        this.navigationManager = navigationManager;
    }

    public boolean hasNavigationTarget() {
        return getNavigationManager() != null && getNavigationManager().isRunning();
    }

    public boolean isTouchHandled() {
        return touchHandled;
    }

    /** True when an element under the point takes the touch. */
    public boolean isTouchHandled(Constants.Point2 location) {
        for (LayoutElement<?> element : layoutElements) {
            if (element.getBounds() != null && element.getBounds().contains(location)) {
                return true;
            }
        }
        return false;
    }

    public void setCurrentGesture(ITouchEventWell.GestureType gesture) {
        currentGesture = gesture;
    }

    /** A touch that starts a gesture stops the running animations. */
    public void handleTouch(ITouchEventWell.GestureType gestureType) {
        currentGesture = gestureType;
        touchHandled = false;
    }

    public void notifyTouch(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        setCurrentGesture(gestureType);
    }

    /** A gesture that the container handled goes on to its elements' touch listeners (their event wells, which test the point); whether one of them took it. */
    public boolean notifyTouchListeners(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction, Constants.Point2 point) {
        boolean taken = false;
        for (LayoutElement<?> element : new ArrayList<LayoutElement<?>>(layoutElements)) {
            if (element.getEventWellListener() != null) {
                taken |= element.getEventWellListener().handleGesture(gestureType, direction, point);
            }
        }
        return taken;
    }

    public void notifyScrollEnded(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        onScrollCheck();
    }

    public void notifyListenersStopped() {
        touchHandled = false;
    }

    public void setParentContainer(SubLayoutElement parent) {
        parentContainer = parent;
    }
}
