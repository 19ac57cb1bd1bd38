/*
 * Acts as a process-wide singleton in front of the app's server requests. The constructor builds
 * request helpers around one ConnectionManager and starts an asynchronous certificate load that
 * fills the session config and sets ready. Each public load, search, purchase or account method
 * forwards to one helper and wraps the caller's listener in a ResultCallback that first passes the
 * error to handleConnectionError and then forwards the result. handleConnectionError keeps a
 * static server-available flag, broadcasts its changes locally and, on a 503 error, polls the
 * session's core URL on a background thread until some other status comes back. Init listeners can
 * be passed per call or set once.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.ConnectionAccount.ConnectionType2;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.Offer;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.dp.connection.model.RemoteUserData2;
import com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingMetadata;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.web.HTTPRequest;

import analytics.AnalyticsParams;
import analytics.AnalyticsTracker;
import app.account.callback.ConnectionListener;
import app.account.callback.RestoreListener;
import app.account.callback.SignUpListener;
import app.account.callback.UserDataCallback;
import app.callback2.ResultCallback;
import app.connection.CertificateUtils;
import app.connection.callback.CategoryResponseCallback;
import app.connection.callback.ConnectionCallback;
import app.connection.callback.IssueListCallback;
import app.connection.callbacks.EntriesListener;
import app.connection.callbacks.IssuesListener;
import app.connection.callbacks.IssuesWithFlagListener;
import app.connection.callbacks.ItemListener;
import app.connection.callbacks.ListListener;
import app.connection.callbacks.RequestErrorListener;
import app.connection.listeners.IssueIdsLoadCallback;
import app.connection.listeners.IssuesCallback;
import app.connection.listeners.IssuesResultCallback;
import app.connection.listeners.IssuesWithCodeCallback;
import app.connection.listeners.PageResultCallback;
import app.connection.listeners.PurchaseResultCallback;
import app.connection.listeners.SourceListener;
import app.connection.request.CategoryRequests;
import app.connection.request.IssueRequests;
import app.connection.request.LibraryIssueRequests;
import app.connection.request.PurchaseRequestManager;
import app.connection.request.RequestManager2;
import app.connection.request.SearchRequestManager;
import app.connection.request.TitleRequestManager;
import app.connection.request.UserDataRequestManager;
import subscription.SubscriptionMode;
import app.error.VolleyErrorFactory;
import app.error2.ConnectionErrorCallback;
import app.kiosk.config.ConfigData;
import app.kiosk.config.EncodedItem;
import app.kiosk.config.PortalConfig;
import app.listener.DeviceRegistrationListener;
import app.listener.InitListener;
import app.listener.ServerCheckListener;
import app.query.Filter;
import aws.config.MapConfig;
import callbacks2.ProductLoadCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Static fields (context, cached qualifiers, availability flag, retry delay, check handler) are
 * shared by every caller; the instance fields hold the helpers built once in the constructor.
 */
public final class ServerApi {
    /**
     * Set to the application context in the constructor; the static broadcast helper reads it, so
     * broadcasts work only after getInstance has run once.
     */
    private static Context appContext;
    private static ServerApi instance;
    /**
     * Cached results of the two qualifier methods; a null or empty value means not yet computed.
     */
    private static String densityQualifier;
    private static String screenSizeQualifier;

    /**
     * Shared handler that runs the scheduleRetry loop and takes back the rescheduling of a server
     * check that got a 503.
     */
    private static final Handler mainHandler = SafeHandler.getInstance().createHandler();

    public static boolean verbose = false;
    private static boolean initialized = false;

    /**
     * Created lazily by scheduleServerCheck on its own HandlerThread, so the blocking HTTP check
     * does not run on the caller's thread.
     */
    private static Handler retryHandler;
    /**
     * Starts true, so the first broadcast goes out only when an error first reports a 503.
     */
    private static boolean serverAvailable = true;
    /**
     * Delay in milliseconds used by scheduleRetry; each retry run steps it down from 300001 to
     * 300000, then 120000, then 60000, where it stays.
     */
    private static long retryDelay = 300001;

    /**
     * Set only in initialize's result step, under the instance lock, to whether a session config
     * was loaded.
     */
    private boolean ready;

    private VolleyErrorFactory errorFactory;
    private DeviceRegistrationListener connectionListener;
    private ConnectionManager connectionManager;
    private DeviceInfo preferences;
    private LoginManager deviceManager;
    private InitListener initListener;
    private AnalyticsTracker analytics;

    private CertificateLoader certificateLoader;

    /**
     * Only ever null in this class, so the constructor's initialize call loads the default
     * certificate.
     */
    private static String certificateName = null;
    private ServerCheckListener errorListener;
    /**
     * Config built from the loaded certificate; CertificateLoader writes it on the background
     * thread, and collectNames and the server check read it.
     */
    private PortalConfig session;

    private ApplicationData contentManager;
    private LocationService locationService;
    private AccountLinkService purchaseManager;
    private PurchaseRequestManager categoryService;
    private CategoryRequests issueService;
    private IssueRequests subscriptionService;
    private RequestManager2 mediaService;
    private LibraryIssueRequests ratingService;
    private UserDataRequestManager productService;
    private SearchRequestManager articleService;
    private TitleRequestManager collectionService;
    private UserData accountService;

    public static final boolean DEBUG_MODE = false;

    /**
     * Maps the value from DeviceUtils.getDensity to a resource density name and caches it in a
     * static field for the rest of the process.
     */
    public static String getDensityQualifier(Context context) {
        if (TextUtils.isEmpty(densityQualifier)) {
            // Fallback value only; every branch below replaces it.
            densityQualifier = "hdpi";
            int density = DeviceUtils.getDensity(context);
            // Strict upper bounds: for example 140 gives ldpi, 160 gives mdpi, 240 gives hdpi and
            // 320 gives xhdpi.
            if (density < 141) {
                densityQualifier = "ldpi";
            } else if (density < 181) {
                densityQualifier = "mdpi";
            } else if (density < 271) {
                densityQualifier = "hdpi";
            } else {
                densityQualifier = "xhdpi";
            }
        }
        return densityQualifier;
    }

    /**
     * Buckets the screen diagonal, measured as pixel diagonal over density, into a size name and
     * caches it statically like the density qualifier.
     */
    public static String getScreenSizeQualifier(Context context) {
        if (TextUtils.isEmpty(screenSizeQualifier)) {
            screenSizeQualifier = "normal";
            Point size = DeviceUtils.getDisplaySize(context);
            double density = DeviceUtils.getDensity(context);
            // Example: a 1080×1920 display with density 480 gives sqrt(4852800)/480 ≈ 4.59, which
            // is below 5, so normal. If the result is NaN, no branch matches and the default
            // normal stays.
            double diagonal = Math.sqrt(size.x * size.x + size.y * size.y) / density;
            if (diagonal < 3) {
                screenSizeQualifier = "small";
            } else if (diagonal >= 3 && diagonal < 5) {
                screenSizeQualifier = "normal";
            } else if (diagonal >= 5 && diagonal < 7) {
                screenSizeQualifier = "large";
            } else if (diagonal >= 7 && diagonal < 11) {
                screenSizeQualifier = "xlarge";
            } else if (diagonal >= 11) {
                screenSizeQualifier = "2xlarge";
            }
        }
        return screenSizeQualifier;
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; only the application
     * context is stored, never the context passed in.
     */
    public static synchronized ServerApi getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApi(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Takes the account, settings, device info and login objects from the one ConnectionManager
     * and builds each request helper around it. ready stays false until the background certificate
     * load started at the end has finished.
     */
    private ServerApi(Context context) {
        appContext = context;
        ready = false;
        initListener = null;
        connectionListener = null;

        errorFactory = VolleyErrorFactory.getInstance(context);
        certificateLoader = new CertificateLoader();
        connectionManager = ConnectionManager.getInstance(context);
        accountService = connectionManager.getUserData();
        contentManager = connectionManager.getAppSettings();
        preferences = connectionManager.getDeviceInfo();
        deviceManager = connectionManager.getLoginManager();

        analytics = new AnalyticsTracker(connectionManager);
        purchaseManager = new AccountLinkService(connectionManager);
        issueService = new CategoryRequests(connectionManager);
        subscriptionService = new IssueRequests(connectionManager, appContext);
        ratingService = new LibraryIssueRequests(connectionManager);
        locationService = new LocationService(connectionManager);
        categoryService = new PurchaseRequestManager(connectionManager);
        productService = new UserDataRequestManager(connectionManager);
        articleService = new SearchRequestManager(connectionManager);
        collectionService = new TitleRequestManager(connectionManager);
        mediaService = new RequestManager2(connectionManager);

        // Runs after all helpers exist because its result step calls purchaseManager.setBusy.
        initialize(certificateName, null);

    }

    /**
     * Broadcasts only on a real change, so repeated errors of the same kind send nothing new.
     */
    private static void setServerAvailable(boolean value) {
        if (serverAvailable != value) {
            serverAvailable = value;
            Bundle b = new Bundle();
            b.putBoolean("serverAvailable", value);
            sendServerAvailableBroadcast(b);
        }
    }

    /**
     * Sends a local broadcast with action error503Intent that carries the boolean extra
     * serverAvailable.
     */
    private static void sendServerAvailableBroadcast(Bundle b) {
        Intent intent = new Intent("error503Intent");
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Checks ProductConstants.pendingIds against the item keys of the first settings entry. A
     * single matching pair is enough to count as found. The retry loop starts at once only when
     * pendingIds is non-empty and none of its ids matches any key; an empty pendingIds never
     * schedules anything.
     */
    private void checkSessionAvailability() {
        boolean foundIds = true;

        if (!ProductConstants.pendingIds.isEmpty()) {
            List<String> certificateList = this.certificateLoader.collectNames();
            boolean allIdsFound = false;
            for (String key : certificateList) {
                for (String id : ProductConstants.pendingIds) {
                    if (key.equals(id)) {
                        allIdsFound = true;
                    }
                }
            }
            foundIds = allIdsFound;
        }
        if (!foundIds) {
            scheduleRetry(true);
        }
    }

    /**
     * With early true, the first run is posted with no delay. Each run lowers retryDelay, calls
     * the error listener's onDemoEnabled when one is set, and reposts itself with the new delay;
     * nothing in this class cancels the loop.
     */
    private void scheduleRetry(boolean early) {
        // Example from the initial 300001: an early first run is followed by delays of 300000,
        // 120000, 60000 and then 60000 ms for every later run.
        long delay = (early) ? 0 : retryDelay;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                /* shorten the retry delay step by step */
                if (retryDelay > 300000) {
                    retryDelay = 300000;
                } else if (retryDelay == 300000) {
                    retryDelay = 120000;
                } else if (retryDelay == 120000) {
                    retryDelay = 60000;
                }

                if (errorListener != null) {
                    errorListener.onDemoEnabled();
                }

                scheduleRetry(false);
            }

        }, delay);
    }

    /**
     * Inner class, so its methods read and write the outer session field; each successful load
     * replaces the session.
     */
    private class CertificateLoader {
        /**
         * Returns the item keys of the first settings entry only, or an empty list when there is
         * no session or no settings.
         */
        private List<String> collectNames() {
            List<String> list = new ArrayList<String>();
            if (session != null && !session.getSettings().isEmpty()) {
                for (EncodedItem item : session.getSettings().get(0).getItems()) {
                    list.add(item.getKey());
                }
            }
            return list;
        }

        /**
         * A null filename is how loadDefaultCertificate asks CertificateUtils for the default; if
         * loading throws, session is not reassigned and any earlier session stays.
         */
        private void loadCertificate(Context context, String filename) throws CertificateNotFoundException {
            ConfigData data = CertificateUtils.loadCertificate(context, filename);
            session = new PortalConfig(data);
        }

        private void loadDefaultCertificate(Context context) throws CertificateNotFoundException {
            loadCertificate(context, null);
        }

        /**
         * True after any successful load, including one from an earlier initialize call.
         */
        private boolean hasCertificate() {
            return session != null;
        }
    }

    /**
     * Fetches one category by source id; the availability check runs before the caller gets the
     * category and error, and a null callback is allowed.
     */
    public void loadDocument(String sourceId, final CategoryResponseCallback callback) {
        this.issueService.getCategoryById(2, null, sourceId, new ResultCallback<Category2>() {
            @Override
            public void onResult(Category2 category, int code, ConnectionError error) {
                ServerApi.this.handleConnectionError(error);
                if (callback != null) {
                    callback.onCategoryLoaded(category, error);
                }
            }
        });
    }

    public SubscriptionMode getContentManager() {
        return contentManager.getSubscriptionMode();
    }

    public IdentityProviderData getSettings() {
        return contentManager.getIdentityProvider();
    }

    /**
     * Returns the same object as getUserInfo.
     */
    public UserData getAccountManager() {
        return accountService;
    }

    public SocialSharingMetadata getAppConfig() {
        return contentManager.getSettings();
    }

    public boolean isAccountPurchaseEnabled() {
        return contentManager.isAccountPurchaseEnabled();
    }

    /**
     * The stored user account, tokens and subscribed titles; the controller's user info.
     */
    public UserData getUserInfo() {
        return accountService;
    }

    /**
     * The application settings from the server metadata (library mode, store config, ...).
     */
    public ApplicationData getDownloadSettings() {
        return contentManager;
    }

    public SessionData getUserSettings() {
        return contentManager.getSessionInfo();
    }

    /**
     * Server clock value in seconds, as kept by the connection manager.
     */
    public long getSyncTime() {
        return connectionManager.getServerClockSeconds();
    }

    public ApplicationData.LibraryMode getStoreManager() {
        return contentManager.getLibraryMode();
    }

    public VolleyErrorFactory getErrorFactory() {
        return errorFactory;
    }

    public long getLastDownloadTime() {
        return connectionManager.getServerTime();
    }

    public long getLastSyncTime() {
        return connectionManager.getLastSyncTime();
    }

    public boolean isAuthenticated() {
        return deviceManager.isLoggedIn();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Follows the tester flag of the stored device info.
     */
    public boolean isOfflineAllowed() {
        return preferences.isTester();
    }

    /**
     * Offset and count go to the callback as -1, which marks a load that is not a range.
     */
    public void loadArticles(RemoteUserDataType type, long lastSyncTime, UserDataCallback callback) {
        this.productService.getAllUserDataSince(2, null, type, lastSyncTime, buildRequestUserDataResult(type, -1, -1, callback));
    }

    public void loadFeatured(List<String> paramList, Map<String, Object> paramMap, final IssueListCallback callback) {
        this.subscriptionService.getIssuesByIds(2, null, paramList, paramMap, new ResultCallback<List<Product2>>() {
            @Override
            public void onResult(List<Product2> issues, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onLoaded(issues, error);
                }
            }
        });
    }

    /**
     * The source id is kept and handed back to the listener together with the offers.
     */
    public void loadCategories(String paramString, EntriesListener paramEntriesListener) {
        this.categoryService.getTitleSubscriptions(2, null, paramString, buildRequestCollectionResult(paramString, paramEntriesListener));
    }

    /**
     * paramString1 is both sent with the request and returned to the listener as the source id.
     */
    public void loadUserProfile(String paramString1, String paramString2, String paramString3, SourceListener paramSourceListener) {
        this.subscriptionService.getOpenbookSource(2, null, paramString1, paramString2, paramString3, buildRequestSource(paramString1, paramSourceListener));
    }

    public void loadSource(String paramString1, String paramString2, SourceListener paramSourceListener) {
        this.subscriptionService.getSources(2, null, paramString1, paramString2, buildRequestSource(paramString1, paramSourceListener));
    }

    public void loadIssueSearch(int offset, int limit, Map<String, Object> filters, PageResultCallback callback) {
        this.ratingService.getIssuesInLibrary(2, null, offset, limit, filters, buildRequestPageResult(callback));
    }

    public void searchCollections(String query, Map<String, Object> queryParams, ListListener callback) {
        this.articleService.searchTitles(2, null, query, queryParams, buildRequestCollectionResult(callback));
    }

    public void searchArticles(String query, Map<String, Object> queryParams, IssuesResultCallback callback) {
        this.articleService.searchIssues(2, null, query, queryParams, buildRequestIssuesResult(callback));
    }

    /**
     * Passes a null id list to loadCollections, which requests collections without an id
     * restriction.
     */
    public void loadAllCollections(boolean applyFilters, int offset, int limit, IssuesListener callback) {
        loadCollections(null, applyFilters, offset, limit, callback);
    }

    public void loadCollections(List<String> paramList, boolean paramBoolean, int offset, int limit, IssuesListener callback) {
        this.collectionService.getTitlesByIds(2, null, paramList, paramBoolean, offset, limit, buildRequestCollectionsResult(callback));
    }

    public void loadCollection(String paramString, ItemListener callback) {
        this.collectionService.getTitle(2, null, paramString, buildRequestEntryCollection(callback));
    }

    /**
     * The helper takes its arguments in a different order: date, the two ints, offset, then the
     * boolean. The id list also comes back to the callback.
     */
    public void loadIssueList(List<String> paramList, int paramInt1, int paramInt2, Date paramDate, boolean paramBoolean, int offset, IssueIdsLoadCallback callback) {
        this.subscriptionService.getLatestIssuesForTitles(2, null, paramList, paramDate, paramInt1, paramInt2, offset, paramBoolean, buildRequestProducts(paramList, callback));
    }

    /**
     * A callback that is an IssuesWithCodeCallback also receives the result code; any other
     * callback gets only the title id, the issues and the error.
     */
    public void loadIssuesByDate(final String paramString, Date paramDate, ProductConstants.IssueAvailability paramCriterion, Map<String, Object> paramMap, final IssuesCallback paramIssuesCallback, int pageCount, int page) {
        this.subscriptionService.getIssuesForTitle(2, null, paramString, paramDate, paramCriterion, paramMap, pageCount, page, new ResultCallback<List<Product2>>() {
            @Override
            public void onResult(List<Product2> issues, int code, ConnectionError error) {
                handleConnectionError(error);
                if (paramIssuesCallback != null) {
                    if (paramIssuesCallback instanceof IssuesWithCodeCallback) {
                        ((IssuesWithCodeCallback) paramIssuesCallback).onIssuesPageLoaded(paramString, issues, code, error);
                    } else {
                        paramIssuesCallback.onIssuesReceived(paramString, issues, error);
                    }
                }
            }
        });
    }

    public void loadPagesByIds(RemoteUserDataType type, Collection<String> ids, UserDataCallback callback) {
        this.productService.getUserDataByKeys(2, null, type, ids, buildRequestUserDataResult(type, -1, -1, callback));
    }

    /**
     * The helper takes count before start; the same start and count are echoed to the callback so
     * it can place the page.
     */
    public void loadPagesRange(RemoteUserDataType type, int start, int count, UserDataCallback callback) {
        this.productService.getAllUserData(2, null, type, count, start, buildRequestUserDataResult(type, start, count, callback));
    }

    public void loadProducts(final ProductLoadCallback callback) {
        this.categoryService.getAllUserSubscriptions(2, null, new ResultCallback<List<Offer>>() {
            @Override
            public void onResult(List<Offer> products, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onItems(products, error);
                }
            }
        });
    }

    /**
     * Reads the scope once, before the request, so the result is sorted by the filter's scope at
     * call time: ALL matches every list, while ISSUE, TITLE and SUBCATEGORY each match only their
     * own list.
     */
    public void loadContentList(Filter filter, final ConnectionCallback callback) {
        final ProductConstants.ProductScope scope = filter.getScope();
        this.issueService.getCategoryItems(2, null, filter, new ResultCallback<List<CategoryRequests.CategoryItems>>() {
            @Override
            public void onResult(List<CategoryRequests.CategoryItems> paramList, int code, ConnectionError error) {
                ServerApi.this.handleConnectionError(error);
                if (callback != null) {
                    // Any non-success result goes to onItemsFailed and the item list is not read.
                    if (!ConnectionError.isSuccess(error)) {
                        callback.onItemsFailed(code, error);
                    } else {
                        boolean isIssueScope;
                        // A success result must hold at least one element; only the first one is
                        // read.
                        CategoryRequests.CategoryItems items = paramList.get(0);

                        if (scope == ProductConstants.ProductScope.ALL || scope == ProductConstants.ProductScope.ISSUE) {
                            isIssueScope = true;
                        } else {
                            isIssueScope = false;

                        }
                        boolean isPublicationScope;
                        if (scope == ProductConstants.ProductScope.ALL || scope == ProductConstants.ProductScope.TITLE) {
                            isPublicationScope = true;
                        } else {
                            isPublicationScope = false;
                        }
                        boolean isCategoryScope;
                        if (scope == ProductConstants.ProductScope.ALL || scope == ProductConstants.ProductScope.SUBCATEGORY) {
                            isCategoryScope = true;
                        } else {
                            isCategoryScope = false;
                        }
                        // Order decides. With scope ALL and both issues and titles non-empty, only
                        // onIssuesLoaded runs. With scope TITLE, the same result goes to
                        // onTitlesLoaded. When no list fits the scope, onCountFailed is called.
                        if (!items.getIssues().isEmpty() && isIssueScope) {
                            callback.onIssuesLoaded(items.getIssues(), items.getCategories(), code, error);
                        } else if (!items.getTitles().isEmpty() && isPublicationScope) {
                            callback.onTitlesLoaded(items.getTitles(), items.getCategories(), code, error);
                        } else if (!items.getCategories().isEmpty() && isCategoryScope) {
                            callback.onCategoriesLoaded(items.getCategories(), code, error);
                        } else {
                            callback.onCountFailed(code, error);
                        }
                    }
                }

            }
        });
    }

    /**
     * Waits a random 5000 to 9999 ms: Math.random is below 1, so (int)(r*5000) lies between 0 and
     * 4999.
     */
    public void scheduleServerCheck() {
        int period = (int) (Math.random() * 5000) + 5000;
        // The handler's thread starts on the first check; every caller runs on the main thread.
        if (retryHandler == null) {
            HandlerThread thread = new HandlerThread("ServerCheck");
            thread.start();
            retryHandler = new Handler(thread.getLooper());
        }
        // Removing first ensures at most one pending check.
        retryHandler.removeCallbacks(serverCheckTask);
        retryHandler.postDelayed(serverCheckTask, period);
    }
    /**
     * Runs on the ServerCheck thread and blocks there on the HTTP request; session must be loaded
     * to give the core URL.
     */
    private Runnable serverCheckTask = new Runnable() {
        @Override
        public void run() {
            HTTPRequest request = new HTTPRequest(session.getCoreUrl());
            request.connect();
            // A 503 is rescheduled through mainHandler, so scheduleServerCheck is called from
            // there. Any other status marks the server available.
            if (request.getHttpResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scheduleServerCheck();
                    }
                });
            } else {
                setServerAvailable(true);
            }
        }
    };

    public final void setErrorListener(ServerCheckListener listener) {
        errorListener = listener;
    }

    public void setConnectionListener(DeviceRegistrationListener listener) {
        connectionListener = listener;
    }

    /**
     * error must be non-null because its type is read. Any non-503 result, success included, marks
     * the server available again.
     */
    public void handleConnectionError(ConnectionError error) {
        if (error.getType() == ConnectionError.ConnectionErrorType.ServerError503) {
            setServerAvailable(false);
            scheduleServerCheck();
        } else {
            setServerAvailable(true);
        }
    }

    /**
     * Loads a certificate off the caller's thread: a non-null name selects that file, a null name
     * the default.
     */
    public void initialize(final String name, final InitListener listener) {
        new BaseAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                if (name != null) {
                    certificateLoader.loadCertificate(appContext, name);
                } else {
                    certificateLoader.loadDefaultCertificate(appContext);
                }
                return certificateLoader.hasCertificate();
            }

            @Override
            protected void onPostExecute(Boolean bool) {
                super.onPostExecute(bool);
                // Same lock as setInitListener, so a listener set concurrently either sees ready
                // or gets onInitialized from here, never both or neither.
                synchronized (ServerApi.this) {
                    ready = bool;
                    if (ready) {
                        checkSessionAvailability();

                    }
                    // The listener passed to this call takes precedence; the stored initListener
                    // is used only when no listener is given.
                    if (listener != null) {
                        listener.onInitialized(ready);
                    } else if (initListener != null) {
                        initListener.onInitialized(ready);
                    }
                }
                // Runs outside the lock, after listeners are told, on every result.
                purchaseManager.setBusy(false);
            }
        }.submit();
    }

    /**
     * When already ready, calls the listener at once with true, so the listener must then be
     * non-null. Otherwise initialize calls it later.
     */
    public synchronized void setInitListener(InitListener listener) {
        this.initListener = listener;
        if (ready) {
            listener.onInitialized(true);
        }
    }

    public MapConfig getAdManager() {
        return contentManager.getStoreConfig();
    }

    /**
     * Forwards only the error to the listener; a null listener is allowed.
     */
    public void unlinkDeviceWithUser(String paramString1, String paramString2, ConnectionType2 paramIssueAvailability, final ConnectionListener listener) {
        purchaseManager.unlinkAccount(paramString1, paramString2, paramIssueAvailability, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int code, com.ralvavan.utils.service.error.ConnectionError paramConnectionError) {
                ServerApi.this.handleConnectionError(paramConnectionError);
                if (listener != null) {
                    listener.onConnectionResult(paramConnectionError);
                }
            }
        });
    }

    /**
     * Signs up with the two strings and the connection type; the outcome goes to onSignUpResult.
     */
    public void submitReview(String paramString, String paramString2, ConnectionType2 paramIssueAvailability, final SignUpListener resultCallback) {
        this.purchaseManager.signUp(paramString, paramString2, paramIssueAvailability, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int code, ConnectionError error) {
                handleConnectionError(error);
                if (resultCallback != null) {
                    resultCallback.onSignUpResult(error);
                }
            }
        });
    }

    /**
     * Same as submitReview, but sends external data instead of a second string.
     */
    public void submitComment(String paramString, ConnectionType2 paramIssueAvailability, String externalData, final SignUpListener resultCallback) {
        this.purchaseManager.signUpWithExternalData(paramString, paramIssueAvailability, externalData, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int paramInt, ConnectionError error) {
                handleConnectionError(error);
                if (resultCallback != null) {
                    resultCallback.onSignUpResult(error);
                }
            }
        });
    }

    /**
     * The outcome only feeds availability tracking; no caller is told.
     */
    public void updateFavorites(RemoteUserDataType type, Collection<RemoteUserData2> userData) {
        this.productService.putUserData(type, userData, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV2, int paramInt, ConnectionError error) {
                handleConnectionError(error);
            }
        });
    }

    /**
     * paramString3 is not sent with the request; it is handed to the listener as the product id
     * when the restore finishes.
     */
    public void reportIssue(String paramString1, String paramString2, String paramString3, String paramString4, boolean paramBoolean, RestoreListener resultCallback) {
        this.categoryService.restorePurchases(paramString1, paramString2, paramString4, paramBoolean, buildRequestEmpty(paramString3, resultCallback));
    }

    public void removeFromFavorites(RemoteUserDataType type, Collection<String> ids) {
        this.productService.deleteUserData(type, ids, new ResultCallback<RemoteUserData2>() {
            @Override
            public void onResult(RemoteUserData2 remoteUserData, int code, ConnectionError error) {
                handleConnectionError(error);
            }
        });
    }

    /**
     * The product id is captured so onPurchased can name it; the third argument is always null
     * here.
     */
    public void validatePurchase(final String productId, String paramString2, String paramString3, String paramString4, boolean paramBoolean, final PurchaseResultCallback callback) {
        this.categoryService.acquireIssue(productId, paramString2, paramString3, paramString4, paramBoolean, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onPurchased(productId, error, null);
                }
            }
        });
    }

    /**
     * Same reporting as validatePurchase, with the subscription parameters sent as a map.
     */
    public void validatePurchaseWithParams(final String productId, Map<String, Object> paramMap, final PurchaseResultCallback callback) {
        this.categoryService.acquireIssueWithSubscription(productId, paramMap, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onPurchased(productId, error, null);
                }
            }
        });
    }

    /**
     * Calls onRequestFailed on every result, success included, passing the second string before
     * the first; the error shows the outcome.
     */
    public void validateSubscription(final String paramString1, final String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean, final RequestErrorListener callback) {
        this.categoryService.subscribeToTitle(paramString1, paramString2, paramString3, paramString4, paramString5, paramBoolean, new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onRequestFailed(paramString2, paramString1, error, null);
                }
            }
        });
    }

    /**
     * The int parameter named page is not forwarded; only the issues and the error reach the
     * callback.
     */
    private ResultCallback<List<Product2>> buildRequestIssuesResult(final IssuesResultCallback callback) {
        return new ResultCallback<List<Product2>>() {
            public void onResult(List<Product2> issues, int page, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onLoaded(issues, error);
                }

            }
        };
    }

    /**
     * onEntriesFailed is called for every result, success too, with the captured source id; the
     * error tells which case it is.
     */
    private ResultCallback<List<Offer>> buildRequestCollectionResult(final String sourceId, final EntriesListener callback) {
        return new ResultCallback<List<Offer>>() {
            public void onResult(List<Offer> objects, int i, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onEntriesFailed(sourceId, objects, error);
                }

            }
        };
    }

    /**
     * onListFailed receives every result, successful or not.
     */
    private ResultCallback<List<PublicationCollection>> buildRequestCollectionResult(final ListListener callback) {
        return new ResultCallback<List<PublicationCollection>>() {
            public void onResult(List<PublicationCollection> objects, int count, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onListFailed(objects, error);
                }

            }
        };
    }

    /**
     * flagAll is true when bit 0x20000 of the code is set: code 0x20001 gives true, code 0x00001
     * gives false.
     */
    private ResultCallback<List<Product2>> buildRequestProducts(final List<String> paramList, final IssueIdsLoadCallback paramRequestIssuesByDateCallback) {
        return new ResultCallback<List<Product2>>() {
            public void onResult(List<Product2> products, int code, ConnectionError error) {
                handleConnectionError(error);
                if (paramRequestIssuesByDateCallback != null) {
                    boolean flagAll = (code & 0x20000) > 0;
                    paramRequestIssuesByDateCallback.onIssueIdsLoaded(paramList, products, flagAll, error);
                }

            }
        };
    }

    /**
     * The callback is not null-checked, so it must be non-null. Offset and count are echoed as
     * given, -1 for loads that are not ranges.
     */
    private ResultCallback<List<RemoteUserData2>> buildRequestUserDataResult(final RemoteUserDataType type, final int offset, final int count, final UserDataCallback callback) {
        return new ResultCallback<List<RemoteUserData2>>() {
            public void onResult(List<RemoteUserData2> userData, int code, ConnectionError error) {
                handleConnectionError(error);
                callback.onResult(type, offset, count, code, error, userData);
            }
        };
    }

    /**
     * Echoes the source id the request was made for, since SourceListener receives it along with
     * the result.
     */
    private ResultCallback<SourceInfo> buildRequestSource(final String sourceId, final SourceListener callback) {
        return new ResultCallback<SourceInfo>() {
            public void onResult(SourceInfo paramSource, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onSourceLoaded(sourceId, paramSource, error);
                }

            }
        };
    }

    /**
     * onItemFailed receives every result, successful or not.
     */
    private ResultCallback<PublicationCollection> buildRequestEntryCollection(final ItemListener callback) {
        return new ResultCallback<PublicationCollection>() {
            public void onResult(PublicationCollection publication, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onItemFailed(publication, error);
                }

            }
        };
    }

    /**
     * An IssuesWithFlagListener gets onIssuesLoaded with the 0x20000 bit of the code as a flag;
     * any other listener gets onIssuesFailed for every result.
     */
    private ResultCallback<List<com.ralvavan.dp.connection.model.PublicationCollection>> buildRequestCollectionsResult(final IssuesListener callback) {
        return new ResultCallback<List<PublicationCollection>>() {
            public void onResult(List<PublicationCollection> objects, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    if (callback instanceof IssuesWithFlagListener) {
                        boolean flagAll = (code & 0x20000) > 0;
                        ((IssuesWithFlagListener) callback).onIssuesLoaded(objects, error, flagAll);
                    } else {
                        callback.onIssuesFailed(objects, error);
                    }
                }

            }
        };
    }

    /**
     * Passes the raw result code through, unlike most wrappers here.
     */
    private ResultCallback<List<Product2>> buildRequestPageResult(final PageResultCallback callback) {
        return new ResultCallback<List<Product2>>() {
            public void onResult(List<Product2> pages, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onPageLoaded(pages, code, error);
                }

            }
        };
    }

    /**
     * Captures the product id so the restore listener gets it back with the error.
     */
    private ResultCallback<Void> buildRequestEmpty(final String productId, RestoreListener resultCallback) {
        final RestoreListener callback = resultCallback;
        return new ResultCallback<Void>() {
            public void onResult(Void v, int code, ConnectionError error) {
                handleConnectionError(error);
                if (callback != null) {
                    callback.onResult(error, productId);
                }

            }
        };
    }

    /**
     * Does not call handleConnectionError. It sends the AppInstallation analytics event on every
     * result, then prefers the given listener over the stored connectionListener.
     */
    public void registerDevice(final DeviceRegistrationListener listener) {
        this.deviceManager.authenticate(new ResultCallback<Void>() {
            @Override
            public void onResult(Void paramV, int errorCode, ConnectionError connectionError) {
                AnalyticsTracker.ParamsBuilder eventParams = new AnalyticsParams(appContext).setActionName("AppInstallation");
                analytics.sendEvent(eventParams);
                if (listener != null) {
                    listener.onConnectionEstablished(connectionError);
                } else if (connectionListener != null) {
                    connectionListener.onConnectionEstablished(connectionError);
                }
            }
        });
    }

    /**
     * The callback's onError runs for every result, success included.
     */
    public void sendLocation(Location location, final ConnectionErrorCallback callback) {
        this.locationService.updateLocation(location, new ResultCallback<Void>() {
            public void onResult(Void location, int code, ConnectionError error) {
                ServerApi.this.handleConnectionError(error);
                if (callback != null) {
                    callback.onError(error);
                }

            }
        });
    }
}
