package com.ralvavan.dp.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.PartDownloadManager;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.gui.pelnonix.PelnoNix;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.layoutelements.webview.WebLayoutElement;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.parser.DocumentParser;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderComponent;
import com.ralvavan.dp.reader.sdk.UserInterfaceCodes;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import com.ralvavan.utils.DisplayStateType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.MenuItemHelper;
import app.navigation.ReadingNavigationManager;
import app.reader.popup.IndexationReceiver;
import app.reader.gesture.SimpleGestureAdapter;
import app.reader.stats.StringRes;
import app.event.LifecycleEvent;
import app.reading.ReadProgress;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import app.annotation.db.AnnotationDatabase;
import app.reader.persistence.EntriesPersistor;
import app.reader.persistence.ReaderPersistence;
import app.reader.stats.ReaderOptions;
import app.reader.util.AnnotationHelper;
import com.ralvavan.dp.reader.model.Credentials;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryFactory;

/**
 * The magazine reader's activity. ReaderIntent starts it (as ReaderPrivateActivity, or the app's
 * subclass) with the document folder in "ExtraDocumentPath"; openDocument checks the path, the
 * document is parsed off the main thread, and onDocumentLoaded builds the reader view, the glass
 * pane and the bars. Written from its callers and subclasses; it holds only the members they use.
 */
public class ReaderActivity extends AVEReaderContext implements PelnoNix.PelnoNixListener, MenuBar.CreateMenuItemListener {

    protected String documentPath;
    protected AVEDocument document;

    private FrameLayout root;
    private ProgressBar progress;
    private DocumentParser parser;
    private ReaderView readerView;
    private Glasspane glasspane;
    private OverlayView overlayView;
    private ReaderBarsController barsController;
    private ReadingNavigationManager navigationManager;
    private PartDownloadManager pageEventHelper;
    private IndexationReceiver annotationSearchManager;
    private UserInterfaceService.Theme readerTheme;
    private String[] glasspaneBars;
    private long sessionStartTimestamp;
    private SimpleGestureAdapter tapAdapter;
    private final MenuItemHelper searchController = new MenuItemHelper(this);
    private final SparseArray<GeolocationRequest> geolocationRequests = new SparseArray<GeolocationRequest>();
    private int nextGeolocationRequest = 1;

    /** A web element's pending location permission request. */
    private static class GeolocationRequest {
        final WebLayoutElement element;
        final String origin;
        final GeolocationPermissions.Callback callback;

        GeolocationRequest(WebLayoutElement element, String origin, GeolocationPermissions.Callback callback) {
            this.element = element;
            this.origin = origin;
            this.callback = callback;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionStartTimestamp = System.currentTimeMillis();
        documentPath = getIntent().getStringExtra("ExtraDocumentPath");
        glasspaneBars = getIntent().getStringArrayExtra("ExtraGlasspaneBars");
        Object theme = getIntent().getSerializableExtra("ExtraOptionReaderTheme");
        if (theme instanceof UserInterfaceService.Theme) {
            readerTheme = (UserInterfaceService.Theme) theme;
        }
        if (getIntent().getExtras() != null) {
            ReaderOptions.getInstance().readFromBundle(getIntent().getExtras());
        }
        root = new FrameLayout(this);
        setContentView(root);
        openDocument();
    }

    /** Checks the document path; subclasses decide how the document is then loaded. */
    public void openDocument() {
        if (documentPath != null) {
            onVerificationResult(true);
        } else {
            showErrorAndFinish(getString(StringRes.nvr_reader_error_ioexception));
        }
    }

    /** The document may be opened: it is loaded; otherwise the reader closes. */
    public void onVerificationResult(boolean verified) {
        if (verified) {
            loadDocument(true);
        } else {
            showErrorAndFinish(getString(StringRes.nvr_reader_error_ioexception));
        }
    }

    /**
     * Starts the document parser; its listener is onDocumentLoaded. With showProgress a spinner
     * covers the reader until then.
     */
    public void loadDocument(boolean showProgress) {
        if (showProgress) {
            progress = new ProgressBar(this);
            root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        parser = new DocumentParser(this, documentPath);
        parser.setListener(new DocumentParser.DocumentListener() {
            @Override
            public void onDocumentReady(boolean success, AVEDocument document) {
                if (isDestroyed()) {
                    return;
                }
                onDocumentLoaded(success, document);
            }
        });
        parser.start();
    }

    public void onDocumentLoaded(boolean success, AVEDocument document) {
        if (progress != null) {
            root.removeView(progress);
            progress = null;
        }
        if (!success || document == null) {
            showErrorAndFinish(getString(StringRes.nvr_reader_error_ioexception));
            return;
        }
        this.document = document;
        pageEventHelper = new PartDownloadManager(this, document, getIntent().getStringExtra("ExtraIssueID"));
        // The reader id is the reader's "id" attribute (its description's author field, which the page
        // locations and the saved annotations carry); the document's name without a description.
        DocumentInfo description = getCurrentDescription();
        readerView = new ReaderView(this, document, description != null ? description.getAuthor() : document.getName());
        root.addView(readerView);
        root.addView(EventWellLayout.getInstance(this));
        // The reader's persistence (kept in the document's folder) and annotation manager, which the bars read.
        EntriesPersistor.getInstance().setDirectory(documentPath);
        ReaderPersistence.getInstance(readerView, document);
        ReaderOptions options = ReaderOptions.getInstance();
        Credentials user = options.getUserData();
        document.setAnnotationManager(new AnnotationManager(this, options.getAnnotationModel(),
                getIntent().getStringExtra("ExtraIssueID"), user == null ? null : user.getCryptedLogin(),
                readerView.getReaderId(), new AnnotationRepositoryFactory(AnnotationDatabase.getInstance(this)),
                document.isRightToLeft()));
        recreateGlasspane();
        // The overlays that the intent names (the SDK's own when it names none), under the bars.
        String[] overlayFactories = getIntent().getStringArrayExtra("ExtraOverlayFactories");
        overlayView = new OverlayView(this, overlayFactories != null ? overlayFactories : OverlayView.defaultFactoryClasses);
        root.addView(overlayView, root.indexOfChild(glasspane));
        barsController = new ReaderBarsController(this, root, document);
        navigationManager = new ReadingNavigationManager().setup(readerView,
                barsController.getPrimaryBarListener(), barsController.getSecondaryBarListener());
        readerView.setNavigationManager(navigationManager);
        ReaderLocation location = (ReaderLocation) getIntent().getSerializableExtra("readerLocation");
        if (location != null) {
            readerView.resolveLocation(location);
        }
    }

    /** Builds the glass pane again from the bar names the intent gave (or the defaults). */
    public void recreateGlasspane() {
        if (glasspane != null) {
            root.removeView(glasspane);
        }
        glasspane = new Glasspane(this, documentPath, document, getDescriptions(), readerView,
                getGlasspaneBars(), getInterfaceTheme());
        root.addView(glasspane);
    }

    public void showErrorAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /** Closes the reader without offering to open the document again. */
    public void finishWithoutRetry() {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        postLifecycleEvent(LifecycleEvent.LifecycleState.RESUME);
    }

    /** Leaving the reader: the position shown goes into the intent's reading history first. */
    @Override
    public void onPause() {
        storeReadingPosition();
        postLifecycleEvent(LifecycleEvent.LifecycleState.PAUSE);
        super.onPause();
    }

    private void postLifecycleEvent(LifecycleEvent.LifecycleState state) {
        BusProviderInterface bus = ServiceLocator.getInstance().getService(BusProviderInterface.class);
        if (bus != null) {
            bus.post(new LifecycleEvent(state));
        }
    }

    /**
     * Writes the page shown now (its "article/page/0" position, with the reading progress) into the intent's
     * "ExtraOptionReadingHistoryData", which the reader's closing listeners store and the next opening resumes from.
     */
    protected void storeReadingPosition() {
        Page page = readerView == null ? null : readerView.getCurrentPage();
        if (page == null || page.getLocation() == null) {
            return;
        }
        ReadProgress progress = (ReadProgress) getIntent().getSerializableExtra("ExtraOptionReadingHistoryData");
        if (progress == null) {
            progress = new ReadProgress();
        }
        ReadProgress.ReadLocation location = new ReadProgress.ReadLocation();
        location._reader = page.getLocation().getReaderId();
        location._location = page.getLocation().getLocationValue();
        location._type = "position";
        progress.setPosition(location, progress.getCrossLocation(), document.getProgress(this, readerView.getProbableCurrentLocation()));
        getIntent().putExtra("ExtraOptionReadingHistoryData", progress);
    }

    @Override
    public void onDestroy() {
        // the pages' elements are destroyed first: a quiz's destroyElement saves its answers into the store saved below
        if (readerView != null) {
            readerView.getPagerArticles().recycleAllPagers();
        }
        if (overlayView != null) {
            overlayView.releaseAll();
        }
        destroyServices();
        ReaderPersistence.release();
        EntriesPersistor.reset();
        LayoutElementStateStore.clearInstance();
        super.onDestroy();
    }

    // ---- options menu, handed to the toolbar bar

    private ToolbarBar getToolbarBar() {
        // The toolbar bar is the bar with id 0.
        Glasspane.GlasspaneBar bar = glasspane == null ? null : glasspane.findBar(0);
        return bar instanceof ToolbarBar ? (ToolbarBar) bar : null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ToolbarBar bar = getToolbarBar();
        return bar != null ? bar.onPrepareOptionsMenu(menu) : super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ToolbarBar bar = getToolbarBar();
        return (bar != null && bar.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * A toolbar item the bar does not handle itself: the bookmark item (11, action "Bookmark") toggles
     * the current page's bookmark, and the menu is prepared again so that its icon follows; other items
     * toggle the glass pane bar of their feature (UserInterfaceCodes: the TOC item 20 is the TOC bar 3)
     * or go to the bars as a reader event.
     */
    public void onToolbarItemSelected(View view, int itemId, Object extra) {
        int actionCode = UserInterfaceCodes.toActionCode(itemId);
        Glasspane.GlasspaneBar bar = glasspane == null ? null : glasspane.findFeatureBar(actionCode);
        if (actionCode == 1002 && readerView != null && readerView.getCurrentPage() != null) {
            AnnotationHelper.addAnnotationsWithTitle(document.getAnnotationManager(), readerView.getCurrentPage().getLocations(), this, readerView);
            invalidateOptionsMenu();
        } else if (bar != null) {
            glasspane.onEvent(bar.getBarId(), extra);
        } else if (barsController != null) {
            barsController.onEvent(itemId, extra != null ? extra : view);
        }
    }

    // ---- navigation

    public void goTo(ReaderLocation location, boolean animated) {
        if (readerView != null) {
            readerView.goToLocation(location, animated);
        }
    }

    /** Goes to the location; a zoom point, when given, is zoomed on once there. */
    public void navigateToLocation(ReaderLocation location, boolean animated, Point zoom) {
        goTo(location, animated);
        if (zoom != null && readerView != null && readerView.getCurrentLayoutContainer() != null) {
            readerView.getCurrentLayoutContainer().applyZoomAnimated(
                    readerView.getCurrentLayoutContainer().getZoomMax(), zoom.x, zoom.y, animated, true);
        }
    }

    public INavigationManager getNavigationManager() {
        return navigationManager;
    }

    public ReadingNavigationManager getReadingMotionController() {
        return navigationManager;
    }

    public ReaderComponent getNavigator(int serviceType) {
        return getService(serviceType);
    }

    public void moveNavigationListenerToEnd(SimpleGestureAdapter listener) {
        EventWellLayout.getInstance(this).removeListener(listener);
        EventWellLayout.getInstance(this).addListener(listener);
    }

    public void removeNavigationListener(SimpleGestureAdapter listener) {
        EventWellLayout.getInstance(this).removeListener(listener);
    }

    /**
     * The listener gets the reader's taps (null: none): those that the pages' well hands on, once confirmed, as the
     * navigator gets them. The bars over the well keep theirs, and a tap that an element took stays the element's.
     */
    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        EventWellLayout.getInstance(this).removeListener(tapAdapter);
        tapAdapter = listener == null ? null : new SimpleGestureAdapter(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapUp(e);
            }
        });
        EventWellLayout.getInstance(this).addListener(tapAdapter);
    }

    public boolean isRtlGesture() {
        return document != null && document.isRightToLeft();
    }

    // ---- bars

    public Glasspane getGlasspane() {
        return glasspane;
    }

    public boolean isGlasspaneMode() {
        return glasspane != null && glasspane.getVisibility() == View.VISIBLE;
    }

    public String[] getGlasspaneBars() {
        return glasspaneBars != null ? glasspaneBars : Glasspane.barClassNames;
    }

    public PelnoNix getPelnoNix() {
        return barsController == null ? null : barsController.getPelnoNix();
    }

    public void hideStackBar() {
        if (barsController != null) {
            barsController.setReaderUIVisibility(false);
        }
    }

    /** The search panel over the browse bar (the bars' search overlay). */
    public com.ralvavan.dp.reader.glasspane.SearchPanel getSearchPanel() {
        return barsController == null ? null : barsController.getOverlayBar();
    }

    /** True while the bars' annotation adding mode is shown. */
    public boolean isDisplayAdding() {
        return barsController != null && barsController.getOverlayBar() != null
                && barsController.getOverlayBar().getVisibility() == View.VISIBLE;
    }

    /** Shows the selected reflow title under the toolbar's title. */
    public void setPageLabelFormat(String format) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(format);
        }
    }

    // ---- document and reader

    public AVEDocument getDocument() {
        return document;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    // ---- pages by their index in the whole document, for the bars (PelnoNixListener)

    @Override
    public int getPageCount() {
        return document == null ? 0 : document.getTotalPageCount();
    }

    @Override
    public Page getPage2(int index, int userObjectType) {
        Point point = document.getPointForPage(index);
        if (point.x < 0) {
            return null;
        }
        Page first = document.getArticles().get(point.x).getPage(this, 0);
        if (first instanceof Spread && point.y >= 0 && point.y < ((Spread) first).getPages().size()) {
            return ((Spread) first).getPages().get(point.y);
        }
        // an article of plain pages: point.y is the page in the article
        return first instanceof Spread ? first : document.getArticles().get(point.x).getPage(this, Math.max(0, point.y));
    }

    /** The page's size scaled to the given width. */
    @Override
    public Constants.Size getPageSize(int index, int width) {
        Page page = getPage2(index, 0);
        if (page == null || page.getSize() == null || page.getSize().width <= 0) {
            return new Constants.Size(width, width);
        }
        return new Constants.Size(width, width * page.getSize().height / page.getSize().width);
    }

    /** The page's preview image, decoded at 1/ratio of its size (ratio below 1 shrinks it). */
    @Override
    public Bitmap getPagePreview(int index, float ratio) {
        Page page = getPage2(index, 0);
        if (page == null || page.getPreview() == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = ratio > 0 && ratio < 1 ? Math.round(1 / ratio) : 1;
        return BitmapFactory.decodeFile(new File(documentPath, page.getPreview()).getPath(), options);
    }

    @Override
    public Bitmap getPageBitmap(int index, int id) {
        return getPagePreview(index, 1);
    }

    @Override
    public List<String> getTitles() {
        List<String> titles = new ArrayList<String>();
        if (document != null) {
            for (Article article : document.getArticles()) {
                titles.add(article.getTitle());
            }
        }
        return titles;
    }

    @Override
    public int getCurrentPage() {
        return readerView == null ? 0 : document.getAbsolutePageIndex(readerView.getProbableCurrentLocation());
    }

    @Override
    public void onPageIndexChanged(int page) {
        onPageSelected(page);
    }

    @Override
    public void onPageSelected(int index) {
        Point point = document.getPointForPage(index);
        if (point.x >= 0 && readerView != null) {
            if (document.getArticles().get(point.x).getPage(this, 0) instanceof Spread) {
                readerView.goToPageInSpreadInArticle(point.x, 0, Math.max(0, point.y), null, true);
            } else {
                readerView.goToArticlePage(point.x, Math.max(0, point.y), true);
            }
        }
    }

    @Override
    public void onSearchResult(SearchResult result) {
        goTo(result.getLocation(), true);
    }

    @Override
    public void onLocationSelected(ReaderLocation location, boolean fromTOC) {
        goTo(location, !fromTOC);
    }

    @Override
    public String getDocumentTitle() {
        return document == null ? null : document.getName();
    }

    @Override
    public String getPageLabel(int index) {
        return String.valueOf(index + 1);
    }

    /** The reader adds no menu items of its own (types 11 to 13): the menu bar leaves those out. */
    @Override
    public View createMenuItem(int type) {
        return null;
    }

    /** Runs a bookmark's actions, as a tap on the anchor would. */
    @Override
    public void showActions(View anchor, int bookmarkIndex, Collection<AveActionDescription> actions) {
        if (readerView != null) {
            for (AveActionDescription action : actions) {
                readerView.getAveActionController().onAction(anchor, action);
            }
        }
    }

    /** The bars' state changed: the reader shows or hides its system UI with them. */
    @Override
    public void onDisplayStateChanged(DisplayStateType displayStateType) {
        if (barsController != null) {
            barsController.updateUiVisibility(false);
        }
    }

    public List<DocumentInfo> getDescriptions() {
        return parser == null || parser.getReaders() == null ? new ArrayList<DocumentInfo>() : parser.getReaders();
    }

    /** The description of the reader shown now (the first one). */
    public DocumentInfo getCurrentDescription() {
        List<DocumentInfo> descriptions = getDescriptions();
        return descriptions.isEmpty() ? null : descriptions.get(0);
    }

    public MenuItemHelper getSearchController() {
        return searchController;
    }

    public UserInterfaceService.Theme getReaderTheme() {
        return readerTheme;
    }

    public UserInterfaceService.Theme getInterfaceTheme() {
        return readerTheme;
    }

    public PartDownloadManager getPageEventHelper() {
        return pageEventHelper;
    }

    public IndexationReceiver getAnnotationSearchManager() {
        if (annotationSearchManager == null) {
            annotationSearchManager = new IndexationReceiver(new Handler(Looper.getMainLooper()));
        }
        return annotationSearchManager;
    }

    public long getSessionStartTimestamp() {
        return sessionStartTimestamp;
    }

    // ---- web elements' location permission

    /** Keeps the request until the permission answer; returns the request code to ask with. */
    public int registerGeolocationRequest(WebLayoutElement element, String origin, GeolocationPermissions.Callback callback) {
        int requestCode = nextGeolocationRequest++;
        geolocationRequests.put(requestCode, new GeolocationRequest(element, origin, callback));
        return requestCode;
    }

    public void removeWebViewCallbacks(WebLayoutElement element) {
        for (int i = geolocationRequests.size() - 1; i >= 0; i--) {
            if (geolocationRequests.valueAt(i).element == element) {
                geolocationRequests.removeAt(i);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GeolocationRequest request = geolocationRequests.get(requestCode);
        if (request != null) {
            geolocationRequests.remove(requestCode);
            boolean granted = grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
            request.callback.invoke(request.origin, granted, false);
        }
    }
}
