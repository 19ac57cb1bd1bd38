/*
 * Shows one article as a pager item, using two child views that initLayout builds once. A
 * LayoutPagerPage shows an article with a single page in the current layout, and a nested Pager
 * shows one with more. updateModel picks the view from the page count and records the choice in
 * multiPage. Each lifecycle call (load, preload, start, pause, resume, unload, destroy) is then
 * routed to the active view. The pager's event well is added in load and removed in unload, and
 * the owner's listeners are detached in updateModel and attached again once in load.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagePagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.adapter.IGenItemObserver;

import app.reader.persistence.ReaderPersistence;
import pager.touch.DelegatingEventWell;
import view.utils.Pixels;

/**
 * Pager item showing an article: a single page directly, or several pages in a nested pager.
 */
@SuppressLint("ViewConstructor")
public class LayoutPagerArticle extends FrameLayout implements IGenItemObserver<Article>, ILayoutPager {

    /**
     * Reused for every article with more than one page, and shown only while multiPage is true.
     */
    private Pager pager;
    /**
     * Screen index saved from the pager in unload and destroy. unload restores it when article
     * session persistence is on.
     */
    private int currentPage;

    /**
     * Chooses which child receives every delegated call. It is set only by updateModel and stays
     * false before the first model.
     */
    private boolean multiPage;

    private LayoutPagerPage pagerPage;

    private EdgeSide direction;

    private int pagerIndex;

    private AVEDocument document;
    private Article model;

    /**
     * Listeners supplied by the owner. They are attached to the nested pager only in load, and
     * only while pendingSetup is true.
     */
    private PagerLayout.PagerListener pagerListener;
    private PagerSelectionListener callbacks;

    private PagePagerAdapter adapter;

    /**
     * True from construction and after each multi-page updateModel, until load attaches the two
     * external listeners. This keeps them from being added twice.
     */
    private boolean pendingSetup;

    /**
     * Read only in paging mode 1. When false and the document does not force the first page, a
     * multi-page article opens on its last page.
     */
    private boolean startAtFirst;

    /**
     * initLayout runs last because it reads the document's navigation, swipe and paging settings.
     */
    public LayoutPagerArticle(Context context, AVEDocument document, PagerSelectionListener callbacks, PagerLayout.PagerListener pagerListener) {
        super(context);
        this.document = document;
        this.multiPage = false;
        this.pendingSetup = true;
        this.direction = EdgeSide.LEFT;
        this.currentPage = 0;
        this.startAtFirst = true;
        this.callbacks = callbacks;
        this.pagerListener = pagerListener;
        initLayout();
    }

    /**
     * Removing all views first leaves exactly the one child added at the end. The context must be
     * an Activity for the cast, and the article's page count in the current layout decides the
     * mode.
     */
    @Override
    public void updateModel(Article article) {
        this.model = article;
        removeAllViews();

        Activity activity = (Activity) getContext();
        LayoutSpec layoutSpec = document.getCurrentLayout(activity);

        int articleSize = model.getLayout(layoutSpec).getPages().size();

        if (articleSize > 1) {
            multiPage = true;

            // The article's position in the document tells the adapter which pages to serve and is
            // the key for the persisted page index.
            int index = document.getArticles().indexOf(model);

            // Paging mode 0 sets orientation 1 with normal reading order. Any other mode sets
            // orientation 0 and hides the scroll bar; for right-to-left documents it also reverses
            // the reading order and forces snapping toward the end.
            if (document.getPagingMode() == 0) {
                pager.setOrientation(1);
                pager.setInversedReading(false);
            } else {
                pager.setOrientation(0);
                pager.setScrollBarVisible(false);
                if (!document.isRightToLeft())
                    pager.setInversedReading(false);
                else {
                    pager.setInversedReading(true);
                    pager.setForceSnapEndDirection(true);
                }
            }

            // Listeners are detached while the adapter is swapped. pendingSetup makes
            // load attach them again exactly once.
            pager.removePagerListener(pagerListener);
            pager.removeScrollListener(callbacks);

            pendingSetup = true;

            adapter = new PagePagerAdapter(getContext(), document, index);
            // The adapter is swapped on the same pager instance built in initLayout.
            pager.setAdapterOnly(adapter, false);

            pager.refreshNeighbourPagers();

            // Example for paging mode 1: with five pages, startAtFirst false and the document not
            // forcing the first page, currentIndex is 4; otherwise it is 0. Other modes use the
            // persisted index only with session persistence and an existing ReaderPersistence
            // instance.
            int currentIndex = 0;
            if (document.getPagingMode() == 1) {
                if (!startAtFirst && !document.isStartAtFirstPage()) {
                    currentIndex = model.getLayout(layoutSpec).getPages().size() - 1;
                }
            } else if (document.isArticleSessionPersistence()) {
                ReaderPersistence readerPersistence = ReaderPersistence.getCurrentInstance();
                if (readerPersistence != null) {
                    currentIndex = readerPersistence.getArticlePageIndex(index);
                }
            }

            // Force current page
            model.setCurrentPage(getContext(), model.getPage(getContext(), currentIndex));
            // The pager jumps without animation to the same index just set as the model's current
            // page.
            pager.jumpToScreen(currentIndex, false);
            pager.updatePagersForPage(currentIndex);

            addView(pager);

        } else {
            // The only page is shown by the LayoutPagerPage and becomes the article's current
            // page.
            Page page = model.getLayout(layoutSpec).getPages().get(0);
            model.setCurrentPage(getContext(), page);

            multiPage = false;

            pagerPage.updateModel(model.getLayout(layoutSpec).getPages().get(0));
            addView(pagerPage);
        }
    }

    /**
     * In multi-page mode, the current screen is kept, the neighbours are dropped and the position
     * is reset for the next time the article is shown.
     */
    @Override
    public void unload(EdgeSide edgeSide) {
        if (!multiPage) {
            pagerPage.unload(edgeSide);
        } else {
            currentPage = pager.getCurrentPage();

            pager.refreshNeighbourPagers();
            // Neighbour pagers are dropped and the current one is kept. This differs from destroy,
            // which also drops index 0.
            pager.removePagerAt(-1);
            pager.removePagerAt(1);

            // Paging mode 1 resets to the last page when leaving by the right edge and the
            // document does not force the first page; otherwise it resets to the first page. Other
            // modes keep the saved page with session persistence and reset to the first page
            // without it.
            if (document.getPagingMode() == 1) {
                if (edgeSide == EdgeSide.RIGHT && !document.isStartAtFirstPage()) {
                    pager.showLastPage();
                    model.setCurrentPage(getContext(), model.getLastPage(getContext()));
                } else {
                    pager.showFirstPage();
                    model.setCurrentPage(getContext(), model.getFirstPage(getContext()));
                }
            } else {
                if (document.isArticleSessionPersistence()) {
                    pager.updatePagersForPage(currentPage);
                    model.setCurrentPage(getContext(), model.getPage(getContext(), currentPage));
                } else {
                    pager.showFirstPage();
                    model.setCurrentPage(getContext(), model.getFirstPage(getContext()));
                }
            }

            // The pager's well is removed here and added first again in load.
            EventWellLayout.getInstance(getContext()).removeWell(pager.getPagerLayoutEventWell());
        }
    }

    @Override
    public void prepareLayout() {
        if (!multiPage) {
            pagerPage.prepareLayout();
        } else {
            pager.loadAllNeighbours();
        }
    }

    @Override
    public void setParentBounds(Constants.Rect bounds) {

    }

    @Override
    public void onPause() {
        if (!multiPage) {
            pagerPage.onPause();
        } else {
            pager.pauseCurrentPager();
        }
    }

    @Override
    public void onResume() {
        if (!multiPage) {
            pagerPage.onResume();
        } else {
            pager.resumeCurrentPager();
        }
    }

    /**
     * Unlike most delegating methods, this checks both children for null. The current screen is
     * saved before all three pager slots are dropped and the pager returns to its first page.
     */
    @Override
    public void destroy() {
        if (!multiPage && pagerPage != null) {
            pagerPage.destroy();
        } else if (pager != null) {
            currentPage = pager.getCurrentPage();

            pager.removePagerAt(-1);
            pager.removePagerAt(0);
            pager.removePagerAt(1);

            pager.showFirstPage();
        }
    }

    @Override
    public void start() {
        if (!multiPage) {
            pagerPage.start();
        } else {
            pager.startCurrentPagerIfEnabled();
        }
    }

    @Override
    public void onPagerLayoutChanged(Pager pager, int top, int left, int right, int bottom, int oldTop, int oldLeft, int oldRight) {
        LayoutContainer layoutContainer = getLayoutContainer();
        if (layoutContainer != null) {
            layoutContainer.onPagerLayoutChanged(pager, top, left, right, bottom, oldTop, oldLeft, oldRight);
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        if (!multiPage && pagerPage != null) {
            pagerPage.setFactorScale(factorScale);
        } else if (pager != null) {
            pager.setFactorScale(factorScale);
        }
    }

    @Override
    public void setPagerIndex(int index) {
        this.pagerIndex = index;
    }

    @Override
    public int getPagerIndex() {
        return pagerIndex;
    }

    /**
     * Takes effect at the next updateModel; it does not move an article already shown.
     */
    public void setStartAtFirst(boolean startAtFirst) {
        this.startAtFirst = startAtFirst;
    }

    /**
     * In multi-page mode only the pager's current screen gets the listener. If there is no current
     * screen yet, the listener is not passed on.
     */
    @Override
    public void setLayoutPagerLoadListener(ILayoutPager.LayoutPagerLoadListener layoutPagerLoadListener) {
        if (!multiPage && pagerPage != null) {
            pagerPage.setLayoutPagerLoadListener(layoutPagerLoadListener);
        } else if (pager != null && pager.getCurrentLayoutPager() != null) {
            pager.getCurrentLayoutPager().setLayoutPagerLoadListener(layoutPagerLoadListener);
        }
    }

    /**
     * Returns null in multi-page mode while the pager has no current screen.
     */
    @Override
    public LayoutContainer getLayoutContainer() {
        if (!multiPage) {
            return pagerPage.getLayoutContainer();
        } else if (pager.getCurrentLayoutPager() != null) {
            return pager.getCurrentLayoutPager().getLayoutContainer();
        }
        return null;
    }

    /**
     * The multi-page case is checked first, and the single page is the fallback, so the single
     * page's state is returned before any model is set.
     */
    @Override
    public ILayoutPager.ComponentStateType getComponentStateType() {
        if (multiPage && pager != null && pager.getCurrentLayoutPager() != null) {
            return pager.getCurrentLayoutPager().getComponentStateType();
        } else if (pagerPage != null) {
            return pagerPage.getComponentStateType();
        }
        return null;
    }

    /**
     * Exposes the nested pager only while it is the shown child.
     */
    @Override
    public Pager getPager() {
        return multiPage ? pager : null;
    }

    /**
     * In multi-page mode the steps run in order: pager states are prepared, the pager's well is
     * added with addWellFirst, and the current screen loads. After the first load since
     * updateModel, the external listeners are attached.
     */
    @Override
    public void load() {
        if (!multiPage) {
            pagerPage.load();
        } else {
            pager.preparePagerStates();

            EventWellLayout.getInstance(getContext()).addWellFirst(pager.getPagerLayoutEventWell());

            pager.loadCurrentPager();
            if (pendingSetup) {
                pendingSetup = false;
                pager.addPagerListener(pagerListener);
                pager.addScrollListener(callbacks);
            }
        }
    }

    /**
     * Stores the edge side and passes it to the single page or to the pager's current screen.
     */
    @Override
    public void preload(EdgeSide edge) {
        direction = edge;
        if (!multiPage) {
            pagerPage.preload(edge);
        } else {
            pager.sendDirectionAtOffset(0, edge);
        }

    }

    /**
     * Both children are built here once, and updateModel only changes which one is attached. When
     * swipes are disabled the navigation mode becomes NONE; paging mode 0 makes the pager elastic.
     */
    public void initLayout() {
        pagerPage = new LayoutPagerPage(getContext());
        pagerPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        AVEDocument.NavigationModeType navigationModeType = document.getSecondaryNavigationMode();
        if (!document.isSwipeEnabled()) {
            navigationModeType = AVEDocument.NavigationModeType.NONE;
        }
        pager = new Pager(getContext(), navigationModeType);
        if (document.getPagingMode() == 0) {
            pager.setElasticMode(DelegatingEventWell.ElasticMode.ELLASTIC);
        }
        pager.setPagerType(PagerType.PagerPages);
        pager.setForceClearEventWell(true);

        // With horizontal articles that always start at the first page, rightward scrolling is
        // refused on screens 0 and 1.
        if (document.isStartAtFirstPage() && document.getPagingMode() == 1) {
            pager.getPagerLayoutEventWell().setScrollFilter(new PagerLayoutEventWell.ScrollFilter() {
                @Override
                public boolean accepts(PagerLayout pager, ITouchEventWell.GestureType gesture, ITouchEventWell.Direction direction) {
                    // Any other screen accepts the gesture, and screens 0 and 1 accept any
                    // direction except Right.
                    return (pager.getCurrentScreen() != 1 || direction != ITouchEventWell.Direction.Right) && (pager.getCurrentScreen() != 0 || direction != ITouchEventWell.Direction.Right);
                }
            });
        }

        pager.setMarginViews(Pixels.toDp(12));

        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This internal listener keeps the article's current page in step with the selected screen
        // and allows every scroll request and drag by returning true. It stays attached, unlike
        // pagerListener and callbacks, which updateModel detaches.
        pager.addPagerListener(new PagerLayout.PagerListener() {
            @Override
            public boolean onPageScrollRequested(PagerLayout pagerLayout, int targetScreen, ITouchEventWell touchEventWell, float speed) {
                return true;
            }

            @Override
            public boolean onPageDragged(float speed, float gestureSize) {
                return true;
            }

            @Override
            public void onTouchReleased() {
            }

            @Override
            public void onPageSelected(PagerLayout pagerLayout, int selectedPage, ITouchEventWell touchEventWell) {
                // model is null until the first updateModel, so a selection made before then is
                // ignored.
                if (model != null) {
                    model.setCurrentPage(getContext(), model.getPage(getContext(), selectedPage));
                }
            }

            @Override
            public void onPageReselected(PagerLayout pagerLayout, int selectedPage, ITouchEventWell touchEventWell) {

            }

            @Override
            public void onPageScrollStarted(PagerLayout pagerLayout, int previousSelectedPage, ITouchEventWell touchEventWell) {
            }
        });
    }
}
