package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.widget.pager.adapter.ArticlePagerAdapter;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import actions.MarkerAction;
import actions.OpenLinkAction;
import actions.PopupAction;
import app.reader.view.DocumentPagerView;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.dp.reader.engine.navigation.PagePositionsListener;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import app.event.PageChangedEvent;
import app.events.DispatchListenersManager;
import app.events.ListenerDispatch3;

/**
 * The reader's view of a document: a pager of articles, each a pager of pages. Callers also knew
 * it as the reader's data access object. Written from its callers (bars, navigators, services,
 * the spread transition listeners beside it); it holds only the members they use.
 */
public class ReaderView extends PageReaderView {

    /** Runs on the layout container of the next page shown. */
    public interface PendingPageAction {
        void applyTo(LayoutContainer container, int pageIndex);
    }

    /**
     * Listens to a spread transition: input is off while it runs, and the transient spread view
     * is taken away at its end.
     */
    public abstract class SpreadTransitionListener implements Animation.AnimationListener {
        protected final DocumentPagerView layout;

        public SpreadTransitionListener(DocumentPagerView layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            EventWellLayout.getInstance(getContext()).disableEvents();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (layout != null) {
                layout.clearAnimation();
                removeView(layout);
            }
            EventWellLayout.getInstance(getContext()).enableEvents();
            animateSpread = true;
        }
    }

    // Read and set by the spread transition listeners of this package.
    Pager articlePager;
    boolean animateSpread = true;
    boolean pendingSpreadNavigation;
    final Map<Point, PendingPageAction> pendingSpreadListeners = new HashMap<Point, PendingPageAction>();
    boolean orientationLocked;

    private final ReaderGlobalListener globalListener = new ReaderGlobalListener();
    private final List<PendingPageAction> pendingPageActions = new CopyOnWriteArrayList<PendingPageAction>();
    private final Map<String, PendingPageAction> anchorActions = new HashMap<String, PendingPageAction>();
    private final List<PagePositionLocation> lastDispatchedVisibleLocations = new ArrayList<PagePositionLocation>();
    private INavigationManager navigationManager;
    private AveActionController aveActionController;
    private String readerId;
    private Page currentPage;
    private Page lastShownPage;

    public ReaderView(Context context, AVEDocument document, String readerId) {
        super(context, document);
        this.readerId = readerId;
        aveActionController = new AveActionController(this);
        // the pages' elements get the reader's action controller as their containers make them (the popups hand theirs the same way)
        DispatchListenersManager.getInstance().register(LayoutContainer.LayoutContainerListener.class, elementsListener);
        articlePager = new Pager(context, document.getNavigationMode());
        articlePager.addScrollListener(this);
        // One screen per article, each paging through the article's own pages.
        ArticlePagerAdapter articles = new ArticlePagerAdapter(document);
        articles.setSelectionListener(this);
        articlePager.setAdapterOnly(articles, true);
        addView(articlePager);
        // the article pager's well comes after the pages' own (added first), so a swipe past an article's end turns the article
        EventWellLayout.getInstance(context).addWell(articlePager.getPagerLayoutEventWell());
    }

    private final LayoutContainer.LayoutContainerListener elementsListener = new LayoutContainer.LayoutContainerListener() {
        @Override
        public void onElementsReady(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements) {
            for (LayoutElement<? extends LayoutElementDescription> element : elements) {
                ReaderActions.setActionListener(element, aveActionController);
            }
        }

        @Override
        public void onElementsAdded(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements) {
        }

        @Override
        public void onElementsRemoved(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements) {
        }

        @Override
        public void onElementsReplaced(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements) {
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DispatchListenersManager.getInstance().unregister(LayoutContainer.LayoutContainerListener.class, elementsListener);
    }

    @Override
    public void onPageSelected(Pager pager, int index, ITouchEventWell boss) {
        super.onPageSelected(pager, index, boss);
        pendingSpreadNavigation = false;
        updateCurrentPage();
        LayoutContainer container = getCurrentLayoutContainer();
        if (container == null) {
            return;
        }
        PendingPageAction spreadAction = pendingSpreadListeners.remove(new Point(articleIndex, pageIndex));
        if (spreadAction != null) {
            spreadAction.applyTo(container, pageIndex);
        }
        if (currentPage != null) {
            PendingPageAction anchorAction = anchorActions.remove(currentPage.getName());
            if (anchorAction != null) {
                anchorAction.applyTo(container, pageIndex);
            }
        }
        for (PendingPageAction action : pendingPageActions) {
            action.applyTo(container, pageIndex);
        }
        // the actions that came while a go-to led here (the page's own start actions among them) run on the started page
        aveActionController.flushPendingActions(articleIndex, pageIndex);
        lastDispatchedVisibleLocations.clear();
        lastDispatchedVisibleLocations.add(getProbableCurrentLocation());
        if (currentPage != null && currentPage != lastShownPage) {
            lastShownPage = currentPage;
            notifyPageShown(currentPage);
        }
    }

    /**
     * A new page shows: its position goes to the page position listeners (the reader's persistence and navigator),
     * the global listener's object listeners hear of it, a PageChangedEvent goes on the app's bus, and the
     * activity's menu is prepared again (the toolbar's bookmark icon follows the page), and the glass pane's bars
     * hear of its article and page (the thumbnails strip marks its thumbnail).
     */
    private void notifyPageShown(final Page page) {
        if (page.getLocation() != null) {
            final List<PagePositionLocation> positions = new ArrayList<PagePositionLocation>();
            positions.add(page.getLocation());
            DispatchListenersManager.getInstance().dispatch3(new ListenerDispatch3<PagePositionsListener, List<PagePositionLocation>, AVEDocument>(PagePositionsListener.class) {
                @Override
                public void dispatch(PagePositionsListener listener, List<PagePositionLocation> locations, AVEDocument document) {
                    listener.onPagePositionsLoaded(locations, document);
                }
            }, positions, aveDocument);
        }
        globalListener.notifyObjectChanged(page);
        BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null) {
            bus.post(new PageChangedEvent(page));
        }
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).invalidateOptionsMenu();
        }
        Glasspane glasspane = getContext() instanceof ReaderActivity ? ((ReaderActivity) getContext()).getGlasspane() : null;
        if (glasspane != null) {
            glasspane.dispatchBarLayout(getCurrentArticleIndex(), getCurrentPageIndex(), getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        }
    }

    @Override
    public int getCurrentArticleIndex() {
        return articlePager == null ? -1 : articlePager.getCurrentScreen();
    }

    @Override
    public int getCurrentPageIndex() {
        ILayoutPager current = currentArticlePager();
        return current == null || current.getPager() == null ? 0 : current.getPager().getCurrentScreen();
    }

    private ILayoutPager currentArticlePager() {
        return articlePager == null ? null : articlePager.getPagerAt(articlePager.getCurrentScreen());
    }

    public Pager getPagerArticles() {
        return articlePager;
    }

    public LayoutContainer getCurrentLayoutContainer() {
        ILayoutPager current = currentArticlePager();
        return current == null ? null : current.getLayoutContainer();
    }

    /** Reads the page shown now from the document and keeps it. */
    public void updateCurrentPage() {
        int article = getCurrentArticleIndex();
        List<Article> articles = aveDocument.getArticles();
        currentPage = article < 0 || article >= articles.size() ? null
                : articles.get(article).getPage(getContext(), getCurrentPageIndex());
    }

    public Page getCurrentPage() {
        return currentPage;
    }

    public ReaderGlobalListener getGlobalListener() {
        return globalListener;
    }

    public AveActionController getAveActionController() {
        return aveActionController;
    }

    public INavigationManager getNavigationManager() {
        return navigationManager;
    }

    public void setNavigationManager(INavigationManager navigationManager) {
        this.navigationManager = navigationManager;
    }

    public String getReaderId() {
        return readerId;
    }

    public void addViewportListener(ViewportRequestListener listener) {
        addListener(listener);
    }

    public void removeViewportListener(ViewportRequestListener listener) {
        removeListener(listener);
    }

    public void addPendingPageAction(PendingPageAction action) {
        pendingPageActions.add(action);
    }

    public void removePendingPageAction(PendingPageAction action) {
        pendingPageActions.remove(action);
    }

    /** The action runs once, when the page named pageId is shown. */
    public void addPendingPageActionForAnchor(String pageId, PendingPageAction action) {
        anchorActions.put(pageId, action);
    }

    public void removePendingAction(PendingPageAction action) {
        pendingPageActions.remove(action);
        anchorActions.values().remove(action);
        pendingSpreadListeners.values().remove(action);
    }

    /** Index of the article holding the page named pageId, or -1. */
    public int findArticleIndexForPage(String pageId) {
        List<Article> articles = aveDocument.getArticles();
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).findPage(getContext(), pageId) != null) {
                return i;
            }
        }
        return -1;
    }

    public boolean isAnimating() {
        LayoutContainer container = getCurrentLayoutContainer();
        return pendingSpreadNavigation || (container != null && container.getAnimationsManager().isAnimating());
    }

    /** Past the article's last page, the next article opens on its first page. */
    public void goToNextPage() {
        int article = getCurrentArticleIndex();
        int page = getCurrentPageIndex() + 1;
        Article current = aveDocument.getArticle(article);
        if (current != null && page >= current.getPageCount()) {
            goToArticlePage(article + 1, 0, true);
        } else {
            goToArticlePage(article, page, true);
        }
    }

    /** Before the article's first page, the previous article opens on its last page. */
    public void goToPreviousPage() {
        int article = getCurrentArticleIndex();
        int page = getCurrentPageIndex() - 1;
        Article previous = aveDocument.getArticle(article - 1);
        if (page < 0 && previous != null) {
            goToArticlePage(article - 1, previous.getPageCount() - 1, true);
        } else {
            goToArticlePage(article, page, true);
        }
    }

    public void goToNextArticle() {
        goToArticle(getCurrentArticleIndex() + 1, 0);
    }

    public void goToPreviousArticle() {
        goToArticle(getCurrentArticleIndex() - 1, 0);
    }

    public void goToArticle(int article, int page) {
        goToArticlePage(article, page, false);
    }

    /** Out-of-range indexes are ignored. */
    public void goToArticlePage(int article, int page, boolean smooth) {
        List<Article> articles = aveDocument.getArticles();
        if (article < 0 || article >= articles.size() || page < 0) {
            return;
        }
        // before the article pager's posted selection has built its pagers (a resume as the reader opens), setNestedPage builds them
        if (article == getCurrentArticleIndex() && currentArticlePager() != null) {
            navigateToSpread(article, page, smooth);
        } else {
            articlePager.setNestedPage(article, page);
        }
    }

    public void goToPage(int article, int page, int pageInSpread, AnimationMultiple.AnimationMultipleListener listener, boolean smooth) {
        goToPageInSpreadInArticle(article, page, pageInSpread, listener, smooth);
    }

    public void goToPageInSpreadInArticle(int article, int page, int pageInSpread, AnimationMultiple.AnimationMultipleListener listener, boolean smooth) {
        goToArticlePage(article, page, smooth);
        LayoutContainer container = getCurrentLayoutContainer();
        if (container != null && article == getCurrentArticleIndex()) {
            container.goToPage(pageInSpread, listener, smooth);
        }
    }

    public void openPage(int article, int page) {
        goToArticlePage(article, page, false);
    }

    /** Opens the article holding the page named pageId; the listener's pending action runs there. */
    public void openArticleAt(PendingPageAction listener, String pageId) {
        int article = findArticleIndexForPage(pageId);
        if (article < 0) {
            return;
        }
        Page page = aveDocument.getArticles().get(article).findPage(getContext(), pageId);
        addPendingPageActionForAnchor(pageId, listener);
        navigateToArticle(article, true);
        articlePager.setNestedPage(article, Math.max(0, aveDocument.getArticles().get(article).getPageNames().indexOf(page.getName())));
    }

    void navigateToArticle(int article, boolean smooth) {
        articlePager.setCurrentScreenConditional(article, smooth);
    }

    void navigateToSpread(int article, int page, boolean smooth) {
        // the article pager moves to another article only: an instant move to the article shown rebuilds and loads its
        // pages, which the page pager's move below recycles at once (before their elements have made their views)
        if (article != getCurrentArticleIndex()) {
            articlePager.setCurrentScreenConditional(article, smooth);
        }
        ILayoutPager current = articlePager.getPagerAt(article);
        if (current != null && current.getPager() != null) {
            current.getPager().setCurrentScreenConditional(page, smooth);
        }
    }

    /** A sub-layout's marker: the sub-layout turns to its marked page (a MarkerAction queued for the anchor's page) once that page shows. */
    public void goToAnchor(String anchorName, boolean smooth) {
        Anchor anchor = aveDocument.getAnchor(anchorName);
        if (anchor != null && anchor.getType() == Anchor.AnchorType.SublayoutMarker) {
            MarkerAction marker = new MarkerAction();
            marker.setContentID(anchor.getLayoutElement());
            marker.setMarkerId(anchorName);
            aveActionController.queueAction(null, anchor.getArt(), anchor.getPage(), marker);
        }
        goToLocation(new AnchorLocation(anchorName), smooth);
    }

    public void goToLocation(ReaderLocation location) {
        goToLocation(location, true);
    }

    public void goToLocation(ReaderLocation location, boolean smooth) {
        Page page = aveDocument.getPageForLocation(getContext(), location);
        if (page == null) {
            return;
        }
        if (page.getLocation() != null) {
            // the page's own position: its article, and its page (spread) there
            goToArticlePage(page.getLocation().getSectionNumber(), page.getLocation().getSpreadNumber(), smooth);
            return;
        }
        int article = findArticleIndexForPage(page.getName());
        if (article >= 0) {
            int index = aveDocument.getArticles().get(article).getPageNames().indexOf(page.getName());
            goToArticlePage(article, Math.max(0, index), smooth);
        }
    }

    /** Shows the page of a location at once. */
    public void resolveLocation(ReaderLocation location) {
        goToLocation(location, false);
    }

    public PagePositionLocation getProbableCurrentLocation() {
        return new PagePositionLocation(readerId, getCurrentArticleIndex(), 0, getCurrentPageIndex());
    }

    public List<PagePositionLocation> getLastDispatchedVisibleLocations() {
        return new ArrayList<PagePositionLocation>(lastDispatchedVisibleLocations);
    }

    public void refreshDisplay() {
        requestLayout();
        invalidate();
    }

    public void refreshCurrentLayout() {
        LayoutContainer container = getCurrentLayoutContainer();
        if (container != null) {
            container.refreshElements();
        }
    }

    public void prepareNeighborContainers() {
        articlePager.loadAllNeighbours();
    }

    /** Animates the current page so that rect fills the view, at the given scale factor. */
    public void animateToRectDefault(Constants.Rect rect, double scale) {
        LayoutContainer container = getCurrentLayoutContainer();
        if (container != null) {
            container.getAnimationsManager().animateToRectScaled(rect, scale, true);
        }
    }

    /** Keeps the orientation while a transition runs. */
    public void syncOrientation() {
        if (!orientationLocked) {
            articlePager.setOrientation(getResources().getConfiguration().orientation);
        }
    }

    public void onTouchReleased() {
        EventWellLayout.getInstance(getContext()).endScroll();
    }

    public void handleElementAction(View view, OpenLinkAction action) {
        ReaderActions.openLink(getContext(), action);
    }

    public void showElementPopup(View view, PopupAction action) {
        LayoutContainer container = getCurrentLayoutContainer();
        ReaderActions.createAndShowAction(getContext(), view, action, aveDocument, aveActionController,
                container == null ? null : container.getPageModelSize());
    }

    /** Ends the clipping of the current page (AveActionController's screenshot action). */
    public void clipCurrentPage() {
        EventWellLayout.setClippingEnabled(false);
    }

    /** A short message over the reader (the comics navigator's reading started / stopped). */
    public void showMessage(int stringRes) {
        android.widget.Toast.makeText(getContext(), stringRes, android.widget.Toast.LENGTH_SHORT).show();
    }
}
