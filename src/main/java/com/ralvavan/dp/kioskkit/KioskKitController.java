/*
 * Serves as the single app-wide entry point of the kiosk layer. It wraps ServerApi requests, the
 * store billing manager and the ORMLite database behind DatabaseHelper, and it turns server models
 * (PublicationCollection, Product2, Offer, Category2) into stored Title, Issue, Source, Product,
 * Category and link rows. The constructor starts a thread that wires ServerApi, ConnectionManager
 * and InfoService. ServerApi then calls onInitialized, which starts billing, clears expired issues
 * and only after that runs the listeners and tasks queued by runWhenReady. Server answers come
 * back into inner runnables and BaseAsyncTask subclasses that save to the database in the
 * background before they notify listeners. Pending subscriptions, pending user data and push
 * settings are kept in SharedPreferences.
 */
package com.ralvavan.dp.kioskkit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.IssueComparator;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;
import com.ralvavan.framework.event.EventLog;
import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.LocationUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.square.BusProviderInterface;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import app.store.billing.BillingManager;
import app.store.billing.StoreBillingSelector;

import app.issues2.IssueListBuilder;

import app.listener.DeviceRegistrationListener;
import app.listener.ServerCheckListener;
import callbacks2.InfoListCallback;
import app.connection.listeners.IssuesCallback;

import aws.config.MapConfig;

import subscription.SubscriptionMode;

import app.error.VolleyErrorFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.util.LayoutModes;

import kiosk.service.listener.BooleanListener;
import kiosk.service.listener.CatalogListener;
import kiosk.service.listener.CategoryListener;
import kiosk.service.listener.CompletionListener;
import kiosk.service.listener.ExtendedItemListener;
import kiosk.service.listener.FeaturedListener;
import kiosk.service.listener.TitleIssueListener;
import kiosk.service.listener.IssuePageListener;
import kiosk.service.listener.IssueSaveListener;
import kiosk.service.listener.IssueSourceListener;
import kiosk.service.listener.IssueSyncListener;
import kiosk.service.listener.LegacyIssueListener;
import kiosk.service.listener.ItemListener;
import kiosk.service.listener.SessionListener;
import kiosk.service.listener.SessionStartListener;
import kiosk.service.listener.SettingsListener;
import listener.SubscriptionsListener;
import listener.SyncFinishedListener;
import kiosk.service.listener.TitleListener;
import kiosk.service.listener.TitleSaveListener;
import kiosk.service.listener.UserActionListener;
import kiosk.service.listener.UserDataListener;

import app.error2.ConnectionErrorCallback;

import app.search.MetadataKeys;

import org.json.JSONException;
import org.json.JSONObject;

import paging.TitlePageListener;

import app.purchase.ProductListCallback;

import app.listener.InitListener;
import app.connection.listeners.IssueIdsLoadCallback;
import com.ralvavan.dp.kioskkit.PurchaseCallback;
import purchase.RequestErrorCallback;

import app.query.Filter;

import app.reading.ReadProgress;

import storemodels.PurchaseModel;
import storemodels.ItemModel;

import app.connection.callbacks.RequestErrorListener;
import app.connection.callbacks.EntriesListener;
import app.connection.callbacks.IssuesListener;

import res.Strings;
import res.Styles;

import app.callback2.ResultCallback;

import app.account.ApplicationData;
import app.account.ConnectionManager;
import app.account.InfoService;
import app.account.ProductConstants;
import app.account.ServerApi;
import app.account.UserData;


import app.account.callback.SignUpListener;
import userdata.ReceiptCallback;
import app.account.callback.UserDataCallback;
import app.account.callback.ConnectionListener;
import app.account.callback.RestoreListener;
import app.connection.callback.ConnectionCallback;
import app.connection.listeners.IssueIdsLoadCallback;
import app.connection.callback.IssueListCallback;
import app.connection.listeners.IssuesWithCodeCallback;
import app.query.Filter;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.PublicationCollection;
import kiosk.service.listener.TitleIssueListener;

/**
 * Controller for Kiosk system
 *
 * Singleton facade over the server API, billing and the local database. It receives the server
 * callbacks itself and passes results to its registered listeners on the main thread.
 */
public final class KioskKitController implements DeviceRegistrationListener, ConnectionListener, SignUpListener, ReceiptCallback,
        InitListener, EntriesListener, IssuesCallback, ServerCheckListener, RequestErrorCallback {

    /**
     * Prefix of the preference key under which saveUserDataLocally keeps user data not yet sent;
     * getPendingKey appends an underscore and the type's key, so a type whose key is K uses
     * PendingRemoteUserDataKey_K.
     */
    private static final String PendingRemoteUserDataKey = "PendingRemoteUserDataKey";
    /**
     * Prefix of the per-type key that holds the server time of the last successful user data
     * download; loadUserDataInitial reads it as the start time of the next non-restricted fetch.
     */
    private static final String LastRemoteUserDataSyncKey = "LastRemoteUserDataSyncKey";
    /**
     * Preference file of pending subscriptions. Its SubscriptionsPendingKey entry holds one JSON
     * object whose SubscriptionsPendingMapKey member is the list of pending purchase maps written
     * by savePendingSubscription.
     */
    private static final String SubscriptionsPendingPref = "SubscriptionsPendingPref";
    private static final String SubscriptionsPendingKey = "SubscriptionsPendingKey";
    private static final String SubscriptionsPendingMapKey = "SubscriptionsPendingMapKey";
    /**
     * Preference file shared by the push registration values, the location consent and the user
     * data keys built from the two prefixes above.
     */
    private static final String KioskKitPreferencesKey = "KioskKitPreferences";
    private static final String PushRegistrationIdKey = "PushRegistrationIdKey";
    /**
     * Holds the app version code that was current when the registration id was stored;
     * getPushRegistrationId discards the id when this differs from the running build.
     */
    private static final String PushApplicationIdKey = "PushApplicationIdKey";
    private static final String PushAllowLocationKey = "PushAllowLocationKey";

    /**
     * Created by the first getInstance call that has a non-null context and never reset, so the
     * whole process shares one controller.
     */
    private static KioskKitController instance;

    /**
     * Every notify* method posts its listener loop here rather than calling listeners on the
     * caller's thread; the handler comes from SafeHandler.
     */
    private static final Handler mainHandler = SafeHandler.getInstance().createHandler();

    /**
     * Flag for displaying the logs of this class
     */
    public static boolean debugEnabled = false;

    /**
     * Set by the app's configuration at start (AppConfig.getKioskFlag), like debugEnabled.
     */
    public static int kioskFlag = 0;

    /**
     * When true, downloads are streamed part by part, and an incomplete download of any kind is
     * deleted before an update, not only a multi-part one.
     */
    public static boolean streamable = false;

    /**
     * When true, only the single-part content and preview sources of an issue are picked.
     */
    public static boolean singlePartMode = false;

    /**
     * Set by the reader application when the reader runs inside it.
     */
    public static boolean readerEmbedded = false;

    /**
     * When true, the store's issue buttons leave a running download of the issue alone when a new
     * one starts (HighlightButtonView); otherwise it is cancelled first.
     */
    public static boolean compatibilityMode = false;

    /**
     * if false, the issues of each title are loaded after updating the titles
     */
    @Deprecated
    public static boolean skipIssuesOnSync = true;

    public static boolean useLegacyBilling = false;

    /**
     * if true, subscriptions are refreshed after a restore of transactions
     */
    public static boolean autoRefreshSubscriptions = false;

    /**
     * if true, subscriptions are refreshed after a login
     */
    @Deprecated
    public static boolean refreshSubscriptionsOnStart = false;

    @Deprecated
    public static boolean titleRefreshEnabled = true;

    @Deprecated
    public static boolean refreshTitlesOnUpdate = false;

    public static boolean verboseLogging = false;

    public static String featuredVersion = "featured-V2";

    /**
     * Longest wait in milliseconds, used by fetchSkus and by the UI handshakes of the category
     * sync tasks; with 5000 a slow SKU answer makes fetchSkus return after about five seconds with
     * whatever has arrived.
     */
    static long syncTimeoutMs = 5000L;

    /**
     * Set on the constructor's thread by initializeAsync and null until then, as are errorFactory
     * and featuredService.
     */
    ServerApi controller;

    private InfoService featuredService;

    private ConnectionManager connectionManager;

    VolleyErrorFactory errorFactory;

    /**
     * handleIssuesLoaded and onIssuesReceived switch on this after a download: the Year and Month
     * values start a follow-up by date, and any other value takes the default branch.
     */
    IssueRequestType issueRequestType;

    Date lastRequestDate;

    /**
     * Account being signed in. submitSession and submitCredentials set it, and onSignUpResult
     * reads its mail for the session listeners and then clears it.
     */
    private com.ralvavan.dp.connection.model.ConnectionAccount pendingConnection;

    /**
     * Receive onUserResult for a user data type after its rows are loaded or replaced; they are
     * called on the thread that stored the data, under this list's monitor.
     */
    private CopyOnWriteArrayList<UserActionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private Object lock = new Object();

    /**
     * Set true when restoreTransactions begins; this class sets it back to false only when no
     * restore can start.
     */
    AtomicBoolean restoreInProgress = new AtomicBoolean(false);

    private int retryCount = 0;

    private int errorCount = 0;

    private ConnectionError lastError = null;

    Context appContext;

    /**
     * Connection flag handed over by onInitialized and passed to every ready listener.
     */
    private boolean connected;

    /**
     * Starts true, meaning startup is still pending, and becomes false in onInitialized. While
     * true, runWhenReady queues tasks and addReadyListener queues listeners; once false, both act
     * at once on the caller's thread.
     */
    private AtomicBoolean ready;

    /**
     * Each one is called once with the connection flag after startup cleanup and then the list is
     * cleared.
     */
    private CopyOnWriteArrayList<BooleanListener> readyListeners;

    /**
     * Receive sync started, finished, failed and aborted events and lists of received issues, all
     * posted to mainHandler.
     */
    private CopyOnWriteArrayList<IssueSyncListener> issueListeners;

    /**
     * Told through notifySubscriptionsChanged whenever subscription products or subscription state
     * change.
     */
    private CopyOnWriteArrayList<SubscriptionsListener> refreshListeners;

    private CopyOnWriteArrayList<SessionListener> sessionListeners;

    /**
     * Told through notifySyncFinished after saveTitleInfos has stored a non-empty list of server
     * titles.
     */
    private CopyOnWriteArrayList<SyncFinishedListener> titleSyncListeners;

    private CopyOnWriteArrayList<Object> syncListeners;

    private CopyOnWriteArrayList<Object> purchaseListeners;

    /**
     * Told of every issue search result, as the request's own listener is.
     */
    final CopyOnWriteArrayList<IssueSaveListener> featuredListeners = new CopyOnWriteArrayList<>();

    CopyOnWriteArrayList<SessionStartListener> sessionStartListeners;

    /**
     * Tasks queued by runWhenReady before startup ends; the cleanup callback of onInitialized runs
     * them in queue order and then clears the list.
     */
    private CopyOnWriteArrayList<Runnable> pendingTasks;

    /**
     * Availability mode sent with catalog queries and title issue requests; it is All unless
     * changed.
     */
    ProductConstants.IssueAvailability issueFilter;

    /**
     * Null until the store selector's callback in initBilling delivers a manager; the purchase and
     * restore paths report an ActionFailedError while it is null.
     */
    private BillingManager billingClient;

    /**
     * Built together with billingClient from the Sku DAO; fetchSkus returns an empty list while it
     * is null.
     */
    private SkuRepository skuRequester;

    private AtomicBoolean started;

    /**
     * Shared by every database method here; many write paths synchronize on this object so their
     * batches do not interleave.
     */
    final DatabaseHelper dbHelper;

    /**
     * Serializes category image id lists and metadata into the JSON strings stored by toCategory.
     */
    private Gson gson;

    private KioskKitController(Context context) {
        // Only the application context is kept, so the process-wide singleton holds no activity.
        this.appContext = context.getApplicationContext();
        this.connected = false;
        // True here means startup has not finished; onInitialized sets it to false.
        this.ready = new AtomicBoolean(true);
        this.readyListeners = new CopyOnWriteArrayList<>();
        this.issueListeners = new CopyOnWriteArrayList<>();
        this.refreshListeners = new CopyOnWriteArrayList<>();
        this.sessionListeners = new CopyOnWriteArrayList<>();
        this.titleSyncListeners = new CopyOnWriteArrayList<>();
        this.syncListeners = new CopyOnWriteArrayList<>();
        this.purchaseListeners = new CopyOnWriteArrayList<>();
        this.sessionStartListeners = new CopyOnWriteArrayList<>();
        this.pendingTasks = new CopyOnWriteArrayList<>();
        this.issueFilter = ProductConstants.IssueAvailability.All;
        this.billingClient = null;
        this.skuRequester = null;
        this.started = new AtomicBoolean(false);
        // The database helper is built on the calling thread before the init thread starts, so
        // local queries work at once, while server calls wait for initialization.
        dbHelper = new DatabaseHelper(appContext);
        this.gson = new Gson();
        // ServerApi and the other services are wired on this separate thread; until it finishes,
        // controller, errorFactory and featuredService are null.
        Thread thread = new Thread(() -> initializeAsync());
        thread.start();
    }

    /**
     * Sets par as the parent of each child and returns par; a null parent or a null or empty list
     * changes nothing. The effect is the same as linkCategories.
     */
    final Category attachParent(Category par, List<Category> children) {
        if (children != null && !children.isEmpty() && par != null) {
            for (Category cat : children) {
                cat.setCategoryParent(par);
            }
        }
        return par;
    }

    /**
     * Returns the stored push registration id only when it was stored by the running build: if the
     * stored version code is 41 and the app now reports 42, the empty string comes back and
     * hasPushRegistration is false.
     */
    private String getPushRegistrationId() {
        SharedPreferences prefs = appContext.getSharedPreferences(KioskKitPreferencesKey, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PushRegistrationIdKey, "");
        if (registrationId.length() == 0) {
            return "";
        }
        // Integer.MIN_VALUE as the default cannot equal a version code of zero or more, so an id
        // stored without a version code is treated as missing.
        if (prefs.getInt(PushApplicationIdKey, Integer.MIN_VALUE) != getAppVersionCode(appContext)) {
            return "";
        }
        return registrationId;
    }

    /**
     * In FullSync library mode, deletes every issue whose endPublicationDate lies before the
     * server time, together with its Source rows and CategoryIssue links; in any other mode, or
     * with no store manager, it does nothing.
     */
    private void resetExpiredIssues() throws SQLException {
        if (controller.getStoreManager() != null && controller.getStoreManager().equals(ApplicationData.LibraryMode.FullSync)) {
            // Sources and category links are deleted first, while the Issue rows their EXISTS
            // subqueries look at are still present; deleting the issues first would leave those
            // subqueries with nothing to match.
            final String sourceDeleteQueryString = String.format("Delete From %1$s where exists ( select %3$s.%4$s from %3$s where %3$s.%4$s = %1$s.%2$s and %3$s.%5$s IS NOT NULL and %3$s.%5$s < ?)",
                    "Source", "issue_id", "Issue", "id", "endPublicationDate");
            final String categoryDeleteQueryString = String.format("Delete From %1$s where exists ( select %3$s.%4$s from %3$s where %3$s.%4$s = %1$s.%2$s and %3$s.%5$s IS NOT NULL and %3$s.%5$s < ?)",
                    "CategoryIssue", "issueId", "Issue", "id", "endPublicationDate");
            final String issueDeleteQueryString = String.format("Delete From %1$s where %1$s.%2$s IS NOT NULL and %1$s.%2$s < ? ", "Issue",
                    "endPublicationDate");
            // The server time is multiplied by 1000 before binding, so a server time of 1700000000
            // is bound as the string 1700000000000; the three statements each read the server time
            // again.
            int sourceCount = dbHelper.getIssueDao().getDao().executeRaw(sourceDeleteQueryString, Long.toString(getServerTime() * 1000L));
            int categoryLinksCount = dbHelper.getIssueDao().getDao().executeRaw(categoryDeleteQueryString, Long.toString(getServerTime() * 1000L));
            int issuesCount = dbHelper.getIssueDao().getDao().executeRaw(issueDeleteQueryString, Long.toString(getServerTime() * 1000L));
            if (debugEnabled) {
                Log.d("debug", "resetAllExpiredIssues: " + categoryLinksCount + " " + issuesCount + " " + sourceCount);
            }
        }
    }

    /**
     * Deletes Issue rows by id in one batched delete; a null or empty list does nothing, and any
     * failure is printed rather than passed to the caller.
     */
    private void deleteIssues(List<Issue> issuesList) {
        if (issuesList != null && !issuesList.isEmpty()) {
            DataAccessObject.BatchDeleter issueDeleter = dbHelper.getIssueDao().prepareDeleter("id", true);
            try {
                // A missing deleter is turned into an exception so that it ends in the same catch
                // as a failed delete.
                if (issueDeleter == null) {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                for (Issue issue : issuesList) {
                    issueDeleter.addValue(issue.getId());
                }
                issueDeleter.executeDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the stored row of every source id carried by the incoming products, so that
     * saveSources afterwards writes those sources fresh rather than merging them into old rows.
     */
    private void deleteSources(List<com.ralvavan.dp.connection.model.Product2> collections) {
        if (collections != null && !collections.isEmpty()) {
            long syncStep1 = SystemClock.uptimeMillis();
            // Building the Source DAO for the first time also runs the trigger statements of
            // DatabaseHelper.
            DataAccessObject.BatchDeleter sourceDeleter = dbHelper.getSourceDao().prepareDeleter("id", true);
            try {
                if (sourceDeleter == null) {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                Iterator<com.ralvavan.dp.connection.model.Product2> iterator = collections.iterator();
                while (iterator.hasNext()) {
                    // Every product's getSources must be non-null here; each source id is queued
                    // for the single batched delete.
                    for (com.ralvavan.dp.connection.model.SourceInfo source : iterator.next().getSources()) {
                        sourceDeleter.addValue(source.getId());
                    }
                }
                sourceDeleter.executeDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.d("KioskKitController",
                        "Deleting " + sourceDeleter.getValues().size() + " sources took " + (SystemClock.uptimeMillis() - syncStep1));
            }
        }
    }

    /**
     * Posts an info event, then on a new thread passes updateColumns condition pairs with
     * acquirableViaSubscription, acquired and inLibrary false and update pairs setting all three
     * true. Issue listeners are told only when the returned count is above zero.
     */
    private void resetAcquiredIssues() {
        new EventLog.Builder(EventLog.LEVEL_INFO,
                "KioskKitController.resetAllAcquiredIssues", "data", "acquired").build().post();
        // A new thread keeps the update off the caller's thread; the refresh notification is
        // posted to mainHandler from there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap conditionPairs = new HashMap<>();
                Boolean falseValue = Boolean.FALSE;
                conditionPairs.put("acquirableViaSubscription", falseValue);
                conditionPairs.put("acquired", falseValue);
                conditionPairs.put("inLibrary", falseValue);
                HashMap updatePairs = new HashMap<>();
                Boolean trueValue = Boolean.TRUE;
                updatePairs.put("acquired", trueValue);
                updatePairs.put("acquirableViaSubscription", trueValue);
                updatePairs.put("inLibrary", trueValue);
                // The returned count is the number of issue rows the DAO reports as updated.
                int count = KioskKitController.this.dbHelper.getIssueDao().updateColumns(conditionPairs, updatePairs);
                if (KioskKitController.debugEnabled) {
                    Log.i("KioskKitController", count + " updated issues");
                }
                // With a count of zero nothing changed, so no listener is disturbed.
                if (count > 0) {
                    KioskKitController.this.notifyRefreshed();
                }
            }
        }).start();
    }

    /**
     * update titles objects from their title infos, and removes the titles not found
     *
     * @param productInfos
     */
    final void updateTitles(List<com.ralvavan.dp.connection.model.PublicationCollection> productInfos) {
        // Indexes the server collections by id, then walks the stored titles: a title still
        // present is rebuilt from its server info and saved, and a title no longer present is
        // removed with its issues. Collections without a stored title are not added here. For
        // example, stored A, B, C and server A, C, D give A and C saved, B removed and D ignored.
        HashMap productInfoMap = new HashMap<>();
        List<Title> titles = getAllTitles();
        List titleDelete = new ArrayList<>();
        List titleUpdate = new ArrayList<>();
        for (com.ralvavan.dp.connection.model.PublicationCollection productInfo : productInfos) {
            productInfoMap.put(productInfo.getId(), productInfo);
        }
        // getAllTitles reads every stored title, so the cost grows with the whole table.
        for (Title title : titles) {
            if (productInfoMap.containsKey(title.getId())) {
                titleUpdate.add(Title.getTitleFromTitleInfo((com.ralvavan.dp.connection.model.PublicationCollection) productInfoMap.get(title.getId())));
                continue;
            }
            titleDelete.add(title);
        }
        if (!titleUpdate.isEmpty()) {
            saveTitles(titleUpdate);
        }
        // Removal runs after the save; removeTitle deletes each issue of the title and its
        // category links before the title row.
        for (Title title : (List<Title>) titleDelete) {
            removeTitle(title);
        }
        if (debugEnabled) {
            Log.d("KioskKitController", "Title update : " + titleUpdate.size() + " updated, " + titleDelete.size() + " removed.");
        }
    }

    /**
     * Deletes the products whose isSubscribed column matches true and tells subscription listeners
     * only when at least one row went.
     */
    private void deleteSubscribedProducts() {
        int count = dbHelper.getProductDao().deleteLikeBlocking("isSubscribed", Boolean.TRUE);
        if (debugEnabled) {
            Log.i("KioskKitController", count + " deleted products");
        }
        if (count > 0) {
            notifySubscriptionsChanged();
        }
    }

    /**
     * Replays the user data still stored in preferences for this type on a background thread
     * (see fetchUserDataByKeys).
     */
    private void restoreInBackground(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType remoteUserDataType) {
        // Each call starts its own thread; refreshAllUserData starts one for every user data type.
        new Thread(() -> fetchUserDataByKeys(remoteUserDataType)).start();
    }

    /**
     * Returns true as soon as needle contains any keyword as a substring: needle "weekly news"
     * with keywords [new] matches. An empty keyword list gives false, and needle must be non-null.
     */
    private boolean containsAny(List<String> keywordList, String needle) {
        for (String word : keywordList) {
            if (needle.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at metadata keys listed in MetadataKeys.KEYS. A keyword entry matches when any of
     * its strings, lowercased, contains a query word; a publisher entry matches on its lastname;
     * other listed keys are passed over. A listed key with a null value stops the search with
     * false, even if a later key would match.
     */
    private boolean matchesMetaData(Map<String, Object> meta, List<String> keywordList) {
        // A fresh list of the known keys is built on each call.
        List metaTypes = new ArrayList<>(Arrays.asList(MetadataKeys.KEYS));
        if (meta != null) {
            for (String key : meta.keySet()) {
                if (metaTypes.contains(key)) {
                    Object value = meta.get(key);
                    // Map iteration order decides whether this null value is met before a matching
                    // key.
                    if (value == null) {
                        return false;
                    }
                    if (key.equals("keyword")) {
                        // The keyword value is expected to be a list of strings; any other type
                        // throws ClassCastException.
                        ArrayList keywords = (ArrayList) value;
                        for (Object keywordFromList : keywords) {
                            if (containsAny(keywordList, ((String) keywordFromList).toLowerCase(Locale.getDefault()))) {
                                return true;
                            }
                        }
                    } else if (key.equals("publisher")) {
                        if (containsAny(keywordList, (String) ((Map) value).get("lastname"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored category or saves a new one carrying only the id and returns that. For a
     * null or empty id getCategoryById returns null, so a bare category with that id is saved.
     */
    final Category getOrCreateCategory(String catId) {
        Category category = getCategoryById(catId);
        if (category == null) {
            category = new Category();
            category.setId(catId);
            saveCategory(category);
        }
        return category;
    }

    /**
     * Writes all items under the dbHelper monitor; a null or empty list does nothing.
     */
    private void saveFeaturedItems(List<FeaturedItem> items) {
        if (items != null && !items.isEmpty()) {
            synchronized (dbHelper) {
                dbHelper.getFeaturedItemDao().createOrUpdateAll(items);
            }
        }
    }

    /**
     * Delete all category info and descendants for a given category
     *
     * @param categories list of categories to delete
     */
    private void deleteCategories(List<Category> categories) {
        DataAccessObject.BatchDeleter categoryDeleter = dbHelper.getCategoryDao().prepareDeleter("id", true);
        try {
            if (categoryDeleter == null) {
                throw new RuntimeException("Couldn't create the deleter, :(");
            }
            List<Category> children = new ArrayList<>();
            List<Category> leaves = new ArrayList<>();
            for (Category cat : categories) {
                categoryDeleter.addValue(cat.getId());
                if (cat.getSubcategoriesCount() > 0) {
                    children.addAll(getSubcategories(cat.getId(), 0));
                    continue;
                }
                if (cat.getItemsCount() > 0) {
                    leaves.add(cat);
                }
            }
            if (!children.isEmpty()) {
                deleteCategories(children);
            }
            if (!leaves.isEmpty()) {
                deleteCategoryLinks(leaves);
            }
            categoryDeleter.executeDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every stored featured item whose key equals featuredKey, or the device type when it
     * is empty; loadFeatured calls this just before saving the new items, so they replace the old
     * set for that key.
     */
    private void saveFeaturedKey(String featuredKey) {
        String key = TextUtils.isEmpty(featuredKey) ? getDeviceType() : featuredKey;
        ArrayList ids = new ArrayList<>();
        ids.add(key);
        synchronized (dbHelper) {
            dbHelper.getFeaturedItemDao().deleteMatching("key", ids, null, null);
        }
    }

    /**
     * Deletes the issue's category links first, then the issue row itself.
     */
    private boolean removeIssue(Issue issue) {
        // removing category links
        dbHelper.getCategoryIssueDao().deleteLikeBlocking("issueId", issue.getId());
        // True only when exactly one issue row was deleted.
        return 1 == dbHelper.getIssueDao().deleteLikeBlocking("id", issue.getId());
    }

    /**
     * Joins the TitleProduct rows of the title with the Product table and returns each link's
     * product. With subscriptions false a subscribe_family condition is added; with onlySubscribed
     * true only rows flagged isSubscribed pass; with subscriptions true and onlySubscribed false
     * no product condition is set.
     */
    private List<Product> queryProducts(String titleId, boolean subscriptions, boolean onlySubscribed) {
        List<Product> products = new ArrayList<>();
        try {
            QueryBuilder<Product, String> productBuilder = dbHelper.getProductDao().queryBuilder();
            QueryBuilder<TitleProduct, String> tpBuilder = dbHelper.getTitleProductDao().queryBuilder();
            tpBuilder.where().eq("titleId", titleId);
            // The product where clause is built only when at least one of the two conditions
            // applies.
            if (!subscriptions || onlySubscribed) {
                Where<Product, String> productWhere = productBuilder.where();
                if (!subscriptions) {
                    // exclude subscriptions
                    productWhere.isNotNull("subscribe_family");
                }
                if (onlySubscribed) {
                    if (!subscriptions) {
                        // and() is needed only when the subscribe_family condition was added
                        // first; otherwise the isSubscribed condition stands alone.
                        productWhere.and();
                    }
                    productWhere.eq("isSubscribed", Boolean.TRUE);
                }
                productBuilder.setWhere(productWhere);
            }
            // The join keeps only links whose product passes the product conditions.
            for (TitleProduct item : tpBuilder.join(productBuilder).query()) {
                products.add(item.getProduct());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Deletes the issue links and the title links of each category in two batched deletes keyed on
     * categoryId.
     */
    private void deleteCategoryLinks(List<Category> categories) {
        if (categories != null && !categories.isEmpty()) {
            DataAccessObject.BatchDeleter issueLinkDeleter = dbHelper.getCategoryIssueDao().prepareDeleter("categoryId", true);
            DataAccessObject.BatchDeleter titleLinkDeleter = dbHelper.getCategoryTitleDao().prepareDeleter("categoryId", true);
            try {
                // If either deleter is missing, neither delete runs.
                if (issueLinkDeleter == null || titleLinkDeleter == null) {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                for (Category category : categories) {
                    issueLinkDeleter.addValue(category.getId());
                    titleLinkDeleter.addValue(category.getId());
                }
                issueLinkDeleter.executeDelete();
                titleLinkDeleter.executeDelete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the stored sources of the incoming products are deleted, then, when asked,
     * the old issue rows, and only then are issues and sources written.
     */
    final void saveIssuesAndSources(List<com.ralvavan.dp.connection.model.Product2> collections,
                                    boolean deleteIssuesBeforeAdd,
                                    List<Issue> issuesList,
                                    List<Source> sources) {
        // Sources are deleted by the ids the server sent, before the new source rows are saved.
        deleteSources(collections);
        if (deleteIssuesBeforeAdd) {
            deleteIssues(issuesList);
        }
        // saveIssueList removes unavailable issues from issuesList itself, so issuesList must be
        // mutable and the loop below only sees the issues that were kept.
        saveIssueList(issuesList);
        saveSources(sources);
        // Issues whose foreign sources collection is still null get an empty one through
        // assignEmptyCollection; issuesList must be non-null because this loop does not check it.
        for (Issue issue : issuesList) {
            if (issue.getForeignSources() == null) {
                dbHelper.getIssueDao().assignEmptyCollection(issue, "sources");
            }
        }
    }

    /**
     * Deletes every issue link and title link of one category; null does nothing. The catalog
     * tasks call it on the first page before the links are written again in page order.
     */
    final void removeCategoryLinks(Category cat) {
        if (cat == null) {
            return;
        }
        dbHelper.getCategoryIssueDao().deleteLikeBlocking("categoryId", cat.getId());
        dbHelper.getCategoryTitleDao().deleteLikeBlocking("categoryId", cat.getId());
    }

    /**
     * Only ExtendedItemListener has onItemFailed. Other listeners are skipped without error.
     */
    final void notifyItemChanged(ItemListener listener, ItemModel item, int progress, int total, ConnectionError error) {
        // Listeners of any other ItemListener type receive nothing; the failure is posted to
        // mainHandler.
        if (listener != null && listener instanceof ExtendedItemListener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ExtendedItemListener) listener).onItemFailed(item, progress, total, error);
                }
            });
        }
    }

    /**
     * Loads the stored children of parentId (id column only) and deletes those not in the new
     * list, with their subtrees and links. Membership uses Category.equals: stored children a, b,
     * c with new list a, c delete b.
     */
    final void deleteChildCategories(List<Category> categories, String parentId) {
        List<Category> listAlls = dbHelper.getCategoryDao().queryEqualColumns("categoryParentId", parentId, "id");
        List<Category> listDels = new ArrayList<>();
        for (Category child : listAlls) {
            // contains compares each stored child with the new objects, which carry full server
            // data while the stored ones carry only ids.
            if (!categories.contains(child)) {
                listDels.add(child);
            }
        }
        deleteCategories(listDels);
    }

    /**
     * Refreshes subscriptions first when refreshSubscriptionsOnStart is set. It then sends the
     * current location only if there is a push registration for this build, the user allowed
     * location and network location is accessible; the result is only logged.
     */
    private void pushLocationIfNeeded() {
        if (refreshSubscriptionsOnStart) {
            refreshSubscriptions();
        }
        // All three checks must pass; with no valid registration id the location is never read.
        if (hasPushRegistration() && isPushLocationAllowed() && LocationUtils.isNetworkLocationAccessible(appContext)) {
            pushLocation(new CompletionListener() {
                @Override
                public void onError(ConnectionError error) {
                    Log.e("KioskKitController", "Update push location failed (" + error.getMessage() + ")");
                }

                @Override
                public void onDone() {
                    Log.i("KioskKitController", "Update push location sent succesfully");
                }
            });
        }
    }

    /**
     * Create-or-update of every title under the dbHelper monitor; unlike most savers there is no
     * null or empty check, so titles must be non-null.
     */
    final void saveTitles(List<Title> titles) {
        synchronized (dbHelper) {
            dbHelper.getTitleDao().createOrUpdateAll(titles);
        }
    }

    /**
     * Removes each issue of the title through its foreign collection, then deletes the title row.
     */
    private boolean removeTitle(Title title) {
        boolean deleteResult = true;
        for (Issue issue : title.getIssues()) {
            deleteResult &= removeIssue(issue);
        }
        // The non-short-circuit & makes every delete run even after an earlier step reports false.
        return isTitleAcquired(title) & deleteResult & (dbHelper.getTitleDao().deleteLikeBlocking("id", title.getId()) > 0);
    }

    /**
     * start properly the buying process of a paying issue
     *
     * @param activity
     * @param issue
     * @param listener settings callback
     * @return
     */
    private ConnectionError startIssuePurchase(Activity activity, Issue issue, SettingsListener listener) {
        // Starts a store purchase of the issue's SKU. NO_ERROR means only that the purchase was
        // started; its outcome arrives later in IssuePurchaseListener. Without a billing manager
        // or SKU product id it returns an ActionFailedError with the storeUnavailable message and
        // also posts onSettingFailed to the UI handler.
        ConnectionError error = ConnectionError.NO_ERROR;
        String issueId = issue.getId();
        HashMap paramMap = new HashMap<>();
        paramMap.put("issueId", issueId);
        // The title id comes from the linked Title when one is set, else from the issue's
        // titleBundleId.
        paramMap.put("titleId", issue.getTitle() != null ? issue.getTitle().getId() : issue.getTitleBundleId());
        IssuePurchaseListener purchaseListener = new IssuePurchaseListener(issueId, listener);
        // All three conditions are needed: a manager to buy through, a SKU, and a product id the
        // store can look up.
        if (billingClient != null && issue.getSku() != null && !TextUtils.isEmpty(issue.getSku().getProductId())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The issue is saved with its buying flag set through markIssueBought, which
                    // keeps its read state, before the store flow begins.
                    issue.setBuying(true);
                    KioskKitController.this.markIssueBought(issue);
                    KioskKitController.this.billingClient.purchase(activity, issue.getSku().getProductId(), BillingManager.ProductType.inapp, paramMap, purchaseListener);
                    return null;
                }
            }.execute(new Void[0]);
        } else {
            // The message is looked up from the app context so the listener can show it as it is.
            error = errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            error.setAditionalMessage(appContext.getString(Strings.storeUnavailable));
            final ConnectionError finalError = error;
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    listener.onSettingFailed(null, finalError, true);
                }
            };
            SafeHandler.getInstance().createUIHandler().post(callback);
        }
        return error;
    }

    /**
     * Calls each listener on the caller's thread, not through mainHandler, while holding the
     * list's monitor.
     */
    private void notifyUserDataListeners(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, ConnectionError error) {
        synchronized (connectionListeners) {
            for (UserActionListener listener : connectionListeners) {
                listener.onUserResult(type, error);
            }
        }
    }

    /**
     * Adds each entry, serialized to JSON, to the string set kept under the type's pending key.
     * The set keeps one copy of identical strings, so storing the same entry twice leaves it once;
     * an entry that fails to serialize is skipped.
     */
    private void saveUserDataLocally(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type,
                                     Collection<com.ralvavan.dp.connection.model.RemoteUserData2> userData) {
        String key = getPendingKey(type);
        SharedPreferences prefs = appContext.getSharedPreferences(KioskKitPreferencesKey, Context.MODE_PRIVATE);
        // getStringSet may return the stored instance, so changes are made to a copy that is
        // written back in full with putStringSet.
        Set<String> values = new TreeSet<>(prefs.getStringSet(key, new TreeSet<>()));
        StringBuilder builder = new StringBuilder();
        for (com.ralvavan.dp.connection.model.RemoteUserData2 data : userData) {
            // The builder is reused, so it is emptied before each entry.
            builder.setLength(0);
            try {
                com.ralvavan.dp.connection.model.RemoteUserData2.appendJson(builder, data);
                values.add(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // apply writes in the background; fetchUserDataByKeys later reads the set back, stores it
        // and removes the key.
        prefs.edit().putStringSet(key, values).apply();
    }

    /**
     * While startup is pending the task is queued and runs after cleanup. Afterwards it runs at
     * once on the caller's thread, but only if ServerApi reports ready; otherwise it is not run at
     * all.
     */
    private void runWhenReady(Runnable task) {
        if (!ready.get()) {
            if (controller.isReady()) {
                task.run();
            }
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Splits on spaces only and lowercases with the default locale: "Le  Monde" gives [le, monde],
     * since repeated spaces produce no empty tokens. Tabs and other whitespace stay inside words.
     */
    private List<String> tokenizeKeywords(String query) {
        StringTokenizer tokens = new StringTokenizer(query, " ");
        List<String> keywords = new ArrayList<>();
        while (tokens.hasMoreElements()) {
            String word = tokens.nextElement().toString();
            if (!TextUtils.isEmpty(word)) {
                keywords.add(word.toLowerCase(Locale.getDefault()));
            }
        }
        return keywords;
    }

    /**
     * Picks the store from ProductConstants.productEdition: edition "2" adds one store type and
     * "4" another, and any other edition adds none. When a manager becomes ready, billingClient
     * and a SkuRepository over the Sku DAO are set.
     */
    private void initBilling() {
        StoreBillingSelector billingSelector = new StoreBillingSelector();
        if (ProductConstants.productEdition.contentEquals("2")) {
            billingSelector.addStore(StoreBillingSelector.StoreType.GOOGLE);
        } else if (ProductConstants.productEdition.contentEquals("4")) {
            billingSelector.addStore(StoreBillingSelector.StoreType.AMAZON);
        }
        // loadManagers answers through the callback, so billingClient can still be null for a
        // while after this returns.
        billingSelector.loadManagers(appContext, new StoreBillingSelector.ManagerCallback() {
            @Override
            public void onManagerReady(BillingManager billingManager, boolean flagged) {
                KioskKitController.this.billingClient = billingManager;
                KioskKitController.this.skuRequester = new SkuRepository(KioskKitController.this.appContext,
                        KioskKitController.this.billingClient, KioskKitController.this.dbHelper.getSkuDao());
                // The flagged value from the selector is copied into the global
                // ProductConstants.flagged.
                ProductConstants.flagged = flagged;
            }
        });
    }

    /**
     * Returns the versionCode of this package, or 0 when the package manager lookup throws.
     */
    private static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // saves subscription products from the subscription info list
    final List<Product> saveProducts(List<com.ralvavan.dp.connection.model.Offer> subscriptions) {
        // Replaces the account's subscribed ids with the offer ids and saves the account
        // preferences, then fetches SKUs for the offers' object strings, attaches them and saves
        // every offer as a subscribed product without title links.
        List<String> skusToFetch = new ArrayList<>();
        List<Product> productList = new ArrayList<>();
        // Clearing first means ids of subscriptions missing from this answer are dropped from the
        // account.
        controller.getAccountManager().getSubscribedTitles().clear();
        for (com.ralvavan.dp.connection.model.Offer subscription : subscriptions) {
            controller.getAccountManager().getSubscribedTitles().add(subscription.getId());
            skusToFetch.add(subscription.getObject());
            productList.add(Product.getProductFromProductInfo(subscription));
        }
        controller.getAccountManager().savePreferences();
        attachSkusToProducts(fetchSkus(skusToFetch), productList);
        // saveProductList with no title links nothing, and saveProductsWithoutSkus stores as
        // products only offers with a subscription interval other than Unlimited.
        return saveProductList(productList, null, true);
    }

    /**
     * Hangs the given categories under parent (saved with the categories) and returns parent, or
     * null when there is no parent.
     */
    final Category linkCategories(Category parent, List<Category> categories) {
        // The parent and categories are not saved here; callers save them afterwards.
        if (parent != null && categories != null) {
            for (Category category : categories) {
                category.setCategoryParent(parent);
            }
        }
        return parent;
    }

    /**
     * Builds issues and sources from the server products with IssueListBuilder, attaches SKUs
     * fetched for the builder's info strings, then replaces the stored sources and issues. Null or
     * empty input returns a new empty list and touches nothing. fetchSkus can block for up to
     * syncTimeoutMs; the callers here run this in background tasks.
     */
    final List<Issue> saveIssuesForTitle(Title title, List<com.ralvavan.dp.connection.model.Product2> collections, boolean isError) {
        if (collections != null && !collections.isEmpty()) {
            IssueListBuilder builder = new IssueListBuilder(title, collections);
            builder.buildIssues();
            List<Issue> issueList = builder.getIssues();
            List<Source> sourceList = builder.getSources();
            // SKUs are attached before saving so that saveIssuesList writes each issue's SKU row
            // along with it.
            attachSkusToIssues(fetchSkus(builder.getInfoStrings()), issueList);
            saveIssuesAndSources(collections, true, issueList, sourceList);
            return issueList;
        }
        return new ArrayList<>();
    }

    /**
     * An issue is unavailable when, in FullSync mode, its end of publication has passed, or when
     * it is not acquired and marked RemoveFromSale or SoldOut. An acquired issue is never hidden
     * by its sale status.
     */
    final boolean isIssueAvailable(Issue item) {
        boolean expired = false;
        if (controller.getStoreManager().equals(ApplicationData.LibraryMode.FullSync)) {
            long endPublicationTime;
            if (item.getEndPublicationDate() != null) {
                endPublicationTime = item.getEndPublicationDate().getTime() / 1000L;
            } else {
                endPublicationTime = 0L;
            }
            // Seconds on both sides: the end date's milliseconds are divided by 1000, and the
            // ServerApi sync time is used unless it is 0 or less, in which case the device clock
            // is. End 1000000000000 ms gives 1000000000 s, which with a sync time of 1000000500 is
            // expired.
            long currentTime = controller.getSyncTime() > 0L ? controller.getSyncTime() : System.currentTimeMillis() / 1000L;
            // the issue is expired when its end of publication is already past
            if (endPublicationTime > 0L && endPublicationTime < currentTime) {
                expired = true;
            }
        }
        // A null end date counts as 0 and never expires the issue.
        return !(expired || !item.isAcquired() && (item.getAvailability() == ProductConstants.IssueAvailability.RemoveFromSale
                || item.getAvailability() == ProductConstants.IssueAvailability.SoldOut));
    }

    /**
     * Flags each product with isSubscription, saves them without the keep-subscribed trigger and
     * links each to the title when one is given; the returned list holds the same objects.
     */
    private List<Product> saveProductList(List<Product> list, Title title, boolean isSubscription) {
        List<TitleProduct> titleProducts = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        for (Product product : list) {
            product.setSubscribed(isSubscription);
            products.add(product);
            if (title != null) {
                titleProducts.add(new TitleProduct(title, product));
            }
        }
        saveProductsWithoutSkus(products, false);
        saveTitleProductLinks(titleProducts);
        return products;
    }

    /**
     * links new subscription products to existing ones or generate new parents for them
     *
     * @param list
     */
    private void linkSubscriptionProducts(List<Product> list) {
        // Three cases for each incoming product: a known id keeps the family stored with it; an
        // unknown id whose non-empty label equals a stored product's label takes that product's
        // family; otherwise a new family parent with an auto id, Subscription kind and the same
        // label is built. Each product id is added once to the account's subscribed ids.
        List<Product> products = new ArrayList<>();
        HashMap currentProductMap = new HashMap<>();
        for (Product p : getAllProducts()) {
            currentProductMap.put(p.getId(), p);
        }
        for (Product subscription : list) {
            subscription.setSubscribed(true);
            // if we know this subscription, it keeps its parent
            if (currentProductMap.containsKey(subscription.getId())) {
                subscription.setSubscriptionFamily(((Product) currentProductMap.get(subscription.getId())).getSubscriptionFamily());
                products.add(subscription);
                if (!controller.getAccountManager().getSubscribedTitles().contains(subscription.getId())) {
                    controller.getAccountManager().getSubscribedTitles().add(subscription.getId());
                }
                continue;
            }
            boolean matchFound = false;
            // HashMap order is not defined, so when several stored products share the label, which
            // family is taken is not fixed.
            for (String key : (Set<String>) currentProductMap.keySet()) {
                Product currentSub = (Product) currentProductMap.get(key);
                if (!TextUtils.isEmpty(currentSub.getLabel()) && !TextUtils.isEmpty(subscription.getLabel())
                        && currentSub.getLabel().contentEquals(subscription.getLabel())) {
                    subscription.setSubscriptionFamily(currentSub.getSubscriptionFamily());
                    matchFound = true;
                    break;
                }
            }
            // The new parent is only referenced by the product; the list saved below holds the
            // incoming products.
            if (!matchFound) {
                Product parent = new Product();
                parent.setId(Product.getAutoId());
                parent.setKind(ProductConstants.ProductKind.Subscription);
                parent.setSubscribed(true);
                parent.setLabel(subscription.getLabel());
                subscription.setSubscriptionFamily(parent);
            }
            products.add(subscription);
            if (!controller.getAccountManager().getSubscribedTitles().contains(subscription.getId())) {
                controller.getAccountManager().getSubscribedTitles().add(subscription.getId());
            }
        }
        saveProductsWithoutSkus(products, false);
    }

    /**
     * Replaces each issue's SKU with the fetched SKU of the same product id; issues without a SKU
     * and fetched SKUs without a product id are left alone. The loops cost one comparison for each
     * SKU and issue pair.
     */
    final void attachSkusToIssues(List<Sku> skus, List<Issue> issuesList) {
        if (skus != null) {
            for (Sku sku : skus) {
                if (sku != null && !TextUtils.isEmpty(sku.getProductId())) {
                    for (Issue issue : issuesList) {
                        if (issue.getSku() != null && sku.getProductId().equals(issue.getSku().getProductId())) {
                            issue.setSku(sku);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching as attachSkusToIssues, applied to products.
     */
    private void attachSkusToProducts(List<Sku> skuList, List<Product> productList) {
        if (skuList != null) {
            for (Sku sku : skuList) {
                if (sku != null && !TextUtils.isEmpty(sku.getProductId())) {
                    for (Product prod : productList) {
                        if (prod.getSku() != null && sku.getProductId().equals(prod.getSku().getProductId())) {
                            prod.setSku(sku);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like updateTitles, but nothing is removed: stored titles found in the server list are
     * rebuilt and saved, and the other stored titles and unknown server ids are left as they are.
     */
    final void updateTitleInfos(List<com.ralvavan.dp.connection.model.PublicationCollection> productInfos) {
        HashMap productInfoMap = new HashMap<>();
        List<Title> titles = getAllTitles();
        List titleUpdate = new ArrayList<>();
        for (com.ralvavan.dp.connection.model.PublicationCollection productInfo : productInfos) {
            productInfoMap.put(productInfo.getId(), productInfo);
        }
        for (Title title : titles) {
            if (productInfoMap.containsKey(title.getId())) {
                titleUpdate.add(Title.getTitleFromTitleInfo((com.ralvavan.dp.connection.model.PublicationCollection) productInfoMap.get(title.getId())));
            }
        }
        if (!titleUpdate.isEmpty()) {
            saveTitles(titleUpdate);
        }
        if (debugEnabled) {
            Log.d("KioskKitController", "Title update : " + titleUpdate.size() + " updated.");
        }
    }

    /**
     * Full title sync: for each server collection it builds a Title, reuses or creates each
     * offered Product and its nested subscriptions, and gathers their SKU object strings and link
     * rows. It then attaches SKUs, saves products and titles, replaces the links, deletes the auto
     * products, reports the outcome and replays pending subscriptions.
     */
    final List<Title> saveTitleInfos(List<com.ralvavan.dp.connection.model.PublicationCollection> products) {
        List<String> productSkus = new ArrayList<>();
        // With the deprecated flag defaults, titleRefreshEnabled true, this refresh is skipped.
        if (!titleRefreshEnabled && refreshTitlesOnUpdate) {
            refreshTitles();
        }
        List<Title> titleList = new ArrayList<>();
        List<TitleProduct> titleProducts = new ArrayList<>();
        // A set, so a product offered by two titles is saved once; equality is that of Product.
        Set productSet = new HashSet<>();
        for (com.ralvavan.dp.connection.model.PublicationCollection p : products) {
            Title title = Title.getTitleFromTitleInfo(p);
            for (com.ralvavan.dp.connection.model.Offer productInfo : p.getProducts()) {
                Product product = getProductById(productInfo.getId());
                if (product == null) {
                    product = Product.getProductFromProductInfo(productInfo);
                } else {
                    product.updateProductFromProductInfo(productInfo);
                }
                if (!TextUtils.isEmpty(productInfo.getObject())) {
                    productSkus.add(productInfo.getObject());
                }
                productSet.add(product);
                titleProducts.add(new TitleProduct(title, product));
                // A nested subscription takes the offered product as its family and is linked to
                // the same title.
                if (productInfo.getSubscriptions() != null) {
                    for (com.ralvavan.dp.connection.model.Offer sub : productInfo.getSubscriptions()) {
                        Product subscription = getProductById(sub.getId());
                        if (subscription == null) {
                            subscription = Product.getProductFromProductInfo(sub);
                        } else {
                            subscription.updateProductFromProductInfo(sub);
                        }
                        if (!TextUtils.isEmpty(sub.getObject())) {
                            productSkus.add(sub.getObject());
                        }
                        subscription.setSubscriptionFamily(product);
                        productSet.add(subscription);
                        titleProducts.add(new TitleProduct(title, subscription));
                    }
                }
            }
            // Titles without an id are not saved, while the products and links built for them
            // above are still kept.
            if (title != null && title.getId() != null) {
                titleList.add(title);
                if (!skipIssuesOnSync && title.getId() != null) {
                    loadIssuesForTitle(title.getId(), new LegacyIssueListener() {
                        @Override
                        public void onLegacyIssuesLoaded(Title loadedTitle, List<Issue> issues, ConnectionError error) {
                            if (ConnectionError.isSuccess(error)) {
                                if (issues.size() != 0) {
                                    KioskKitController.this.notifyRefreshed();
                                }
                            } else {
                                KioskKitController.this.notifySyncFailed(error);
                            }
                        }
                    });
                }
                // With titleRefreshEnabled at its default true, no category request is sent here.
                if (!titleRefreshEnabled && !refreshTitlesOnUpdate) {
                    loadTitleProducts(title.getId());
                }
            }
        }
        // The copy of the set holds the same Product objects, so the SKUs attached here are what
        // the next line saves.
        attachSkusToProducts(fetchSkus(productSkus), new ArrayList<>(productSet));
        saveProductsWithoutSkus(new ArrayList<>(productSet), true);
        saveTitles(titleList);
        // The synced titles' old links are removed before the new ones are written, so a product a
        // title no longer offers loses its link.
        removeTitleProducts(titleList);
        saveTitleProductLinks(titleProducts);
        // The number returned is the count of products deleted whose id begins with auto, and it
        // is only logged.
        int deleted = countAutoProducts();
        if (debugEnabled) {
            Log.e("KioskKitController", " autoProduct deletion : " + deleted);
        }
        // An empty server list is reported as NoTitlesError to issue listeners even though the
        // steps above ran.
        if (products.size() == 0) {
            notifySyncFailed(errorFactory.getError(ConnectionError.ConnectionErrorType.NoTitlesError));
        } else {
            notifySyncFinished();
        }
        // Each pending subscription is validated again with the server once ready; an exception
        // here clears the whole pending list.
        try {
            for (PurchaseModel pendingSubscription : getPendingSubscriptions()) {
                runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        RequestErrorListener callback = KioskKitController.this.createRequestErrorCallback(null);
                        // The receipt request's flag is the store's sandbox flag, not overwrite: never set here.
                        KioskKitController.this.controller.validateSubscription(pendingSubscription.getSubscriptionId(), pendingSubscription.getTitleId(),
                                pendingSubscription.getOriginalJson(), pendingSubscription.getSignature(),
                                pendingSubscription.getApiVersion(), false, callback);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearPendingSubscriptions();
        }
        return titleList;
    }

    /**
     * Keeps the account (user name as mail, empty password, type, and the password as token) in
     * pendingConnection, then sends the request with this controller as the callback.
     */
    private void submitSession(String userName, com.ralvavan.dp.connection.model.ConnectionAccount.ConnectionType2 type, String password) {
        (pendingConnection = new com.ralvavan.dp.connection.model.ConnectionAccount(userName, "", type)).setToken(password);
        controller.submitComment(userName, type, password, this);
    }

    /**
     * Logs only whether a receipt and signature are present, never their contents, then asks
     * ServerApi on the ready path to validate the issue purchase with the given callback.
     */
    private void addIssuePurchase(String issueId, String receiptJson, String signature, String subscriptionId,
                                  boolean overwriteRestore, PurchaseCallback callback) {
        if (debugEnabled) {
            Log.d("KioskKitController", "addIssue =>");
            Log.d("KioskKitController", "issueID = " + issueId);
            Log.d("KioskKitController", "receipJson = " + (receiptJson != null ? "[hidden]" : null));
            Log.d("KioskKitController", "signature = " + (signature != null ? "[hidden]" : null));
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The receipt request's flag is the store's sandbox flag, not overwrite: never set here.
                ServerApi.getInstance(KioskKitController.this.appContext).validatePurchase(issueId, receiptJson, signature,
                        subscriptionId, false, callback);
            }
        });
    }

    /**
     * @param context
     * @return The instance of KioskKitController.
     */
    public static synchronized KioskKitController getInstance(Context context) {
        // synchronized, so concurrent first calls build one instance. A null context before
        // creation returns null, and after creation the context argument is ignored.
        if (instance == null && context != null) {
            instance = new KioskKitController(context);
        }
        return instance;
    }

    /**
     * Runs on the constructor's thread: remember-user is turned on in two-pane layouts, and this
     * controller becomes ServerApi's init, connection and error listener before the error factory
     * and featured service are read.
     */
    private void initializeAsync() {
        (connectionManager = ConnectionManager.getInstance(appContext)).setRememberUser(LayoutModes.isTwoPaneMode(appContext));
        (controller = ServerApi.getInstance(appContext)).setInitListener(this);
        controller.setConnectionListener(this);
        controller.setErrorListener(this);
        errorFactory = controller.getErrorFactory();
        featuredService = InfoService.getInstance(appContext);
    }

    /**
     * Loads the pending JSON entries, stores them under their type, then removes the key. If
     * parsing or storing throws, the key stays, so the entries are tried again next time.
     */
    private void fetchUserDataByKeys(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type) {
        String key = getPendingKey(type);
        SharedPreferences prefs = appContext.getSharedPreferences(KioskKitPreferencesKey, Context.MODE_PRIVATE);
        Set<String> values = prefs.getStringSet(key, new TreeSet<>());
        // Nothing pending for this type: no parsing, no database write, no server call.
        if (values.isEmpty()) {
            return;
        }
        try {
            Collection<com.ralvavan.dp.connection.model.RemoteUserData2> data = new ArrayList<>(values.size());
            for (String value : values) {
                data.add(com.ralvavan.dp.connection.model.RemoteUserData2.fromJson(value));
            }
            storeUserData(type, data);
            // The key is removed only after storeUserData returned, so a failure keeps the entries
            // for the next replay.
            prefs.edit().remove(key).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reading history is reloaded in full, replacing its stored rows. Favorite titles are fetched
     * with offset and limit -1 and, on success, replace the stored favorites. Then each type's
     * entries still pending locally are replayed, each on its own thread.
     */
    private void refreshAllUserData() {
        loadUserDataInitial(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY, true);
        fetchUserDataSince(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.FAVORITE_TITLE, -1, -1, new UserDataListener() {
            @Override
            public void onUserDataLoaded(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, int offset, int limit, int status,
                                         ConnectionError error, Collection<RemoteUserData> data) {
                // A null error fails this test, so the stored favorites stay; listeners are told
                // in both cases.
                if (data != null && error != null && ConnectionError.isSuccess(error)) {
                    KioskKitController.this.dbHelper.getRemoteUserDataDao().deleteLikeBlocking("type",
                            com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.FAVORITE_TITLE);
                    // Store data in database.
                    KioskKitController.this.dbHelper.getRemoteUserDataDao().createOrUpdateAll(data);
                }
                // Notify listeners.
                KioskKitController.this.notifyUserDataListeners(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.FAVORITE_TITLE, error);
            }
        });
        // For every user data type, restore the data still pending locally.
        for (com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type : com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.values()) {
            restoreInBackground(type);
        }
    }

    /**
     * Turns the asynchronous SkuRepository request into a blocking call: the callback adds the
     * results and notifies waitLock, and the caller waits at most syncTimeoutMs. It returns an
     * empty list when there is no repository or nothing to fetch, and whatever has arrived when
     * the wait runs out.
     */
    final List<Sku> fetchSkus(List<String> skus) {
        List skuList = new ArrayList<>();
        if (skuRequester != null && skus != null && skus.size() > 0) {
            Object waitLock = new Object();
            AtomicBoolean executed = new AtomicBoolean(false);
            skuRequester.requestSkus(skus, 2, new ResultCallback<List<Sku>>() {
                @Override
                public void onResult(List<Sku> result, int status, ConnectionError error) {
                    // A null result adds nothing, but the caller is still released.
                    if (result != null) {
                        skuList.addAll(result);
                    }
                    // executed is set under the lock, so a notify sent before the caller starts
                    // waiting is not lost: the caller sees the flag and does not wait.
                    synchronized (waitLock) {
                        executed.set(true);
                        waitLock.notify();
                    }
                }
            });
            synchronized (waitLock) {
                try {
                    // If the callback already ran, the wait is skipped entirely.
                    if (!executed.get()) {
                        waitLock.wait(syncTimeoutMs);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return skuList;
    }

    /**
     * Deferred through runWhenReady, since controller is null until initialization has run.
     */
    public void submitAccount(String userName, com.ralvavan.dp.connection.model.ConnectionAccount.ConnectionType2 type, String password) {
        runWhenReady(() -> this.submitSession(userName, type, password));
    }

    /**
     * to load a source given a specified issue
     *
     * @param issue
     * @param folderName
     * @param listener
     */
    public void loadIssueSource(Issue issue, String folderName, IssueSourceListener listener) {
        runWhenReady(new SourceLoadRunnable(this, issue, folderName, listener));
    }

    /**
     * This method is called when the user wants to buy an issue.
     *
     * @param activity
     * @param issue
     * @param parameters user information, sent with the receipt
     * @param listener   settings callback
     * @return
     */
    public ConnectionError buyIssue(Activity activity, Issue issue, Map<String, Object> parameters, SettingsListener listener) {
        // Four routes: without network, NoConnectionError goes to the listener. A paid issue with
        // a store product id is validated directly when it can be had through a subscription,
        // offered a choice of account or store when account purchase is enabled, and bought in the
        // store otherwise. A free issue, or one without a product id, is validated with empty
        // receipt strings.
        ConnectionError error = ConnectionError.NO_ERROR;
        Sku sku;
        if (!issue.isFree()) {
            sku = issue.getSku();
        } else {
            sku = null;
        }
        // The network check uses the activity passed in and comes before any SKU test.
        if (!Internet.checkInternetConnection(activity)) {
            error = errorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            final ConnectionError finalError = error;
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    listener.onSettingFailed(null, finalError, true);
                }
            };
            SafeHandler.getInstance().createUIHandler().post(callback);
        } else if (sku != null && !TextUtils.isEmpty(sku.getProductId())) {
            // Subscription access needs no store purchase: the server is asked directly with the
            // caller's parameters.
            if (issue.isAcquirableViaSubscription()) {
                runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        KioskKitController.this.controller.validatePurchaseWithParams(issue.getId(), parameters,
                                KioskKitController.this.createPurchaseCallback(null, listener, true));
                    }
                });
            } else if (isAccountPurchaseEnabled()) {
                // Yes validates against the account with null receipt fields, No starts the store
                // purchase, and cancelling posts UserCancelNoError with the flag false; any error
                // of the store route taken from this dialog reaches only the listener.
                DialogUtils.showSimpleQuestionDial(activity, Styles.dialogTheme, 0, appContext.getString(Strings.purchaseChoiceTitle),
                        appContext.getString(Strings.purchaseChoiceMessage), appContext.getString(Strings.purchaseChoiceAccount),
                        appContext.getString(Strings.purchaseChoiceStore), new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogCancelled(Object userData) {
                        ConnectionError cancelError = VolleyErrorFactory.getInstance(KioskKitController.this.appContext)
                                .getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
                        Runnable callback = new Runnable() {
                            @Override
                            public void run() {
                                listener.onSettingFailed(null, cancelError, false);
                            }
                        };
                        SafeHandler.getInstance().createUIHandler().post(callback);
                    }

                    @Override
                    public void dialogResponse(boolean response, Object userData) {
                        if (response) {
                            KioskKitController.this.controller.validatePurchase(issue.getId(), null, null, null, false,
                                    KioskKitController.this.createPurchaseCallback(null, listener, true));
                        } else {
                            KioskKitController.this.startIssuePurchase(activity, issue, listener);
                        }
                    }
                }, null);
            } else {
                error = startIssuePurchase(activity, issue, listener);
            }
        } else {
            // Free issues are validated with empty strings for receipt, signature and subscription
            // id, unlike the account route, which sends null.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    KioskKitController.this.controller.validatePurchase(issue.getId(), "", "", "", false,
                            KioskKitController.this.createPurchaseCallback(null, listener, true));
                }
            });
        }
        return error;
    }

    /**
     * to load a title given its id
     *
     * @param titleId
     * @param listener
     */
    public void loadTitle(String titleId, TitleListener listener) {
        // Asks the server for one collection; on success it is saved in the background through
        // saveTitleInfos, which also refreshes its products and links, and the listener gets the
        // saved title, or null with the error.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                KioskKitController.this.controller.loadCollection(titleId, new app.connection.callbacks.ItemListener() {
                    @Override
                    public void onItemFailed(com.ralvavan.dp.connection.model.PublicationCollection collection, ConnectionError error) {
                        new BaseAsyncTask<Void, Void, Void>() {
                            private Title loadedTitle;

                            @Override
                            protected Void doInBackground(Void[] params) {
                                if (collection == null && KioskKitController.debugEnabled) {
                                    Log.e("KioskKitController", "title == null");
                                }
                                // On failure nothing is saved and loadedTitle stays null.
                                if (!ConnectionError.isSuccess(error)) {
                                    return null;
                                }
                                List collectionList = new ArrayList<>();
                                collectionList.add(collection);
                                // saveTitleInfos returns the titles in input order, so index 0 is
                                // the title of this collection.
                                this.loadedTitle = (Title) KioskKitController.this.saveTitleInfos(collectionList).get(0);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                if (listener != null) {
                                    listener.onTitleResult(this.loadedTitle, error);
                                }
                            }
                        }.submit(new Void[0]);
                    }
                });
            }
        });
    }

    /**
     * run a task when cleanup is finished
     *
     * @param runnable task to run
     */
    public void runAfterCleanup(Runnable runnable) {
        // Deletes expired issues on an AsyncTask and runs the runnable in onPostExecute on the
        // main thread; a cleanup error is printed and the runnable still runs.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    KioskKitController.this.resetExpiredIssues();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                runnable.run();
            }
        }.execute();
        // Posted at once, before the cleanup has finished.
        notifyRefreshed();
    }

    /**
     * returns the list of pending subscriptions
     *
     * @return pending subscriptions list
     */
    public List<PurchaseModel> getPendingSubscriptions() {
        // Reads the pending list from preferences. A missing entry is parsed as {}, an unparsable
        // one is caught and gives the entries read so far, and empty maps are skipped.
        List<PurchaseModel> pendingSubscriptions = new ArrayList<>();
        try {
            // Each call reads and parses the whole preference string again.
            HashMap<String, Object> stationDic = JsonUtils.dictionaryWithJsonString(appContext.getSharedPreferences(SubscriptionsPendingPref,
                    Context.MODE_PRIVATE).getString(SubscriptionsPendingKey, "{}"));
            List pendingsMap = null;
            if (stationDic.containsKey(SubscriptionsPendingMapKey)) {
                pendingsMap = (List) stationDic.get(SubscriptionsPendingMapKey);
            }
            if (pendingsMap != null) {
                // Each entry is a map written by Gson in savePendingSubscription and turned back
                // by parsePendingSubscription.
                for (HashMap parameters : (List<HashMap>) pendingsMap) {
                    PurchaseModel subscription = parsePendingSubscription(parameters);
                    if (subscription != null) {
                        pendingSubscriptions.add(subscription);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pendingSubscriptions;
    }

    public void loadTitlesPage(List<String> categories, boolean tryOnly, int offset, int limit, boolean old, TitlePageListener listener) {
        runWhenReady(new TitlesPageRunnable(this, categories, tryOnly, offset, limit, old, listener));
    }

    /**
     * serializes issues given local storage rules ( issues availability ) page query
     *
     * @param offset       offset ( use <= 0 for no limit )
     * @param limit        max number of results ( use <= 0 for no limit )
     * @param fieldValues  key -value map ( use null for no field values maps )
     * @param availability availability filter
     * @param sortBy       sort by key
     * @param reverse      true for reverse sorting
     * @return list
     */
    public List<Issue> queryIssues(long offset, long limit, HashMap<String, Object> fieldValues,
                                   ProductConstants.IssueAvailability availability, String sortBy, boolean reverse) {
        // When an availability other than All is given, the caller's fieldValues map is changed in
        // place: ReadyForSale adds available=true, and any other value adds available=false.
        HashMap filter = fieldValues == null ? new HashMap<>() : fieldValues;
        if (availability != null && availability != ProductConstants.IssueAvailability.All) {
            if (availability == ProductConstants.IssueAvailability.ReadyForSale) {
                filter.put("available", Boolean.TRUE);
            } else {
                filter.put("available", Boolean.FALSE);
            }
        }
        return dbHelper.getIssueDao().queryOrdered(filter, sortBy, reverse, offset, limit);
    }

    /**
     * Sends one restored store transaction to the server (the restore request of ServerApi), which
     * checks the receipt; the callback hears the result with the product id.
     */
    final void restoreTransaction(String productId, String transactionId, String receipt, String signature, RestoreListener callback) {
        runWhenReady(new SourceDownloadRunnable(this, receipt, signature, productId, transactionId, false, callback));
    }

    /**
     * Only logs: success, a connection or time-out failure (logged as service unavailable), or
     * anything else with its message; a null error falls to the last branch.
     */
    public void logRestoreResult(String restoreReceipt, String signature, ConnectionError error) {
        if (error != null && ConnectionError.isSuccess(error)) {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_OK");
        } else if (error != null && (error.getType()
                == ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError
                || error.getType() == ConnectionError.ConnectionErrorType.TimeOutError)) {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
        } else {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_NOT_OK : " + (error != null ? error.getMessage() : null));
        }
    }

    /**
     * asks the server for a title and then saves it
     *
     * @param titleId
     * @param parameters
     * @param listener   callback
     */
    public void mergeTitles(String titleId, Map<String, Object> parameters, TitleSaveListener listener) {
        // An empty title id is ignored and the listener is never called.
        if (!TextUtils.isEmpty(titleId)) {
            runWhenReady(new TitleMergeRunnable(this, titleId, parameters, listener));
        }
    }

    /**
     * clears the stored user data and its sync preferences, then refreshes user data
     */
    public void clearUserDataPreferences() {
        // For each user data type deletes the stored rows and the last sync time, so a later
        // non-restricted load starts again from time 0; user data is then refreshed in the
        // background.
        SharedPreferences.Editor editor = appContext.getSharedPreferences(KioskKitPreferencesKey, Context.MODE_PRIVATE).edit();
        for (com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType remoteUserDataType : com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.values()) {
            dbHelper.getRemoteUserDataDao().deleteLikeBlocking("type", remoteUserDataType);
            editor.remove(getLastSyncKey(remoteUserDataType)).apply();
        }
        refreshUserDataAsync();
    }

    /**
     * returns a list of issues having a given category
     *
     * @param categoryId category id
     * @param limit      maximum items count ( use <= 0 for no limit )
     * @return
     */
    public List<Issue> getCategoryIssues(String categoryId, int limit) {
        // Joins the category's issue links, ordered by issueOrder, with the Issue table and keeps
        // only available issues. A null id returns null, and so does a query error.
        List<Issue> temp = null;
        if (categoryId == null) {
            return null;
        }
        QueryBuilder<CategoryIssue, String> categoryIssueQueryBuilder = dbHelper.getCategoryIssueDao().queryBuilder();
        QueryBuilder<Issue, String> issueQueryBuilder = dbHelper.getIssueDao().queryBuilder();
        List<Issue> issues;
        try {
            categoryIssueQueryBuilder.where().eq("categoryId", categoryId);
            categoryIssueQueryBuilder.orderBy("issueOrder", true);
            // The limit applies in the query, before the availability filter, so fewer than limit
            // issues can come back.
            if (limit > 0) {
                issueQueryBuilder.limit(Long.valueOf(limit));
            }
            issueQueryBuilder.join(categoryIssueQueryBuilder);
            issues = issueQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            issues = null;
        }
        if (issues != null) {
            temp = new ArrayList<>();
            for (Issue iss : issues) {
                if (isIssueAvailable(iss)) {
                    temp.add(iss);
                }
            }
        }
        return temp;
    }

    /**
     * Loads the server's reading history entry for the issue and merges the new progress into its
     * metadata, or starts fresh when there is none, using the server time read when this method
     * was called. Only a NoConnectionError keeps the result in local preferences; any other
     * outcome goes through storeUserData.
     */
    public void saveReadProgress(ReadProgress progression) {
        long timeStamp = getServerTime();
        loadUserDataKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY, progression.getIssueId(), new UserDataListener() {
            @Override
            public void onUserDataLoaded(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, int offset, int limit, int status,
                                         ConnectionError error, Collection<RemoteUserData> data) {
                String metadata = RemoteUserData.mergeReadingHistoryMetaData(data != null && data.size() > 0
                        ? data.iterator().next().getMetadata() : null, progression, timeStamp);
                Collection<com.ralvavan.dp.connection.model.RemoteUserData2> userData = new ArrayList<>();
                userData.add(new com.ralvavan.dp.connection.model.RemoteUserData2(progression.getIssueId(), metadata,
                        KioskKitController.this.getServerTime()));
                // A null error skips the local path and stores normally.
                if (error != null && error.getType().equals(ConnectionError.ConnectionErrorType.NoConnectionError)) {
                    KioskKitController.this.saveUserDataLocally(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY, userData);
                } else {
                    KioskKitController.this.storeUserData(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY, userData);
                }
            }
        });
    }

    /**
     * to load all the issues given an offset and a limit
     *
     * @param offset
     * @param limit
     * @param params
     * @param listener
     */
    public void loadAllIssues(int offset, int limit, Map<String, Object> params, IssuePageListener listener) {
        runWhenReady(new AllIssuesRunnable(this, offset, limit, params, listener));
    }

    /**
     * On success, in the background: builds and saves the received issues and sources, then saves
     * again the library issues missing from this page and posts them as received issues. After
     * that either a follow-up by date starts or the listener and issue listeners are told. On
     * failure the listener gets null issues and sync failure is posted.
     */
    public void handleIssuesLoaded(List<com.ralvavan.dp.connection.model.Product2> resultProducts, int total, ConnectionError error,
                                   IssuePageListener listener) {
        if (ConnectionError.isSuccess(error)) {
            new BaseAsyncTask<Void, Void, List<Issue>>() {
                @Override
                protected List<Issue> doInBackground(Void... params) {
                    // The library snapshot is taken before the save, so it reflects the state
                    // before this page.
                    List<Issue> originIssues = KioskKitController.this.getLibraryIssues();
                    IssueListBuilder issueListBuilder = new IssueListBuilder(null, resultProducts);
                    issueListBuilder.buildIssues();
                    List<Issue> issues = issueListBuilder.getIssues();
                    List<Source> sources = issueListBuilder.getSources();
                    List skus = KioskKitController.this.fetchSkus(issueListBuilder.getInfoStrings());
                    KioskKitController.this.attachSkusToIssues(skus, issues);
                    KioskKitController.this.saveIssuesAndSources(resultProducts, true, issues, sources);
                    // removeAll uses Issue.equals to drop the library issues just received,
                    // leaving the ones this page did not carry.
                    originIssues.removeAll(issues);
                    // saveIssueList can also drop unavailable issues from originIssues before they
                    // are announced.
                    KioskKitController.this.saveIssueList(originIssues);
                    KioskKitController.this.notifyIssuesReceived(originIssues);
                    return issues;
                }

                @Override
                protected void onPostExecute(List<Issue> issues) {
                    super.onPostExecute(issues);
                    // The listener is told only on the default branch; the date follow-ups do not
                    // call it here.
                    switch (KioskKitController.this.issueRequestType) {
                        case ControllerIssueRequestYear:
                            KioskKitController.this.loadIssuesByDate(KioskKitController.this.lastRequestDate, 1);
                            break;
                        case ControllerIssueRequestMonth:
                            KioskKitController.this.loadIssuesByDate(KioskKitController.this.lastRequestDate, 2);
                            break;
                        default:
                            if (listener != null) {
                                listener.onIssuesPaged(null, issues, total, error);
                            }
                            KioskKitController.this.notifyRefreshed();
                            break;
                    }
                }
            }.submit(new Void[0]);
        } else {
            if (listener != null) {
                listener.onIssuesPaged(null, null, total, error);
            }
            notifySyncFailed(error);
        }
    }

    /**
     * Requests the categories of the title with this controller as callback once ready; an empty
     * id sends nothing.
     */
    public void loadTitleProducts(String titleId) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(titleId)) {
                    KioskKitController.this.controller.loadCategories(titleId, KioskKitController.this);
                }
            }
        });
    }

    /**
     * Drops null and empty ids, queries by id in batches with the given limit and offset, and
     * keeps the available issues, so a page can hold fewer than limit.
     */
    public List<Issue> getIssuesByIds(Set<String> ids, Long offset, Long limit) {
        List values = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                values.add(id);
            }
        }
        HashMap sortBy = new HashMap<>();
        sortBy.put("publicationDate", Boolean.FALSE);
        return (List) CollectionsUtils.filter(dbHelper.getIssueDao().queryInBatches("id", values, sortBy, limit, offset),
                new CollectionsUtils.Predicate<Issue>() {
            @Override
            public boolean apply(Issue object) {
                return KioskKitController.this.isIssueAvailable(object);
            }
        });
    }

    /**
     * Same id cleanup and availability filter as getIssuesByIds, with a sort chosen by the caller
     * and no limit.
     */
    public List<Issue> getIssuesByIdsFiltered(Set<String> ids, HashMap<String, Boolean> sortBy) {
        List values = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                values.add(id);
            }
        }
        return (List) CollectionsUtils.filter(dbHelper.getIssueDao().queryInWithLimit("id", values, sortBy, null),
                new CollectionsUtils.Predicate<Issue>() {
            @Override
            public boolean apply(Issue object) {
                return KioskKitController.this.isIssueAvailable(object);
            }
        });
    }

    /**
     * removes all pending subscriptions for a given subscription id
     *
     * @param subscriptionId
     */
    public void removePendingSubscriptions(String subscriptionId) {
        // Rewrites the pending list without the given id: everything is cleared, then every other
        // entry is saved again with one commit each. An empty id on either side never matches, so
        // such entries are kept.
        List<PurchaseModel> pendings = getPendingSubscriptions();
        clearPendingSubscriptions();
        for (PurchaseModel pendingSubscription : pendings) {
            if (!TextUtils.isEmpty(pendingSubscription.getSubscriptionId()) && !TextUtils.isEmpty(subscriptionId)
                    && pendingSubscription.getSubscriptionId().equals(subscriptionId)) {
                continue;
            }
            savePendingSubscription(pendingSubscription.getSubscriptionId(), pendingSubscription.getTitleId(),
                    pendingSubscription.getOriginalJson(), pendingSubscription.getSignature(),
                    pendingSubscription.getApiVersion(), pendingSubscription.isOverwrite());
        }
    }

    /**
     * get saved cross location for a given issue id
     *
     * @param issueId current issue id
     * @return cross location id
     */
    public String getLastCrossLocation(String issueId) {
        // Reads the issue's reading history row from the database only; null when there is none or
        // on any error.
        try {
            RemoteUserData item = dbHelper.getRemoteUserDataDao().queryBuilder().where().idEq(issueId).and()
                    .eq("type", com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY).queryForFirst();
            if (item != null) {
                return RemoteUserData.getLastCrossLocationFromMetadata(item.getMetadata());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks a restore as running, then asks the billing manager for past purchases, which
     * RestoreCallback handles. An unsupported store or no manager clears the flag and reports an
     * ActionFailedError through notifyRestoreFailed.
     */
    public void restoreTransactions(ItemListener listener) {
        restoreInProgress.set(true);
        BillingManager billingManager = billingClient;
        if (billingManager != null) {
            if (billingManager.isSupported()) {
                billingClient.queryPurchases(new RestoreCallback(this, listener));
            } else {
                ConnectionError error = errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                error.setAditionalMessage("Can't restore transactions from this market place.");
                restoreInProgress.set(false);
                notifyRestoreFailed(listener, error);
            }
        } else {
            ConnectionError error = errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            error.setAditionalMessage(appContext.getString(Strings.storeUnavailable));
            restoreInProgress.set(false);
            notifyRestoreFailed(listener, error);
        }
    }

    /**
     * clears all pending subscriptions
     */
    public void clearPendingSubscriptions() {
        // Stores an empty string rather than {}; commit writes synchronously, so a following read
        // sees the cleared value.
        try {
            SharedPreferences.Editor editor = appContext.getSharedPreferences(SubscriptionsPendingPref, Context.MODE_PRIVATE).edit();
            editor.putString(SubscriptionsPendingKey, "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get saved source location for a given issue id
     *
     * @param issueId
     * @param sourceId
     * @return read location
     */
    public ReadProgress.ReadLocation getLastSourceLocation(String issueId, String sourceId) {
        try {
            RemoteUserData item = dbHelper.getRemoteUserDataDao().queryBuilder().where().idEq(issueId).and()
                    .eq("type", com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.READING_HISTORY).queryForFirst();
            if (item != null) {
                return RemoteUserData.getLastSourceLocationFromMetadata(item.getMetadata(), sourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * to load the last issues from a list of titles available in database given a limit and an offset
     *
     * @param collectionIds
     * @param limit
     * @param offset
     * @param dateLimit    return results until a date ( default current date )
     * @param completeSort sort initial issues arrays
     * @param itemLimit    return a max number of elements per collection ( only if completeSort is true )
     * @return the list of issues stored offline given the parameters above
     */
    public List<Issue> getLatestIssues(List<String> collectionIds, int limit, int offset, Date dateLimit, boolean completeSort, int itemLimit) {
        // With collection ids and completeSort, up to itemLimit newest issues per collection are
        // merged, sorted by publication date and then cut by offset and limit in memory. With ids
        // but no completeSort, one IN query applies offset and limit in SQL. Without ids, the
        // newest issues of all titles are limited in SQL and then filtered in memory by date.
        List titleIssues = new ArrayList<>();
        Date date = dateLimit;
        if (date == null) {
            date = new Date();
        }
        if (!collectionIds.isEmpty()) {
            try {
                if (completeSort) {
                    for (String titleId : collectionIds) {
                        QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder();
                        // le keeps issues published exactly at the limit date, while the branch
                        // without ids uses before and drops them.
                        builder.where().eq("titleBundleId", titleId).and().le("publicationDate", date);
                        builder.orderBy("publicationDate", false);
                        builder.limit(Long.valueOf(itemLimit));
                        titleIssues.addAll(builder.query());
                    }
                    Collections.sort(titleIssues,
                            ComparatorUtil.getComparator(new ComparatorCriteria(IssueComparator.PUBLICATION_DATE_SORT, false)));
                    // applying offset to complete result
                    if (offset > 0) {
                        // Example: 12 merged issues, offset 5 and limit 4 give subList(5, 12) with
                        // 7 issues, then subList(0, 4), the merged positions 5 to 8. An offset of
                        // 12 or more clears the list.
                        if (offset < titleIssues.size()) {
                            titleIssues = titleIssues.subList(offset, titleIssues.size());
                        } else {
                            titleIssues.clear();
                        }
                    }
                    // A limit of 0 or less keeps everything after the offset.
                    if (limit > 0 && !titleIssues.isEmpty() && limit < titleIssues.size()) {
                        titleIssues = titleIssues.subList(0, limit);
                    }
                } else {
                    QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder();
                    builder.where().in("titleBundleId", collectionIds).and().le("publicationDate", date);
                    builder.orderBy("publicationDate", false);
                    if (offset > 0) {
                        builder.offset(Long.valueOf(offset));
                    }
                    if (limit > 0) {
                        builder.limit(Long.valueOf(limit));
                    }
                    titleIssues.addAll(builder.query());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A negative limit passes null, so no row limit is set; offset is then applied in
                // SQL.
                QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder().orderBy("publicationDate", false)
                        .limit(limit < 0 ? null : Long.valueOf(limit));
                if (offset > 0) {
                    builder.offset(Long.valueOf(offset));
                }
                titleIssues.addAll(builder.query());
                List temp = new ArrayList<>();
                for (Issue issue : (List<Issue>) titleIssues) {
                    // Every issue here must have a non-null publication date.
                    if (issue.getPublicationDate().before(date)) {
                        temp.add(issue);
                    }
                }
                titleIssues = temp;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return titleIssues;
    }

    /**
     * to process a receipt to the server
     *
     * @param purchasedReceipt
     * @param signature
     * @param subscriptionId
     * @param overwrite
     * @param listener         asynchronous listener
     */
    public void handlePurchaseReceipt(String purchasedReceipt, String signature, String subscriptionId,
                                      boolean overwrite, RestoreListener listener) {
        // Takes purchaseToken from the receipt JSON, or the empty string when it is missing or the
        // receipt is not JSON, and posts a SourceDownloadRunnable to mainHandler at once rather
        // than through runWhenReady.
        String purchaseToken;
        try {
            purchaseToken = new JSONObject(purchasedReceipt).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
            purchaseToken = "";
        }
        // The restore request's flag is the store's sandbox flag, not overwrite: never set here.
        mainHandler.post(new SourceDownloadRunnable(this, purchasedReceipt, signature, purchaseToken, subscriptionId, false, listener));
    }

    /**
     * to register the device asynchronously
     *
     * @param listener
     */
    public void registerDeviceAsync(DeviceRegistrationListener listener) {
        // When ServerApi answers, this controller's onConnectionEstablished runs first, then the
        // caller's listener with the same error.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                KioskKitController.this.controller.registerDevice(new DeviceRegistrationListener() {
                    @Override
                    public void onConnectionEstablished(ConnectionError error) {
                        KioskKitController.this.onConnectionEstablished(error);
                        if (listener != null) {
                            listener.onConnectionEstablished(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * to load the last issues from a list of titles available in database given a limit and an offset,
     * sorted by title name when no title is given
     *
     * @param collectionIds
     * @param limit
     * @param offset
     * @param dateLimit    return results until a date ( default current date )
     * @param completeSort sort initial issues arrays
     * @param itemLimit    return a max number of elements per collection ( only if completeSort is true )
     * @return the list of issues stored offline given the parameters above
     */
    public List<Issue> getLatestIssuesByTitleName(List<String> collectionIds, int limit, int offset, Date dateLimit, boolean completeSort, int itemLimit) {
        // Same steps as getLatestIssues, except that without collection ids the rows are ordered
        // by titleName ascending before limit and offset.
        List titleIssues = new ArrayList<>();
        Date date = dateLimit;
        if (date == null) {
            date = new Date();
        }
        if (!collectionIds.isEmpty()) {
            try {
                if (completeSort) {
                    for (String titleId : collectionIds) {
                        QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder();
                        builder.where().eq("titleBundleId", titleId).and().le("publicationDate", date);
                        builder.orderBy("publicationDate", false);
                        builder.limit(Long.valueOf(itemLimit));
                        titleIssues.addAll(builder.query());
                    }
                    Collections.sort(titleIssues,
                            ComparatorUtil.getComparator(new ComparatorCriteria(IssueComparator.PUBLICATION_DATE_SORT, false)));
                    // applying offset to complete result
                    if (offset > 0) {
                        if (offset < titleIssues.size()) {
                            titleIssues = titleIssues.subList(offset, titleIssues.size());
                        } else {
                            titleIssues.clear();
                        }
                    }
                    if (limit > 0 && !titleIssues.isEmpty() && limit < titleIssues.size()) {
                        titleIssues = titleIssues.subList(0, limit);
                    }
                } else {
                    QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder();
                    builder.where().in("titleBundleId", collectionIds).and().le("publicationDate", date);
                    builder.orderBy("publicationDate", false);
                    if (offset > 0) {
                        builder.offset(Long.valueOf(offset));
                    }
                    if (limit > 0) {
                        builder.limit(Long.valueOf(limit));
                    }
                    titleIssues.addAll(builder.query());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder().orderBy("titleName", true)
                        .limit(limit < 0 ? null : Long.valueOf(limit));
                if (offset > 0) {
                    builder.offset(Long.valueOf(offset));
                }
                titleIssues.addAll(builder.query());
                List temp = new ArrayList<>();
                for (Issue issue : (List<Issue>) titleIssues) {
                    if (issue.getPublicationDate().before(date)) {
                        temp.add(issue);
                    }
                }
                titleIssues = temp;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return titleIssues;
    }

    /**
     * to load the last issues from a list of titles available in database given a limit and an offset
     *
     * @param collectionIds
     * @param limit
     * @param offset
     * @param dateLimit    return results until a date ( default current date )
     * @param completeSort sort initial issues arrays
     * @param itemLimit    return a max number of elements per collection ( only if completeSort is true )
     * @return the list of issues stored offline given the parameters above
     */
    public List<Issue> getLatestIssuesDated(List<String> collectionIds, int limit, int offset, Date dateLimit, boolean completeSort, int itemLimit) {
        // Same steps and results as getLatestIssues in each of its three branches.
        List titleIssues = new ArrayList<>();
        Date date = dateLimit;
        if (date == null) {
            date = new Date();
        }
        if (!collectionIds.isEmpty()) {
            try {
                if (completeSort) {
                    for (String titleId : collectionIds) {
                        QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder();
                        builder.where().eq("titleBundleId", titleId).and().le("publicationDate", date);
                        builder.orderBy("publicationDate", false);
                        builder.limit(Long.valueOf(itemLimit));
                        titleIssues.addAll(builder.query());
                    }
                    Collections.sort(titleIssues,
                            ComparatorUtil.getComparator(new ComparatorCriteria(IssueComparator.PUBLICATION_DATE_SORT, false)));
                    // applying offset to complete result
                    if (offset > 0) {
                        if (offset < titleIssues.size()) {
                            titleIssues = titleIssues.subList(offset, titleIssues.size());
                        } else {
                            titleIssues.clear();
                        }
                    }
                    if (limit > 0 && !titleIssues.isEmpty() && limit < titleIssues.size()) {
                        titleIssues = titleIssues.subList(0, limit);
                    }
                } else {
                    QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder();
                    builder.where().in("titleBundleId", collectionIds).and().le("publicationDate", date);
                    builder.orderBy("publicationDate", false);
                    if (offset > 0) {
                        builder.offset(Long.valueOf(offset));
                    }
                    if (limit > 0) {
                        builder.limit(Long.valueOf(limit));
                    }
                    titleIssues.addAll(builder.query());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                QueryBuilder<Issue, String> builder = dbHelper.getIssueDao().queryBuilder().orderBy("publicationDate", false)
                        .limit(limit < 0 ? null : Long.valueOf(limit));
                if (offset > 0) {
                    builder.offset(Long.valueOf(offset));
                }
                titleIssues.addAll(builder.query());
                List temp = new ArrayList<>();
                for (Issue issue : (List<Issue>) titleIssues) {
                    if (issue.getPublicationDate().before(date)) {
                        temp.add(issue);
                    }
                }
                titleIssues = temp;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return titleIssues;
    }

    /**
     * Checks every locally stored issue: it matches when its lowercased name or description
     * contains any query word, or else when its metadata matches. Name and description must be
     * non-null. A query with no words matches nothing.
     */
    public List<Issue> searchIssues(String query) {
        List<Issue> result = new ArrayList<>();
        List<Issue> issues = getLatestIssueList();
        List<String> keywords = tokenizeKeywords(query);
        if (issues != null) {
            for (Issue issue : issues) {
                boolean found = false;
                for (String k : keywords) {
                    String issueName = issue.getName().toLowerCase(Locale.getDefault());
                    String issueDescription = issue.getDescription().toLowerCase(Locale.getDefault());
                    if (issueName.contains(k) || issueDescription.contains(k)) {
                        found = true;
                        break;
                    }
                }
                // Metadata is consulted only when no word matched the name or description.
                if (!found) {
                    found = matchesMetaData(issue.getMetaDatas(), keywords);
                }
                if (found) {
                    result.add(issue);
                }
            }
        }
        return result;
    }

    /**
     * save categories
     *
     * @param categories
     */
    protected final void saveCategories(List<Category> categories) {
        // Writes under the dbHelper monitor; a null or empty list does nothing.
        if (categories != null && !categories.isEmpty()) {
            synchronized (dbHelper) {
                dbHelper.getCategoryDao().createOrUpdateAll(categories);
            }
        }
    }

    /**
     * Same matching as searchIssues, over all stored titles.
     */
    public List<Title> searchTitles(String query) {
        List<Title> result = new ArrayList<>();
        List<Title> titles = getAllTitles();
        List<String> keywords = tokenizeKeywords(query);
        if (titles != null) {
            for (Title t : titles) {
                boolean found = false;
                for (String k : keywords) {
                    String title = t.getName().toLowerCase(Locale.getDefault());
                    String description = t.getDescription().toLowerCase(Locale.getDefault());
                    if (title.contains(k) || description.contains(k)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    found = matchesMetaData(t.getMetaDatas(), keywords);
                }
                if (found) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * save category issue links
     *
     * @param links
     */
    protected final void saveCategoryIssues(List<CategoryIssue> links) {
        if (links != null && !links.isEmpty()) {
            synchronized (dbHelper) {
                dbHelper.getCategoryIssueDao().createOrUpdateAll(links);
            }
        }
    }

    /**
     * to save the category titles links
     *
     * @param links
     */
    protected final void saveCategoryTitles(List<CategoryTitle> links) {
        if (links != null && !links.isEmpty()) {
            synchronized (dbHelper) {
                dbHelper.getCategoryTitleDao().createOrUpdateAll(links);
            }
        }
    }

    protected final void saveCategory(Category category) {
        if (category != null) {
            synchronized (dbHelper) {
                dbHelper.getCategoryDao().createOrUpdate(category);
            }
        }
    }

    /**
     * Same matching over the server products passed in; nothing is read from or written to the
     * database.
     */
    public List<com.ralvavan.dp.connection.model.Product2> searchIssueList(String query, List<com.ralvavan.dp.connection.model.Product2> resultProducts) {
        List<com.ralvavan.dp.connection.model.Product2> result = new ArrayList<>();
        List<String> keywords = tokenizeKeywords(query);
        if (resultProducts != null) {
            for (com.ralvavan.dp.connection.model.Product2 p : resultProducts) {
                boolean found = false;
                for (String k : keywords) {
                    String issueName = p.getName().toLowerCase(Locale.getDefault());
                    String issueDescription = p.getDescription().toLowerCase(Locale.getDefault());
                    if (issueName.contains(k) || issueDescription.contains(k)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    found = matchesMetaData(p.getMetadata(), keywords);
                }
                if (found) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /**
     * to get a product given its id
     *
     * @param productId
     * @return null if not found
     */
    public Product getProductById(String productId) {
        // An empty id returns null without a query; with several matching rows the first is
        // returned.
        if (!TextUtils.isEmpty(productId)) {
            List<Product> products = dbHelper.getProductDao().queryEqual("id", productId);
            if (products.size() > 0) {
                return products.get(0);
            }
        }
        return null;
    }

    public List<Title> searchTitleList(String query, List<Title> resultTitles) {
        List<Title> result = new ArrayList<>();
        List<String> keywords = tokenizeKeywords(query);
        if (resultTitles != null) {
            for (Title t : resultTitles) {
                boolean found = false;
                for (String k : keywords) {
                    String title = t.getName().toLowerCase(Locale.getDefault());
                    String description = t.getDescription().toLowerCase(Locale.getDefault());
                    if (title.contains(k) || description.contains(k)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    found = matchesMetaData(t.getMetaDatas(), keywords);
                }
                if (found) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * saves a single issue in store, or removes it when it isn't available
     *
     * @param issue            issue datas
     * @param preserveReadDate
     */
    public void saveIssue(Issue issue, boolean preserveReadDate) {
        // An unavailable issue is deleted instead of saved. The SKU is written before the issue,
        // both under the dbHelper monitor.
        if (issue == null) {
            return;
        }
        if (!isIssueAvailable(issue)) {
            removeIssue(issue);
        } else {
            // The stored issue's read date, when set, and its read flag are copied onto the
            // incoming issue, so a server update does not clear reading state; a stored issue that
            // is unavailable gives nothing to copy.
            if (preserveReadDate) {
                Issue currentIssue = getIssueIfAvailable(issue.getId());
                if (currentIssue != null) {
                    if (currentIssue.getReadDate() != null) {
                        issue.setReadDate(currentIssue.getReadDate());
                    }
                    issue.setRead(currentIssue.isRead());
                }
            }
            // Both writes happen under one monitor so another saver cannot interleave between
            // them.
            synchronized (dbHelper) {
                if (issue.getSku() != null) {
                    dbHelper.getSkuDao().createOrUpdate(issue.getSku());
                }
                dbHelper.getIssueDao().createOrUpdate(issue);
            }
        }
    }

    /**
     * saves a list of issues in store
     *
     * @param issues     issue datas
     * @param addAllSkus
     */
    public void saveIssuesList(List<Issue> issues, boolean addAllSkus) {
        // Unavailable issues are removed from the given list itself and deleted with their SKU
        // rows; the rest are written in one batch with their SKUs. The list must be mutable.
        if (issues != null && !issues.isEmpty()) {
            List<Sku> skuList = new ArrayList<>();
            Iterator<Issue> iterator = issues.iterator();
            while (iterator.hasNext()) {
                Issue issue = iterator.next();
                if (!isIssueAvailable(issue)) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // the list is walked.
                    iterator.remove();
                    removeIssue(issue);
                    // Every SKU row with that product id is deleted, even one another issue may
                    // share.
                    deleteSku(issue.getSku());
                    continue;
                }
                if (issue.getSku() != null) {
                    skuList.add(issue.getSku());
                }
            }
            KeepOldReadValuesTrigger cleaner = null;
            // With addAllSkus the read-flag trigger goes with the batch write.
            if (addAllSkus) {
                cleaner = new KeepOldReadValuesTrigger();
            }
            synchronized (dbHelper) {
                if (!skuList.isEmpty()) {
                    dbHelper.getSkuDao().createOrUpdateAll(skuList);
                }
                dbHelper.getIssueDao().createOrUpdateBatch(issues, cleaner);
            }
        }
    }

    /**
     * saves a list of products in store
     *
     * @param products     Product objects
     * @param autocomplete
     */
    protected final void saveProductsWithoutSkus(List<Product> products, boolean autocomplete) {
        // Writes the SKU of every product, but stores as products only those whose subscription
        // interval is set and not Unlimited: of [interval X, interval Unlimited, no interval] only
        // the first is written.
        if (products != null && !products.isEmpty()) {
            List<Product> subs = new ArrayList<>();
            List<Sku> skuList = new ArrayList<>();
            for (Product product : products) {
                // contentEquals is case-sensitive, so only the exact string Unlimited is excluded.
                if (product.getSubscriptionInterval() != null
                        && !product.getSubscriptionInterval().contentEquals("Unlimited")) {
                    subs.add(product);
                }
                if (product.getSku() != null) {
                    skuList.add(product.getSku());
                }
            }
            synchronized (dbHelper) {
                if (!skuList.isEmpty()) {
                    dbHelper.getSkuDao().createOrUpdateAll(skuList);
                }
                // With autocomplete the batch carries a KeepProductSubscribedTrigger; otherwise it
                // is a plain create-or-update.
                if (autocomplete) {
                    dbHelper.getProductDao().createOrUpdateBatch(subs, new KeepProductSubscribedTrigger());
                } else {
                    dbHelper.getProductDao().createOrUpdateAll(subs);
                }
            }
        }
    }

    /**
     * Wraps one entry with the given timestamp and stores it like other user data;
     * addFavoriteTitle calls it with null metadata.
     */
    protected void queueUserData(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, String id, long timestamp, String metadata) {
        List<com.ralvavan.dp.connection.model.RemoteUserData2> userData = new ArrayList<>();
        userData.add(new com.ralvavan.dp.connection.model.RemoteUserData2(id, metadata, timestamp));
        storeUserData(type, userData);
    }

    /**
     * saves a single source in store
     *
     * @param source source datas
     */
    protected final void saveSource(Source source) {
        if (source != null) {
            synchronized (dbHelper) {
                dbHelper.getSourceDao().createOrUpdate(source);
            }
        }
    }

    /**
     * Removes a key from the given remote user data type.
     *
     * @param type Remote user data type.
     * @param key  The key to remove.
     */
    public void removeUserDataKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, String key) {
        // The anonymous ArrayList holds just this key.
        removeUserData(type, new ArrayList<String>(1) {
            {
                add(key);
            }
        });
    }

    /**
     * Converts the entries into RemoteUserData rows of the type and writes them. When logged in
     * they are also sent to the server; otherwise they are added to the pending preference set for
     * a later replay.
     */
    protected void storeUserData(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType userDataType,
                                 Collection<com.ralvavan.dp.connection.model.RemoteUserData2> data) {
        // Save data in database.
        Collection<RemoteUserData> remoteUserDatas = new ArrayList<>();
        for (com.ralvavan.dp.connection.model.RemoteUserData2 userData : data) {
            remoteUserDatas.add(new RemoteUserData(userDataType, userData));
        }
        dbHelper.getRemoteUserDataDao().createOrUpdateAll(remoteUserDatas);
        if (isLoggedIn()) {
            controller.updateFavorites(userDataType, data);
        } else {
            saveUserDataLocally(userDataType, data);
        }
    }

    /**
     * saves a list of sources in store
     *
     * @param sources source datas
     */
    protected final void saveSources(List<Source> sources) {
        if (sources != null && !sources.isEmpty()) {
            synchronized (dbHelper) {
                dbHelper.getSourceDao().createOrUpdateAll(sources);
            }
        }
    }

    /**
     * Removes a list of keys from the given remote user data type.
     *
     * @param type Remote user data type.
     * @param keys List of keys to remove.
     */
    public void removeUserData(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, Collection<String> keys) {
        // Deletes the stored rows whose key is in keys, whatever their type, then asks the server
        // to remove them from the given type even if the local delete failed.
        try {
            DataAccessObject.BatchDeleter userDataDeleter = dbHelper.getRemoteUserDataDao().prepareDeleter("key", true);
            for (String key : keys) {
                userDataDeleter.addValue(key);
            }
            userDataDeleter.executeDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server call runs on the caller's thread, whatever the local result.
        controller.removeFromFavorites(type, keys);
    }

    /**
     * saves a pending subscription
     *
     * @param subscriptionId subscription id
     * @param titleId        title id
     * @param receipJson     json string of the receipt
     * @param signature      signature of the receipt
     * @param apiVersion     api version
     * @param overwrite      if account already exists, log anyway
     */
    public void savePendingSubscription(String subscriptionId, String titleId, String receipJson, String signature,
                                        String apiVersion, boolean overwrite) {
        // Keyed by subscription id: saving id S twice keeps one entry, the latest. The whole list
        // is written back as JSON with commit, so it is on disk when this returns.
        try {
            PurchaseModel subscription = new PurchaseModel();
            subscription.setSubscriptionId(subscriptionId);
            subscription.setTitleId(titleId);
            subscription.setOriginalJson(receipJson);
            subscription.setSignature(signature);
            subscription.setApiVersion(apiVersion);
            subscription.setOverwrite(overwrite);
            List currentList = new ArrayList<>();
            currentList.addAll(getPendingSubscriptions());
            // Matching entries are removed before the new one is appended at the end.
            Iterator iter = currentList.iterator();
            while (iter.hasNext()) {
                if (((PurchaseModel) iter.next()).getSubscriptionId().equals(subscription.getSubscriptionId())) {
                    iter.remove();
                }
            }
            currentList.add(subscription);
            SharedPreferences.Editor editor = appContext.getSharedPreferences(SubscriptionsPendingPref, Context.MODE_PRIVATE).edit();
            HashMap pendings = new HashMap<>();
            pendings.put(SubscriptionsPendingMapKey, currentList);
            editor.putString(SubscriptionsPendingKey, new Gson().toJson(pendings));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answer to the unlink request sent by logout: issues are updated through resetAcquiredIssues,
     * subscribed products deleted, location pushed when allowed, user data cleared and refreshed,
     * and session listeners get onRequestFailed with this result, success included.
     */
    @Override
    public void onConnectionResult(ConnectionError error) {
        resetAcquiredIssues();
        deleteSubscribedProducts();
        pushLocationIfNeeded();
        clearUserDataPreferences();
        notifySessionFailed(error);
    }

    /**
     * removes a session listener
     *
     * @param listener
     */
    public void removeSessionListener(SessionListener listener) {
        if (sessionListeners.contains(listener)) {
            sessionListeners.remove(listener);
        }
    }

    /**
     * Startup completion from ServerApi: billing starts, the connection flag is kept and startup
     * is marked done before the cleanup runs.
     */
    @Override
    public void onInitialized(boolean connected) {
        initBilling();
        this.connected = connected;
        // Cleared before the cleanup, so tasks submitted meanwhile run at once when ServerApi is
        // ready instead of joining the queue.
        ready.set(false);
        runAfterCleanup(new Runnable() {
            @Override
            public void run() {
                if (KioskKitController.this.readyListeners != null) {
                    for (BooleanListener listener : KioskKitController.this.readyListeners) {
                        listener.onResult(KioskKitController.this.connected);
                    }
                    KioskKitController.this.readyListeners.clear();
                }
                // Runs on the main thread from the cleanup AsyncTask, in queue order; the list is
                // a copy-on-write list, so this loop sees a fixed snapshot.
                for (Runnable task : KioskKitController.this.pendingTasks) {
                    task.run();
                }
                KioskKitController.this.pendingTasks.clear();
            }
        });
    }

    /**
     * returns a list of category children given parent category id
     *
     * @param parentCategoryId parent category id
     * @param limit            limit items
     */
    public List<Category> getCategoryChildren(String parentCategoryId, int limit) {
        // A null parent gives an empty list; otherwise the children are read with the given limit.
        List children = new ArrayList<>();
        return parentCategoryId != null ? dbHelper.getCategoryDao().queryEqualWithLimit("categoryParentId", parentCategoryId, Long.valueOf(limit)) : children;
    }

    /**
     * saves links between products and titles
     *
     * @param links
     */
    public final void saveTitleProductLinks(List<TitleProduct> links) {
        if (links != null && !links.isEmpty()) {
            synchronized (dbHelper) {
                dbHelper.getTitleProductDao().createOrUpdateAll(links);
            }
        }
    }

    @Override
    public void onSignUpResult(ConnectionError error) {
        // On success: sync started is posted, subscriptions are refreshed when configured, and
        // user data is cleared and refreshed. In every case session listeners get onTokenReceived
        // with the user name and error.
        com.ralvavan.dp.connection.model.ConnectionAccount account = pendingConnection;
        String userName = account != null ? account.getMail() : null;
        if (ConnectionError.isSuccess(error)) {
            notifyConnected();
            if (refreshSubscriptionsOnStart) {
                refreshSubscriptions();
            }
            clearUserDataPreferences();
        }
        // Cleared before notifying, so the account is used for one answer only.
        pendingConnection = null;
        notifySessionRequestFailed(userName, error);
    }

    /**
     * Reads only the id column of each child, which is enough for deleteCategories to recurse by
     * id.
     */
    public List<Category> getSubcategories(String parentCategoryId, int limit) {
        List children = new ArrayList<>();
        return parentCategoryId != null ? dbHelper.getCategoryDao().queryEqualProjected("categoryParentId", parentCategoryId, Long.valueOf(limit), "id") : children;
    }

    @Override
    public void onConnectionEstablished(ConnectionError error) {
        // Any failure other than SessionExistError aborts the sync; success or an existing session
        // posts sync started, pushes location and refreshes user data. error must be non-null.
        if (!ConnectionError.isSuccess(error) && error.getType() != ConnectionError.ConnectionErrorType.SessionExistError) {
            notifySyncAborted(error);
        } else {
            notifyConnected();
            pushLocationIfNeeded();
            refreshUserDataAsync();
        }
        // A bad login with remember-user on also posts a session event on the bus, when one is
        // registered, and registers the device again.
        if (error.getType() == ConnectionError.ConnectionErrorType.BadLoginError && isRememberUser()) {
            EventLog event = new EventLog.Builder(EventLog.LEVEL_INFO)
                    .addTag("session").setMessage("KioskKitController.onConnectionEtablished bad login error").build();
            BusProviderInterface service = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            if (service != null) {
                service.post(event);
            }
            registerDevice();
        }
    }

    /**
     * remove links between given titles and any products
     *
     * @param titles
     * @return false when the deletion failed
     */
    public boolean removeTitleProducts(List<Title> titles) {
        // Deletes every product link of the given titles in one batch; false when the deleter
        // could not be built or the delete threw.
        DataAccessObject<TitleProduct, String> titleProductDao = dbHelper.getTitleProductDao();
        boolean success = true;
        DataAccessObject.BatchDeleter deleter = titleProductDao.prepareDeleter("titleId", true);
        try {
            if (deleter == null) {
                throw new RuntimeException("Couldn't create the deleter, :(");
            }
            for (Title title : titles) {
                deleter.addValue(title.getId());
            }
            deleter.executeDelete();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * to get a title given its id
     *
     * @param titleId
     * @return null if not found
     */
    public Title getTitleById(String titleId) {
        if (!TextUtils.isEmpty(titleId)) {
            List<Title> titles = dbHelper.getTitleDao().queryEqual("id", titleId);
            if (titles.size() > 0) {
                return titles.get(0);
            }
        }
        return null;
    }

    /**
     * start properly the buying process of a subscription
     *
     * @param activity
     * @param subscription
     * @param titleId
     * @param listener     settings callback
     * @return
     */
    public ConnectionError startSubscriptionPurchase(Activity activity, Product subscription, String titleId, SettingsListener listener) {
        // With a store product id and network, hands a subscription purchase to the billing
        // manager, whose outcome reaches SubscriptionPurchaseListener. Without a product id the
        // subscription is validated directly with empty receipt fields. Failures here call the
        // listener on the caller's thread, unlike startIssuePurchase, which posts them.
        ConnectionError error = ConnectionError.NO_ERROR;
        Sku sku = subscription.getSku();
        String subscriptionId = subscription.getId();
        String actualTitleId;
        // A null titleId falls back to the first stored title, so at least one title must be
        // stored then.
        if (titleId == null) {
            actualTitleId = getAllTitles().get(0).getId();
        } else {
            actualTitleId = titleId;
        }
        if (sku != null && !TextUtils.isEmpty(sku.getProductId())) {
            if (Internet.checkInternetConnection(appContext)) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("subscriptionId", subscription.getId());
                paramMap.put("titleId", actualTitleId);
                SubscriptionPurchaseListener purchaseListener = new SubscriptionPurchaseListener(subscriptionId, actualTitleId, listener);
                BillingManager billingManager = billingClient;
                if (billingManager != null) {
                    billingManager.purchase(activity, sku.getProductId(), BillingManager.ProductType.subs, paramMap, purchaseListener);
                } else {
                    error = errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                    error.setAditionalMessage(appContext.getString(Strings.storeUnavailable));
                    // The error is also returned, so a caller sees it both ways.
                    listener.onSettingFailed(null, error, true);
                }
            } else {
                error = errorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
                listener.onSettingFailed(null, error, true);
            }
        } else {
            addSubscription(subscriptionId, actualTitleId, "", "", "", false, listener);
        }
        return error;
    }

    /**
     * to load a specific page of the last issues
     *
     * @param restricted
     * @param offset
     * @param limit
     * @param userProgress
     * @param listener     tells when the method is finished
     */
    public void loadLastIssues(boolean restricted, int offset, int limit, boolean userProgress, IssuesListener listener) {
        runWhenReady(new LastIssuesLoader(this, restricted, offset, limit, userProgress, listener));
    }

    public void refreshUserDataAsync() {
        // Each call starts its own thread; calls made close together are not merged.
        new Thread(() -> refreshAllUserData()).start();
    }

    /**
     * Callback called when a title issues request is complete.
     *
     * @param titleId        Title uuid.
     * @param resultProducts List of issues.
     * @param error          Error if request failed.
     */
    @Override
    public void onIssuesReceived(String titleId, List<com.ralvavan.dp.connection.model.Product2> resultProducts, ConnectionError error) {
        // An empty successful answer is reported as a sync failure. A non-empty one is saved in
        // the background under the stored title, null when unknown, before the follow-up and
        // refresh notification.
        if (ConnectionError.isSuccess(error)) {
            if (resultProducts.size() != 0) {
                new BaseAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Title title = KioskKitController.this.getTitleById(titleId);
                        KioskKitController.this.saveIssuesForTitle(title, resultProducts, true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        switch (KioskKitController.this.issueRequestType) {
                            case ControllerIssueRequestYear:
                                KioskKitController.this.loadIssuesByDate(KioskKitController.this.lastRequestDate, 1);
                                break;
                            case ControllerIssueRequestMonth:
                                KioskKitController.this.loadIssuesByDate(KioskKitController.this.lastRequestDate, 2);
                                break;
                            default:
                                break;
                        }
                        KioskKitController.this.notifyRefreshed();
                    }
                }.submit(new Void[0]);
            } else {
                notifySyncFailed(error);
            }
        } else {
            notifySyncFailed(error);
        }
    }

    /**
     * With restrict true the fetch starts at -1 and, on success, all stored rows of the type are
     * replaced. With restrict false it starts at the last sync time, 0 when none, and rows are
     * merged in. The result is stored on a new thread, and user data listeners are told on success
     * and failure alike.
     */
    protected void loadUserDataInitial(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, boolean restrict) {
        String key = getLastSyncKey(type);
        SharedPreferences prefs = appContext.getSharedPreferences(KioskKitPreferencesKey, Context.MODE_PRIVATE);
        fetchUserDataSinceTime(type, !restrict ? prefs.getLong(key, 0L) : -1L, new UserDataListener() {
            private void storeResult(Collection data, ConnectionError error, boolean restrictType,
                                     com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType dataType, SharedPreferences preferences, String syncKey) {
                if (data != null && error != null && ConnectionError.isSuccess(error)) {
                    if (restrictType) {
                        KioskKitController.this.dbHelper.getRemoteUserDataDao().deleteLikeBlocking("type", dataType);
                    }
                    // Store data in database.
                    KioskKitController.this.dbHelper.getRemoteUserDataDao().createOrUpdateAll(data);
                    // The sync time is updated only after a successful store, so a failed fetch
                    // repeats from the same point next time.
                    preferences.edit().putLong(syncKey, KioskKitController.this.getServerTime()).apply();
                }
                // Notify listeners.
                KioskKitController.this.notifyUserDataListeners(dataType, error);
            }

            @Override
            public void onUserDataLoaded(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType loadedType, int offset, int limit, int status,
                                         ConnectionError error, Collection<RemoteUserData> data) {
                new Thread(() -> storeResult(data, error, restrict, loadedType, prefs, key)).start();
            }
        });
    }

    public List<Title> getTitlesForIds(List<String> titleIds, boolean acquiredOnly, int offset, int limit) {
        // With acquiredOnly, the ids are first narrowed to titles with at least one acquired
        // issue. The titles are then read in batches, sorted by periodicity and paged; null or
        // empty input gives an empty list.
        if (titleIds != null && !titleIds.isEmpty()) {
            if (acquiredOnly) {
                HashMap acquiredCondition = new HashMap<>();
                acquiredCondition.put("acquired", Boolean.TRUE);
                titleIds = dbHelper.getIssueDao().queryDistinctColumnIn("titleBundleId", acquiredCondition, "titleBundleId", titleIds, null, true);
            }
            List<String> ids = titleIds;
            if (ids != null && !ids.isEmpty()) {
                HashMap<String, Boolean> sortBy = new HashMap<>();
                sortBy.put("periodicity", Boolean.FALSE);
                return dbHelper.getTitleDao().queryInBatches("id", ids, sortBy, (long) limit, (long) offset);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Copies the server fields and stores image id lists and metadata as Gson JSON strings.
     */
    protected Category toCategory(com.ralvavan.dp.connection.model.Category2 category) {
        Category item = new Category();
        item.setId(category.getId());
        item.setName(category.getName());
        item.setDescription(category.getDescription());
        item.setItemsCount(category.getItemsCount());
        item.setSubcategoriesCount(category.getChildCount());
        item.setHeaderImagesIdsString(gson.toJson(category.getHeaderImageIds()));
        item.setImagesIdsString(gson.toJson(category.getImageIds()));
        item.setHeaderText(category.getHeaderText());
        item.setMetaDatasString(gson.toJson(category.getMetadata()));
        String itemType = category.getTypeContained();
        // Having children wins: such a category is CATEGORY whatever it contains. Otherwise ISSUE
        // or TITLE follows the contained type, ignoring case, and any other type leaves it unset;
        // getTypeContained must be non-null for a category without children.
        if (category.getChildCount() > 0) {
            item.setTypeOfItems(CategoryTypeOfItems.CATEGORY);
        } else if (itemType.equalsIgnoreCase("issue")) {
            item.setTypeOfItems(CategoryTypeOfItems.ISSUE);
        } else if (itemType.equalsIgnoreCase("title")) {
            item.setTypeOfItems(CategoryTypeOfItems.TITLE);
        }
        return item;
    }

    @Override
    public void onEntriesFailed(String titleId, List<com.ralvavan.dp.connection.model.Offer> items, ConnectionError error) {
        // On success, in the background: the ids of the title's current products leave the
        // account's subscribed ids, the received offer ids are added, the preferences are saved
        // and SKUs fetched. Subscription listeners are told afterwards, also when the title id is
        // unknown. On failure a sync failure is posted.
        if (ConnectionError.isSuccess(error)) {
            new BaseAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Title title = KioskKitController.this.getTitleById(titleId);
                    if (title != null) {
                        List<Product> products = KioskKitController.this.getProductsForTitle(title.getId());
                        List skuList = new ArrayList<>();
                        ArrayList subscriptions = new ArrayList<>();
                        for (Product product : products) {
                            // Removing first means a product the title no longer offers stops
                            // counting as subscribed.
                            KioskKitController.this.controller.getAccountManager().getSubscribedTitles().remove(product.getId());
                        }
                        for (com.ralvavan.dp.connection.model.Offer info : items) {
                            KioskKitController.this.controller.getAccountManager().getSubscribedTitles().add(info.getId());
                            skuList.add(info.getObject());
                        }
                        KioskKitController.this.controller.getAccountManager().savePreferences();
                        List skus = KioskKitController.this.fetchSkus(skuList);
                        KioskKitController.this.attachSkusToProducts(skus, subscriptions);
                        KioskKitController.this.linkSubscriptionProducts(subscriptions);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    KioskKitController.this.notifySubscriptionsChanged();
                }
            }.submit(new Void[0]);
        } else {
            notifySyncFailed(error);
            if (debugEnabled) {
                Log.e("KioskKitController", "AllsubscriptionsDidFinish Error:" + error.getMessage());
            }
        }
    }

    /**
     * returns the titles belonging to a given category
     *
     * @param categoryId
     * @param limit      maximum items number
     * @return
     */
    public List<Title> getTitlesByIdsList(String categoryId, int limit) {
        // Titles linked to the category in titleOrder, limited when limit is above 0; a null id or
        // a query error gives null.
        List titles = null;
        if (categoryId == null) {
            return null;
        }
        QueryBuilder<CategoryTitle, String> categoryTitleQueryBuilder = dbHelper.getCategoryTitleDao().queryBuilder();
        QueryBuilder<Title, String> titleQueryBuilder = dbHelper.getTitleDao().queryBuilder();
        try {
            categoryTitleQueryBuilder.where().eq("categoryId", categoryId);
            categoryTitleQueryBuilder.orderBy("titleOrder", true);
            if (limit > 0) {
                titleQueryBuilder.limit(Long.valueOf(limit));
            }
            titleQueryBuilder.join(categoryTitleQueryBuilder);
            titles = titleQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return titles;
    }

    public void loadProductList(ProductListCallback listener) {
        runWhenReady(new ProductsLoadRunnable(this, listener));
    }

    protected List<Category> toCategories(List<com.ralvavan.dp.connection.model.Category2> categories) {
        List<Category> result = new ArrayList<>();
        if (categories != null && !categories.isEmpty()) {
            for (com.ralvavan.dp.connection.model.Category2 category : categories) {
                result.add(toCategory(category));
            }
        }
        return result;
    }

    /**
     * Null or empty input gives an empty list; the rest are read by id and ordered by name.
     */
    public List<Title> getTitlesByIds(List<String> titleIds) {
        List<Title> titles = new ArrayList<>();
        if (titleIds != null && !titleIds.isEmpty()) {
            titles.addAll(dbHelper.getTitleDao().queryInOrdered("id", titleIds, "name", false, null));
        }
        return titles;
    }

    /**
     * load a category given its id
     *
     * @param categoryId
     * @param listener
     */
    public void loadCategory(String categoryId, CategoryListener listener) {
        runWhenReady(new CategoryLoadRunnable(this, categoryId, listener));
    }

    /**
     * A stored title is returned as is, so server fields of an already known title are not applied
     * here.
     */
    protected Title toTitle(com.ralvavan.dp.connection.model.PublicationCollection source) {
        Title item = getTitleById(source.getId());
        return item == null ? Title.getTitleFromTitleInfo(source) : item;
    }

    /**
     * Loads a specific page of a given user data type from database.
     *
     * @param userDataType    Remote user data type.
     * @param firstItemOffset Offset to start at.
     * @param itemsPageSize   Total # of items to return.
     * @param listener        Listener called on the same thread.
     */
    public void loadUserData(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType userDataType, int firstItemOffset, int itemsPageSize,
                             UserDataListener listener) {
        // Reads one page of the type's stored rows, newest timestamp first, and calls the listener
        // synchronously. A page size or offset of 0 or less applies no limit or offset. An error
        // reports status 1, NO_ERROR and null data.
        try {
            QueryBuilder<RemoteUserData, String> qBuilder = dbHelper.getRemoteUserDataDao().queryBuilder();
            if (itemsPageSize > 0) {
                qBuilder.limit(Long.valueOf(itemsPageSize));
            }
            if (firstItemOffset > 0) {
                qBuilder.offset(Long.valueOf(firstItemOffset));
            }
            qBuilder.where().eq("type", userDataType);
            qBuilder.orderBy("timestamp", false);
            Collection results = qBuilder.query();
            // a full page tells the listener that more data may remain in database
            listener.onUserDataLoaded(userDataType, firstItemOffset, itemsPageSize, results.size() == itemsPageSize ? 131073 : 1,
                    ConnectionError.NO_ERROR, results);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onUserDataLoaded(userDataType, firstItemOffset, itemsPageSize, 1, ConnectionError.NO_ERROR, null);
        }
    }

    /**
     * to load the acquired titles
     *
     * @param offset
     * @param limit
     * @return
     */
    public List<Title> getAcquiredTitlesPage(Long offset, Long limit) {
        // Collects the distinct title ids of acquired issues, then reads the titles with those ids
        // in batches with the given limit and offset.
        HashMap queryCondition = new HashMap<>();
        queryCondition.put("acquired", Boolean.TRUE);
        List<String> ids = dbHelper.getIssueDao().queryDistinctColumn("titleBundleId", queryCondition, null, true);
        return dbHelper.getTitleDao().queryInBatches("id", ids, null, limit, offset);
    }

    /**
     * loads current featured items for a given featured key ( like device type )
     *
     * @param key
     * @param language
     * @param featuredListener
     */
    public void loadFeatured(String key, String language, FeaturedListener featuredListener) {
        // The key defaults to the device type and the language to the device's. On success the old
        // items of the returned key are deleted and the new ones saved in the background before
        // the listener gets them; on failure the listener gets null items.
        String featuredKey = TextUtils.isEmpty(key) ? getDeviceType() : key;
        String featuredLanguage = TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                KioskKitController.this.featuredService.fetchStitchInfos(featuredKey, featuredLanguage, new InfoListCallback() {
                    @Override
                    public void onResponse(String loadedKey, String remoteUrl, List<ItemContent> items, ConnectionError error) {
                        if (ConnectionError.isSuccess(error)) {
                            new BaseAsyncTask<Void, Void, Void>() {
                                private List<FeaturedItem> featuredItems = new ArrayList<>();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    if (items != null) {
                                        for (ItemContent info : items) {
                                            this.featuredItems.add(new FeaturedItem(info));
                                        }
                                    }
                                    // Deletes the items of the key the server returned, which is
                                    // also the key the new items are saved under.
                                    KioskKitController.this.saveFeaturedKey(loadedKey);
                                    KioskKitController.this.saveFeaturedItems(this.featuredItems);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    if (featuredListener != null) {
                                        featuredListener.onFeaturedLoaded(loadedKey, remoteUrl, this.featuredItems, error);
                                    }
                                }
                            }.submit(new Void[0]);
                        } else {
                            if (featuredListener != null) {
                                featuredListener.onFeaturedLoaded(loadedKey, remoteUrl, null, error);
                            }
                        }
                    }
                });
            }
        });
    }

    protected List<Title> toTitles(List<com.ralvavan.dp.connection.model.PublicationCollection> list) {
        List<Title> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (com.ralvavan.dp.connection.model.PublicationCollection info : list) {
                result.add(toTitle(info));
            }
        }
        return result;
    }

    /**
     * load the issues of the given titles
     *
     * @param titleList
     * @param titleFilter
     * @param params
     * @param listener
     */
    public void filterIssues(List<String> titleList, Title titleFilter, Map<String, Object> params, LegacyIssueListener listener) {
        runWhenReady(new IssueFilterRunnable(this, titleList, params, titleFilter, listener));
    }

    /**
     * builds a pending subscription from its stored map
     *
     * @param map
     * @return null for an empty map
     */
    public PurchaseModel parsePendingSubscription(HashMap<String, Object> map) {
        // Reads fixed underscore-prefixed keys; a value of another type throws ClassCastException.
        // A null or empty map gives null, which getPendingSubscriptions skips.
        PurchaseModel item;
        if (map != null && !map.isEmpty()) {
            item = new PurchaseModel();
            item.setApiVersion((String) map.get("_apiVersion"));
            item.setIssueId((String) map.get("_issueId"));
            item.setDeveloperPayload((String) map.get("_payload"));
            item.setOriginalJson((String) map.get("_receipJson"));
            item.setRequestId((String) map.get("_requestId"));
            item.setSignature((String) map.get("_signature"));
            item.setSubscriptionId((String) map.get("_subscriptionId"));
            item.setTitleId((String) map.get("_titleId"));
        } else {
            item = null;
        }
        return item;
    }

    public void refreshUserDataNow() {
        // Sends the stored account's id, token and connection type again once ready, with this
        // controller as the callback.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                com.ralvavan.dp.connection.model.ConnectionAccount.ConnectionType2 connectionType = KioskKitController.this.getUserData()
                        .getAccount().getConnectionType();
                KioskKitController.this.controller.submitReview(KioskKitController.this.getUserId(), KioskKitController.this.getUserToken(),
                        connectionType, KioskKitController.this);
            }
        });
    }

    /**
     * load all issues for a title in a range date filter
     *
     * @param titleId
     * @param filter
     * @param params
     * @param listener
     * @param userProgress
     * @param newestIssueOffset
     * @param oldestIssueOffset
     */
    public void loadIssueRange(String titleId, Date filter, Map<String, Object> params, IssuePageListener listener, boolean userProgress,
                               int newestIssueOffset, int oldestIssueOffset) {
        // newestIssueOffset becomes the runnable's offset and oldestIssueOffset its limit.
        runWhenReady(new TitleIssueFetchRunnable(titleId, filter, params, userProgress, listener, newestIssueOffset, oldestIssueOffset));
    }

    /**
     * get the category by its id
     *
     * @param categoryId
     * @return
     */
    public Category getCategoryById(String categoryId) {
        if (!TextUtils.isEmpty(categoryId)) {
            List<Category> categories = dbHelper.getCategoryDao().queryEqual("id", categoryId);
            if (categories.size() > 0) {
                return categories.get(0);
            }
        }
        return null;
    }

    /**
     * to know if pushing the location is allowed
     *
     * @return
     */
    public boolean isPushLocationAllowed() {
        // False until the preference has been written.
        return appContext.getSharedPreferences(KioskKitPreferencesKey, Context.MODE_PRIVATE).getBoolean(PushAllowLocationKey, false);
    }

    /**
     * Adds a listener called once the controller is ready, or right away if it already is.
     *
     * @param listener
     */
    public void addReadyListener(BooleanListener listener) {
        // Listeners added after startup are called on the caller's thread; earlier ones are called
        // on the main thread from the cleanup callback.
        if (listener == null) {
            return;
        }
        if (!ready.get()) {
            listener.onResult(connected);
        } else {
            readyListeners.add(listener);
        }
    }

    /**
     * @param folderName
     * @param parameters
     * @param listener
     */
    public void fetchTitleIssues(String folderName, Map<String, Object> parameters, SessionStartListener listener) {
        // The folder name is used as the title id by the session constructor of
        // TitleIssueFetchRunnable; an empty one sends nothing.
        if (!TextUtils.isEmpty(folderName)) {
            runWhenReady(new TitleIssueFetchRunnable(this, folderName, parameters, listener));
        }
    }

    /**
     * Triggers a search query with given input.
     *
     * @param name
     * @param filters
     * @param offset
     * @param limit
     * @param allIssues
     * @param productType
     * @param listener
     */
    public void searchCatalog(String name, Map<String, Object> filters, int offset, int limit, boolean allIssues,
                              ProductConstants.ProductScope productType, CatalogListener listener) {
        // The Filter carries the current issueFilter mode, and allIssues becomes its exact flag.
        runQuery(new Filter.Builder(name, productType).setOffset(offset)
                .setLimit(limit).setExtras(filters).setMode(issueFilter).setExact(allIssues).build(), listener);
    }

    /**
     * runs a query
     *
     * @param filter
     * @param listener
     */
    public void runQuery(Filter filter, CatalogListener listener) {
        // Only the name and offset are copied into the runnable; the whole filter is passed too.
        String name = filter.getName();
        int offset = filter.getOffset();
        filter.getLimit();
        runWhenReady(new ProductSyncRunnable(filter, name, listener, offset));
    }

    /**
     * returns a list of featured items for a given featured key
     *
     * @param featuredKey
     * @return
     */
    public List<FeaturedItem> getFeaturedItems(String featuredKey) {
        // Reads the key's items in index order; -1 for offset and limit means no paging, and the
        // read is synchronized on dbHelper like the featured writes.
        String key = TextUtils.isEmpty(featuredKey) ? getDeviceType() : featuredKey;
        HashMap paramMap = new HashMap<>();
        paramMap.put("key", key);
        synchronized (dbHelper) {
            return dbHelper.getFeaturedItemDao().queryOrdered(paramMap, "index", true, -1L, -1L);
        }
    }

    public void loadIssuesPaged(List<String> collectionIds, int offset, int limit, Date titleFilter, boolean completeSort, int itemLimit,
                                TitleIssueListener listener, boolean onlyFullMatch) {
        // IssueIdsCallback receives the answer; a null collectionIds sends no request, so the
        // listener is never called.
        IssueIdsLoadCallback callback = new IssueIdsCallback(this, onlyFullMatch, listener);
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (collectionIds != null) {
                    KioskKitController.this.controller.loadIssueList(collectionIds, offset, limit, titleFilter, completeSort, itemLimit, callback);
                }
            }
        });
    }

    public List<FeaturedItem> getFeaturedItemsByIds(Set<String> idsList) {
        List values = new ArrayList<>();
        for (String id : idsList) {
            if (id != null && id.length() > 0) {
                values.add(id);
            }
        }
        return dbHelper.getFeaturedItemDao().queryInOrdered("id", values, "index", false, null);
    }

    /**
     * Sends the same request as loadIssuesPaged.
     */
    public void loadIssuesPagedWithUser(List<String> collectionIds, int offset, int limit, Date titleFilter, boolean completeSort, int itemLimit,
                                        TitleIssueListener listener, boolean onlyFullMatch) {
        IssueIdsLoadCallback callback = new IssueIdsCallback(this, onlyFullMatch, listener);
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (collectionIds != null) {
                    KioskKitController.this.controller.loadIssueList(collectionIds, offset, limit, titleFilter, completeSort, itemLimit, callback);
                }
            }
        });
    }

    /**
     * @param issue
     * @param theme
     * @param orientation
     * @param listener
     */
    public void loadIssueSourceAt(Issue issue, String theme, String orientation, IssueSourceListener listener) {
        runWhenReady(new IssueSourceRunnable(this, issue, theme, orientation, listener));
    }

    /**
     * Delivers the issues in library and acquired
     *
     * @return list
     */
    public List<Issue> getLibraryIssues() {
        // Stored issues that are both in the library and acquired, every page, in publication date
        // order; availability is not filtered here.
        HashMap<String, Object> params = new HashMap<>();
        Boolean trueValue = Boolean.TRUE;
        params.put("inLibrary", trueValue);
        params.put("acquired", trueValue);
        return queryIssues(-1L, -1L, params, ProductConstants.IssueAvailability.All, "publicationDate", false);
    }

    /**
     * Loads user data given a remote user data type and key.
     *
     * @param type     Remote user data type.
     * @param key      Key to load.
     * @param listener
     */
    public void loadUserDataKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, String key, UserDataListener listener) {
        loadUserDataKeys(type, new ArrayList<String>() {
            {
                add(key);
            }
        }, listener);
    }

    /**
     * adds a session listener
     *
     * @param listener
     */
    public void addSessionListener(SessionListener listener) {
        // A listener already present is not added again.
        if (!sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    /**
     * @param issueId
     * @return the issue when it is stored and available
     */
    public Issue getIssueIfAvailable(String issueId) {
        // A stored issue that is not available also gives null.
        if (issueId != null && issueId.length() > 0) {
            List<Issue> issues = dbHelper.getIssueDao().queryEqual("id", issueId);
            if (issues.size() > 0 && isIssueAvailable(issues.get(0))) {
                return issues.get(0);
            }
        }
        return null;
    }

    /**
     * @param pendingPurchase
     * @param listener
     * @return
     */
    protected boolean handlePendingPurchase(PurchaseModel pendingPurchase, SettingsListener listener) {
        // Chooses by what the purchase carries: no receipt and no signature is the case logged as
        // a test, validated for the issue and not consumed. A subscription id with a title id goes
        // to addSubscription, an issue id with a title id to addIssuePurchase, and anything else
        // is sent as a receipt restore.
        String payload = pendingPurchase.getDeveloperPayload();
        String receipt = pendingPurchase.getOriginalJson();
        boolean consumePurchase = true;
        if (receipt == null && pendingPurchase.getSignature() == null) {
            if (debugEnabled) {
                Log.i("KioskKitController", "inapp google test");
            }
            if (pendingPurchase.getIssueId() != null) {
                addIssuePurchase(pendingPurchase.getIssueId(), null, null, pendingPurchase.getApiVersion(), pendingPurchase.isOverwrite(),
                        createPurchaseCallback(payload, listener, true));
            }
            // This is the only case that returns false; every other route asks for the purchase to
            // be consumed.
            consumePurchase = false;
        } else if (pendingPurchase.getSubscriptionId() != null && pendingPurchase.getTitleId() != null) {
            if (debugEnabled) {
                Log.i("KioskKitController", "inapp addsubscripion");
            }
            addSubscription(pendingPurchase.getSubscriptionId(), pendingPurchase.getTitleId(), pendingPurchase.getOriginalJson(),
                    pendingPurchase.getSignature(), pendingPurchase.getApiVersion(), pendingPurchase.isOverwrite(), listener);
        } else if (pendingPurchase.getIssueId() != null && pendingPurchase.getTitleId() != null) {
            if (debugEnabled) {
                Log.i("KioskKitController", "inapp addissue");
            }
            addIssuePurchase(pendingPurchase.getIssueId(), pendingPurchase.getOriginalJson(), pendingPurchase.getSignature(),
                    pendingPurchase.getApiVersion(), pendingPurchase.isOverwrite(), createPurchaseCallback(payload, listener, true));
        } else {
            if (debugEnabled) {
                Log.i("KioskKitController", "inapp restore receipt : " + (pendingPurchase.getOriginalJson() != null ? "[hidden]" : null)
                        + "\nsignature : " + (pendingPurchase.getSignature() != null ? "[hidden]" : null));
            }
            restoreReceipt(pendingPurchase.getOriginalJson(), pendingPurchase.getSignature(), pendingPurchase.getApiVersion(),
                    pendingPurchase.isOverwrite());
        }
        return consumePurchase;
    }

    /**
     * To get the available issues of a title
     *
     * @param titleId
     * @return list
     */
    public List<Issue> getIssuesForTitle(String titleId) {
        // Reads the issues through the title's foreign collection rather than an issue query, then
        // keeps the available ones.
        List issues = new ArrayList<>();
        if (!TextUtils.isEmpty(titleId)) {
            List<Title> titles = dbHelper.getTitleDao().queryEqual("id", titleId);
            if (titles.size() > 0 && titles.get(0).getIssues().size() > 0) {
                issues.addAll(titles.get(0).getIssues());
            }
        }
        return (List) CollectionsUtils.filter(issues, new CollectionsUtils.Predicate<Issue>() {
            @Override
            public boolean apply(Issue object) {
                return KioskKitController.this.isIssueAvailable(object);
            }
        });
    }

    /**
     * add a subscription to store
     *
     * @param subscriptionId
     * @param titleId
     * @param receipJson
     * @param signature
     * @param apiVersion
     * @param overwrite
     * @param listener
     */
    public void addSubscription(String subscriptionId, String titleId, String receipJson, String signature, String apiVersion,
                                boolean overwrite, SettingsListener listener) {
        // Logs only whether receipt and signature are present, then validates the subscription on
        // the ready path.
        if (debugEnabled) {
            Log.d("KioskKitController", "addSubscription =>");
            Log.d("KioskKitController", "productID = " + subscriptionId);
            Log.d("KioskKitController", "titleId = " + titleId);
            Log.d("KioskKitController", "receipJson = " + (receipJson != null ? "[hidden]" : null));
            Log.d("KioskKitController", "signature = " + (signature != null ? "[hidden]" : null));
        }
        // Saved as pending before validation, so it survives a failed or interrupted request:
        // saveTitleInfos replays it and a successful validation removes it in
        // createRequestErrorCallback.
        savePendingSubscription(subscriptionId, titleId, receipJson, signature, apiVersion, overwrite);
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The receipt request's flag is the store's sandbox flag, not overwrite: never set here.
                KioskKitController.this.controller.validateSubscription(subscriptionId, titleId, receipJson, signature, apiVersion, false,
                        KioskKitController.this.createRequestErrorCallback(listener));
            }
        });
    }

    /**
     * To get the available issues of a title
     *
     * @param titleId
     * @param limit
     * @return list, can be empty
     */
    public List<Issue> getTitleIssues(String titleId, int limit) {
        // The limit applies in the query, before the availability filter.
        List issues = new ArrayList<>();
        if (!TextUtils.isEmpty(titleId)) {
            HashMap<String, Boolean> sortBy = new HashMap<>();
            sortBy.put("publicationDate", Boolean.FALSE);
            List values = new ArrayList<>();
            values.add(titleId);
            issues = dbHelper.getIssueDao().queryInWithLimit("titleBundleId", values, sortBy, (long) limit);
        }
        return (List) CollectionsUtils.filter(issues, new CollectionsUtils.Predicate<Issue>() {
            @Override
            public boolean apply(Issue object) {
                return KioskKitController.this.isIssueAvailable(object);
            }
        });
    }

    /**
     * @param userName
     * @param password
     * @param connectionType
     */
    public void submitCredentials(String userName, String password, com.ralvavan.dp.connection.model.ConnectionAccount.ConnectionType2 connectionType) {
        // Only when both name and password are empty is BadParameterError reported; otherwise the
        // account is kept in pendingConnection and the request is sent.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
                    KioskKitController.this.notifySessionRequestFailed(userName, VolleyErrorFactory.getInstance(KioskKitController.this.appContext)
                            .getError(ConnectionError.ConnectionErrorType.BadParameterError));
                } else {
                    KioskKitController.this.pendingConnection = new com.ralvavan.dp.connection.model.ConnectionAccount(userName, password, connectionType);
                    KioskKitController.this.controller.submitReview(userName, password, connectionType, KioskKitController.this);
                }
            }
        });
    }

    /**
     * Calls onTokenReceived on each session listener through mainHandler, for success and failure
     * alike.
     */
    private void notifySessionRequestFailed(String userName, ConnectionError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionListener sessionListener : KioskKitController.this.sessionListeners) {
                    sessionListener.onTokenReceived(KioskKitController.this, userName, error);
                }
            }
        });
    }

    private void notifySessionFailed(ConnectionError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionListener sessionListener : KioskKitController.this.sessionListeners) {
                    sessionListener.onRequestFailed(KioskKitController.this, error);
                }
            }
        });
    }

    /**
     * A null callback is checked on the handler thread, so posting is always safe to call.
     */
    final void notifyRestoreFailed(ItemListener callback, ConnectionError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Posts the list to a single callback rather than to the listener lists.
     */
    final void notifyItemsLoaded(ItemListener callback, List<ItemModel> items, ConnectionError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onListLoaded(items, error);
                }
            }
        });
    }

    private void notifySyncFailed(ConnectionError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IssueSyncListener issueListener : KioskKitController.this.issueListeners) {
                    issueListener.onSyncFailed(KioskKitController.this, error);
                }
            }
        });
    }

    final void notifyRefreshed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IssueSyncListener issueListener : KioskKitController.this.issueListeners) {
                    issueListener.onSyncFinished(KioskKitController.this);
                }
            }
        });
    }

    private PurchaseCallback createPurchaseCallback(String payload, SettingsListener listener, boolean notify) {
        return new PurchaseCallback(this, listener, notify);
    }

    private void notifyConnected() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IssueSyncListener issueListener : KioskKitController.this.issueListeners) {
                    issueListener.onSyncStarted(KioskKitController.this);
                }
            }
        });
    }

    /**
     * On success the account marks the subscription as subscribed, the title's issues are loaded
     * again with a refresh notice, the pending entry is removed, and subscription listeners and
     * the optional listener are told. On failure only the listener hears.
     */
    private RequestErrorListener createRequestErrorCallback(SettingsListener listener) {
        return new RequestErrorListener() {
            @Override
            public void onRequestFailed(String titleId, String subscriptionId, ConnectionError error, String receipt) {
                if (ConnectionError.isSuccess(error)) {
                    KioskKitController.this.controller.getAccountManager().setSubscribed(subscriptionId, true);
                    KioskKitController.this.loadIssuesForTitle(titleId, new LegacyIssueListener() {
                        @Override
                        public void onLegacyIssuesLoaded(Title title, List<Issue> issues, ConnectionError issuesError) {
                            KioskKitController.this.notifyRefreshed();
                        }
                    });
                    KioskKitController.this.removePendingSubscriptions(subscriptionId);
                    KioskKitController.this.notifySubscriptionsChanged();
                    if (listener != null) {
                        listener.onKeyStored(receipt, subscriptionId);
                    }
                } else {
                    if (listener != null) {
                        listener.onSettingFailed(receipt, error, true);
                    }
                }
            }
        };
    }

    private void notifySyncAborted(ConnectionError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IssueSyncListener issueListener : KioskKitController.this.issueListeners) {
                    issueListener.onSyncAborted(KioskKitController.this, error);
                }
            }
        });
    }

    private int countAutoProducts() {
        // Runs deleteByPrefix on the id column with the prefix auto and returns its count.
        return dbHelper.getProductDao().deleteByPrefix("id", "auto");
    }

    private void notifyIssuesReceived(List<Issue> issues) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IssueSyncListener issueListener : KioskKitController.this.issueListeners) {
                    issueListener.onIssuesReceived(issues);
                }
            }
        });
    }

    final void notifySubscriptionsChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SubscriptionsListener listener : KioskKitController.this.refreshListeners) {
                    listener.onSubscriptionsChanged();
                }
            }
        });
    }

    private void notifySyncFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SyncFinishedListener listener : KioskKitController.this.titleSyncListeners) {
                    listener.onSyncFinished(KioskKitController.this);
                }
            }
        });
    }

    final void notifyRestoreProgress(ItemListener callback, ItemModel item, int progress, int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onItemChanged(item, progress, total);
                }
            }
        });
    }

    /**
     * With a type key K this gives LastRemoteUserDataSyncKey_K; getPendingKey builds its key the
     * same way.
     */
    private String getLastSyncKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type) {
        return LastRemoteUserDataSyncKey + "_" + type.getKey();
    }

    private String getPendingKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type) {
        return PendingRemoteUserDataKey + "_" + type.getKey();
    }

    /**
     * delete a sku given its product Id
     *
     * @param sku
     */
    private void deleteSku(Sku sku) {
        // Deletes every SKU row with this product id; a null SKU does nothing.
        if (sku != null) {
            dbHelper.getSkuDao().deleteLikeBlocking("productId", sku.getProductId());
        }
    }

    private void loadIssuesByDate(Date newestDate, int timeScale) {}

    /**
     * returns a list of latest issues
     *
     * @param offset
     * @param limit
     * @return
     */
    public List<Issue> getLatestIssuesPage(int offset, long limit) {
        // Passes no field filter and All availability through queryIssuesFiltered.
        return queryAllIssues(offset, limit, null);
    }

    /**
     * delivers all the current issues
     *
     * @param offset
     * @param limit
     * @param fieldValues
     * @return
     */
    public List<Issue> queryAllIssues(long offset, long limit, HashMap<String, Object> fieldValues) {
        return queryIssuesFiltered(offset, limit, fieldValues, ProductConstants.IssueAvailability.All);
    }

    /**
     * serializes issues given local storage rules ( issues availability ) page query
     *
     * @param offset       offset ( use <= 0 for no limit )
     * @param limit        max number of results ( use <= 0 for no limit )
     * @param fieldValues  key -value map ( use null for no field values maps )
     * @param availability availability filter
     * @return list
     */
    public List<Issue> queryIssuesFiltered(long offset, long limit, HashMap<String, Object> fieldValues, ProductConstants.IssueAvailability availability) {
        return queryIssues(offset, limit, fieldValues, availability, "publicationDate", false);
    }

    /**
     * Delivers all matched issues.
     *
     * @param ids
     * @return list
     */
    public List<Issue> getIssuesByIdSet(Set<String> ids) {
        // -1 for both limit and offset is handed unchanged to queryInBatches.
        Long noLimit = -1L;
        return getIssuesByIds(ids, noLimit, noLimit);
    }

    /**
     * restore a receipt
     *
     * @param receiptJson
     * @param signature
     * @param subscriptionId
     * @param overwriteRestore
     */
    public void restoreReceipt(String receiptJson, String signature, String subscriptionId, boolean overwriteRestore) {
        // Forwards with no listener; handlePurchaseReceipt posts the restore at once.
        handlePurchaseReceipt(receiptJson, signature, subscriptionId, overwriteRestore, null);
    }

    public void registerDevice() {
        registerDeviceAsync(null);
    }

    /**
     * getUserData().getAccount() must be non-null here and in the two getters below.
     */
    public String getUserId() {
        return getUserData().getAccount().getMail();
    }

    public String getUserToken() {
        return getUserData().getAccount().getToken();
    }

    public String getUserLogin() {
        return getUserData().getAccount().getMail();
    }

    /**
     * removes a favorite title given its uuid
     *
     * @param titleId title id
     */
    public void removeFavoriteTitle(String titleId) {
        removeUserDataKey(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.FAVORITE_TITLE, titleId);
    }

    /**
     * saves an issue keeping its current read state
     *
     * @param issue
     */
    public void markIssueBought(Issue issue) {
        saveIssue(issue, true);
    }

    /**
     * to get the list of products of a title given its id
     *
     * @param titleId
     * @return
     */
    public List<Product> getProductsForTitle(String titleId) {
        return getTitleProducts(titleId, false);
    }

    /**
     * to get the products of a title, with or without its subscriptions
     *
     * @param titleId
     * @param subscriptions
     * @return
     */
    public List<Product> getTitleProducts(String titleId, boolean subscriptions) {
        return queryProducts(titleId, subscriptions, false);
    }

    /**
     * saves an Issue list
     *
     * @param issueList
     */
    public void saveIssueList(List<Issue> issueList) {
        // addAllSkus is true, so this path always passes the read-value trigger with the batch.
        saveIssuesList(issueList, true);
    }

    /**
     * gets current api time
     *
     * @return
     */
    public long getServerTime() {
        // The last download time reported by ServerApi; resetExpiredIssues multiplies it by 1000,
        // and user data uses it as a timestamp.
        return controller.getLastDownloadTime();
    }

    public long getServerTimeOffset() {
        return controller.getLastDownloadTime();
    }

    public com.ralvavan.dp.connection.model.SessionData getSessionInfo() {
        return controller.getUserSettings();
    }

    public app.account.UserData getUserInfo() {
        return controller.getUserInfo();
    }

    public void fetchUserDataSince(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, int offset, int limit, UserDataListener listener) {
        // Converts the server entries to RemoteUserData rows of the result type without storing
        // them; an empty answer is passed on as null.
        controller.loadPagesRange(type, offset, limit, new UserDataCallback() {
            @Override
            public void onResult(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType resultType, int resultOffset, int resultLimit, int status,
                                 ConnectionError error, Collection<com.ralvavan.dp.connection.model.RemoteUserData2> data) {
                List<RemoteUserData> userData;
                if (data != null && !data.isEmpty()) {
                    userData = new ArrayList<>(data.size());
                    for (com.ralvavan.dp.connection.model.RemoteUserData2 remoteUserData : data) {
                        userData.add(new RemoteUserData(resultType, remoteUserData));
                    }
                } else {
                    userData = null;
                }
                listener.onUserDataLoaded(resultType, resultOffset, resultLimit, status, error, userData);
            }
        });
    }

    public boolean isTitleAcquired(Title title) {
        return 1 == dbHelper.getTitleProductDao().deleteLikeBlocking("titleId", title);
    }

    public void refreshSubscriptions() {
        refreshSubscriptionsWith(null);
    }

    public void refreshSubscriptionsWith(IssuesListener listener) {
        // Loads the latest issues unrestricted and unpaged (offset and limit -1) with user
        // progress.
        loadLastIssues(false, -1, -1, true, listener);
    }

    @Override
    public void onRequestError(ConnectionError error, String message) {}

    public List<Title> getAllTitles() {
        return dbHelper.getTitleDao().fetchAll();
    }

    public List<Title> getAllTitlesPage(Long offset, Long limit) {
        return dbHelper.getTitleDao().fetchRange(limit, offset);
    }

    public void loadTitleList(boolean tryOnly, int offset, int limit, boolean oldIssues, app.titles3.TitleListener listener) {
        // Converts the collections of a successful answer into new Title objects without saving
        // them; on failure the listener gets an empty list.
        loadLastIssues(tryOnly, offset, limit, oldIssues, new IssuesListener() {
            @Override
            public void onIssuesFailed(List<com.ralvavan.dp.connection.model.PublicationCollection> titles, ConnectionError error) {
                List<Title> resultTitles = new ArrayList<>();
                if (ConnectionError.isSuccess(error) && titles != null) {
                    for (com.ralvavan.dp.connection.model.PublicationCollection title : titles) {
                        resultTitles.add(Title.getTitleFromTitleInfo(title));
                    }
                }
                if (listener != null) {
                    listener.onTitlesLoaded(resultTitles, error);
                }
            }
        });
    }

    public void refreshTitles() {
        loadProductList(null);
    }

    /**
     * serializes latest issues given local storage rules ( issue availability )
     *
     * @return list
     */
    public List<Issue> getLatestIssueList() {
        return getLatestIssuesPage(-1, -1L);
    }

    public void onIssuesLoaded(List<com.ralvavan.dp.connection.model.Product2> products, int total, ConnectionError error) {
        handleIssuesLoaded(products, total, error, null);
    }

    public List<Product> getAllProducts() {
        return dbHelper.getProductDao().fetchAll();
    }

    @Override
    public void onDemoEnabled() {
        // Demo mode reaches issue listeners as a sync failure of type DemoEnable.
        notifySyncFailed(VolleyErrorFactory.getInstance(appContext).getError(ConnectionError.ConnectionErrorType.DemoEnable));
    }

    public UserData getUserData() {
        return controller.getAccountManager();
    }

    public MapConfig getMapConfig() {
        return controller.getAdManager();
    }

    public void loadTitlesWithCallback(List<String> titleList, Title titleFilter, LegacyIssueListener listener) {
        filterIssues(titleList, titleFilter, null, listener);
    }

    public boolean isLoggedIn() {
        return controller.isAuthenticated();
    }

    /**
     * Unlinks the stored account from this device; onConnectionResult takes the answer.
     */
    public void logout() {
        // The stored account is read when the task runs, not when logout is called.
        runWhenReady(() -> {
            com.ralvavan.dp.connection.model.ConnectionAccount account = getUserData().getAccount();
            controller.unlinkDeviceWithUser(account.getMail(), account.getPassword(), account.getConnectionType(), this);
        });
    }

    /**
     * The identity provider the application settings name, or null.
     */
    public com.ralvavan.dp.connection.model.IdentityProviderData getProfile() {
        return controller.getSettings();
    }

    @Deprecated
    public void loadIssuesForTitle(String titleId, LegacyIssueListener listener) {
        loadAllIssuesForTitle(titleId, listener, true);
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public void loadAllIssuesForTitle(String titleId, LegacyIssueListener listener, boolean userProgress) {
        // Date 0 is the lower bound, and offset and limit are 0; the issues come back through
        // loadIssueRange and reach the legacy listener unchanged.
        loadIssueRange(titleId, new Date(0L), null, new IssuePageListener() {
            @Override
            public void onIssuesPaged(Title title, List<Issue> issueList, int total, ConnectionError error) {
                if (listener != null) {
                    listener.onLegacyIssuesLoaded(title, issueList, error);
                }
            }
        }, userProgress, 0, 0);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * to get the current device type
     *
     * @return device type
     */
    public String getDeviceType() {
        // Anything other than PHONE counts as tablet; the string is also the default featured key.
        return DeviceUtils.getDeviceType(appContext) == DeviceUtils.DeviceType.PHONE ? "phone" : "tablet";
    }

    /**
     * to know if the connection to the api is established
     *
     * @return
     */
    public boolean isConnected() {
        return connected;
    }

    public SubscriptionMode getContentManager() {
        return controller.getContentManager();
    }

    public boolean isRememberUser() {
        return connectionManager.isRememberUser();
    }

    public boolean hasPushRegistration() {
        // Also false when the id was stored by another app version.
        return !TextUtils.isEmpty(getPushRegistrationId());
    }

    public boolean isAccountPurchaseEnabled() {
        return controller.isAccountPurchaseEnabled();
    }

    public app.account.ApplicationData getDownloadSettings() {
        return controller.getDownloadSettings();
    }

    /**
     * to know if a restore is in progress
     *
     * @return
     */
    public boolean isRestoreInProgress() {
        return restoreInProgress.get();
    }

    /**
     * store favorite title given an uuid
     *
     * @param titleId title id
     */
    public void addFavoriteTitle(String titleId) {
        // Stamped with the server time and stored like other user data, so it is queued locally
        // when logged out.
        queueUserData(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType.FAVORITE_TITLE, titleId, getServerTime(), null);
    }

    /**
     * refresh location for push notification action
     */
    public void pushLocation(CompletionListener listener) {
        // Gets a network location and sends it once ready; the listener hears onDone or onError,
        // and LocationUnavailable when no location can be had.
        LocationUtils.getCurrentLocationWithNetwork(appContext, new LocationUtils.GetCurrentLocationListener() {
            @Override
            public void onGetCurrentLocation(Location location) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        KioskKitController.this.controller.sendLocation(location, new ConnectionErrorCallback() {
                            @Override
                            public void onError(ConnectionError error) {
                                if (ConnectionError.isSuccess(error)) {
                                    if (listener != null) {
                                        listener.onDone();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onError(error);
                                    }
                                }
                            }
                        });
                    }
                };
                // Only the send is deferred; the location itself is taken at once.
                KioskKitController.this.runWhenReady(r);
            }

            @Override
            public void onGetCurrentLocationFailed() {
                ConnectionError error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext)
                        .getError(ConnectionError.ConnectionErrorType.LocationUnavailable);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Loads the user data of a list of keys.
     *
     * @param type             Remote user data type.
     * @param keys             List of keys to load.
     * @param userDataListener
     */
    public void loadUserDataKeys(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, Collection<String> keys, UserDataListener userDataListener) {
        // Converts the server entries to RemoteUserData rows without storing them; an empty answer
        // is passed on as null.
        controller.loadPagesByIds(type, keys, new UserDataCallback() {
            @Override
            public void onResult(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType resultType, int offset, int limit, int status,
                                 ConnectionError error, Collection<com.ralvavan.dp.connection.model.RemoteUserData2> data) {
                List<RemoteUserData> userData;
                if (data != null && !data.isEmpty()) {
                    userData = new ArrayList<>(data.size());
                    for (com.ralvavan.dp.connection.model.RemoteUserData2 remoteUserData : data) {
                        userData.add(new RemoteUserData(resultType, remoteUserData));
                    }
                } else {
                    userData = null;
                }
                userDataListener.onUserDataLoaded(resultType, offset, limit, status, error, userData);
            }
        });
    }

    /**
     * Fetches user data from server since the given time.
     *
     * @param type             Remote user data type.
     * @param minTimestamp     Minimal time to fetch.
     * @param userDataListener Getting user data listener.
     */
    public void fetchUserDataSinceTime(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType type, long minTimestamp, UserDataListener userDataListener) {
        // Same conversion as loadUserDataKeys, for entries newer than minTimestamp.
        controller.loadArticles(type, minTimestamp, new UserDataCallback() {
            @Override
            public void onResult(com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType resultType, int offset, int limit, int status,
                                 ConnectionError error, Collection<com.ralvavan.dp.connection.model.RemoteUserData2> data) {
                List<RemoteUserData> userData;
                if (data != null && !data.isEmpty()) {
                    userData = new ArrayList<>(data.size());
                    for (com.ralvavan.dp.connection.model.RemoteUserData2 remoteUserData : data) {
                        userData.add(new RemoteUserData(resultType, remoteUserData));
                    }
                } else {
                    userData = null;
                }
                userDataListener.onUserDataLoaded(resultType, offset, limit, status, error, userData);
            }
        });
    }

    /**
     * Billing callback of a subscription purchase: a store failure becomes a ConnectionError for
     * the settings listener, and a completed purchase goes to handlePendingPurchase.
     */
    private class SubscriptionPurchaseListener implements BillingManager.PurchaseListener {
        private String receipt;
        private String titleId;
        private SettingsListener listener;

        public SubscriptionPurchaseListener(String subscriptionId, String titleId, SettingsListener listener) {
            this.titleId = titleId;
            this.listener = listener;
        }

        @Override
        public void onFailure(int errorCode, String message, boolean networkErr) {
            ConnectionError error;
            // Code 2 maps to SubscriptionAlreadyBoughtError, 4 to InAppProductSkuError, 3 to
            // UserCancelNoError and any other code to ActionFailedError; the store message is
            // attached in each case.
            if (errorCode == 2) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext)
                        .getError(ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError);
            } else if (errorCode == 4) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (errorCode == 3) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }
            error.setAditionalMessage(message);
            listener.onSettingFailed(receipt, error, networkErr);
        }

        @Override
        public boolean onPurchase(PurchaseModel pendingSubscription) {
            KioskKitController.this.handlePendingPurchase(pendingSubscription, listener);
            return false;
        }
    }

    /**
     * Same flow as SubscriptionPurchaseListener for an issue purchase.
     */
    private class IssuePurchaseListener implements BillingManager.PurchaseListener {
        private String receipt;
        private String issueId;
        private SettingsListener listener;

        public IssuePurchaseListener(String issueId, SettingsListener listener) {
            this.issueId = issueId;
            this.listener = listener;
        }

        @Override
        public void onFailure(int errorCode, String message, boolean networkErr) {
            ConnectionError error;
            // Code 2 maps to IssueAlreadyBoughtError, 4 to InAppProductSkuError, 3 to
            // UserCancelNoError, 5 to ConsumableAlreadyBoughtError and any other code to
            // ActionFailedError.
            if (errorCode == 2) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError);
            } else if (errorCode == 4) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (errorCode == 3) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else if (errorCode == 5) {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext)
                        .getError(ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError);
            } else {
                error = VolleyErrorFactory.getInstance(KioskKitController.this.appContext).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }
            error.setAditionalMessage(message);
            listener.onSettingFailed(receipt, error, networkErr);
        }

        @Override
        public boolean onPurchase(PurchaseModel pendingSubscription) {
            KioskKitController.this.handlePendingPurchase(pendingSubscription, listener);
            return false;
        }
    }

    /**
     * Request kinds; the Year and Month constants select the follow-up by date after a download.
     */
    protected enum IssueRequestType {
        ControllerIssueRequestAll(1),
        ControllerIssueRequestLast(2),
        ControllerIssueRequestMonth(3),
        ControllerIssueRequestYear(4);

        private int _issueRequest;

        IssueRequestType(int issueRequest) {
            _issueRequest = issueRequest;
        }
    }


    /**
     * Runs a catalog Filter against the server. SyncCallbackAdapter receives the answer, saves
     * issues, titles or categories under the category named categoryName, and reports twice: first
     * the loaded data, then the refreshed data once saved.
     */
    class ProductSyncRunnable implements Runnable {

        private CatalogListener listener;
        private String categoryName;
        private Filter filter;
        /**
         * The page offset: 0 or less marks the first page, whose category links are removed before
         * the new ones are written.
         */
        private int offset = 0;

        public ProductSyncRunnable(Filter filter, String categoryName,
                                   CatalogListener listener, int offset) {
            super();
            this.filter = filter;
            this.categoryName = categoryName;
            this.listener = listener;
            this.offset = offset;
        }

        @Override
        public void run() {
            // A new adapter for each run holds this runnable so that it can reach the listener,
            // category name and offset.
            controller.loadContentList(this.filter, new SyncCallbackAdapter(this));
        }

        /**
         * Each result kind starts its own background task; failures go straight to the listener
         * with null lists.
         */
        class SyncCallbackAdapter implements ConnectionCallback {

            private ProductSyncRunnable runnable;

            SyncCallbackAdapter(ProductSyncRunnable runnable) {
                super();
                this.runnable = runnable;
            }

            @Override
            public void onItemsFailed(int totalIssueCount, ConnectionError error) {
                // Count results are forwarded on the callback's thread, so listener must be
                // non-null here.
                runnable.listener.onItemsFailed(totalIssueCount, error);
            }

            @Override
            public void onCountFailed(int totalIssueCount, ConnectionError error) {
                runnable.listener.onCountFailed(totalIssueCount, error);
            }

            class CategoryIssuePair {
                List<Category> categories;
                List<Issue> issues;

                public CategoryIssuePair(List<Category> categories,
                                         List<Issue> issues) {
                    super();
                    this.categories = categories;
                    this.issues = issues;
                }
            }

            /**
             * Background step for an issue result: translates the categories, saves the issues,
             * hangs the categories under the named category (created if missing), posts the loaded
             * data to the UI, replaces the child categories and on the first page the old links,
             * then writes one CategoryIssue per saved issue in page order.
             */
            class CategoryIssuesLoadTask
                    extends
                    BaseAsyncTask<Void, Void, CategoryIssuePair> {

                private List<Category2> categoryModels = null;
                private List<Product2> issueModels = null;
                private int issueCount = 0;
                private ConnectionError error = null;

                private List<Category> categories = new ArrayList<Category>();
                private List<Issue> issues = new ArrayList<Issue>();

                public CategoryIssuesLoadTask(
                        List<Category2> categoryModels,
                        List<Product2> issueModels, int issueCount,
                        ConnectionError error) {
                    super();
                    this.categoryModels = categoryModels;
                    this.issueModels = issueModels;
                    this.issueCount = issueCount;
                    this.error = error;
                }

                @Override
                protected CategoryIssuePair doInBackground(Void... params) {

                    // Translate and populate objects
                    this.categories = toCategories(categoryModels);
                    // saveIssuesForTitle blocks on fetchSkus and drops unavailable issues from the
                    // list it returns, so only saved issues get links below.
                    this.issues = saveIssuesForTitle(null, this.issueModels, true);
                    // Holds the named category returned by linkCategories, which is the parent of
                    // the new categories.
                    Category lastIssue = linkCategories(getOrCreateCategory(runnable.categoryName), this.categories);

                    // Let the listener show the loaded data on the UI thread
                    if (runnable.listener != null) {
                        CategoryIssueNotifyRunnable notifier = new CategoryIssueNotifyRunnable(
                                this.categories, this.issues, this.issueCount, this.error, runnable.listener);
                        SafeHandler handler = SafeHandler.getInstance();
                        handler.createUIHandler().post(notifier);
                    }

                    // Remove child categories for this parent
                    if (this.categories != null && !this.categories.isEmpty()) {
                        // Children of the named category that are no longer in the result are
                        // deleted with their subtrees and links before the new list is saved.
                        deleteChildCategories(this.categories, runnable.categoryName);

                        saveCategories(categories);
                    }

                    if (this.categories != null && !this.categories.isEmpty()) {
                        saveCategories(categories);
                    }

                    // Links are rebuilt from scratch only on the first page; later pages add to
                    // the existing links.
                    if (runnable.offset <= 0 && lastIssue != null) {
                        removeCategoryLinks(lastIssue);
                    }

                    final List<CategoryIssue> categoryIssues = new ArrayList<CategoryIssue>();
                    if (lastIssue != null) {
                        int i = 0;
                        // Each saved issue is linked to the category in page order.
                        for (Issue item : this.issues) {
                            // i is the issue's position within this page.
                            categoryIssues.add(new CategoryIssue(item, lastIssue, i));
                            i++;
                        }
                    }

                    saveCategoryIssues(categoryIssues);

                    return new CategoryIssuePair(this.categories, this.issues);
                }

                @Override
                protected void onPostExecute(
                        CategoryIssuePair pair) {
                    super.onPostExecute(pair);
                    if ( runnable.listener != null) {
                        runnable.listener
                                .onIssuesRefreshed(runnable.categoryName, pair.issues, pair.categories,
                                        this.issueCount, this.error);
                    }
                }
            }

            /**
             * Delivers copies of the lists to onIssuesLoaded when it runs on the UI handler, so
             * the listener gets its own lists.
             */
            class CategoryIssueNotifyRunnable implements Runnable {
                private List<Category> categories = null;
                private List<Issue> issues = null;
                private int issueCount = 0;
                private ConnectionError error = null;
                private CatalogListener listener = null;
                private final Object lock = new Object();
                private AtomicBoolean uiReady = new AtomicBoolean(false);
                private AtomicBoolean uiDone = new AtomicBoolean(false);

                public CategoryIssueNotifyRunnable(
                        List<Category> categories,
                        List<Issue> issues, int issueCount,
                        ConnectionError error, CatalogListener listener) {
                    super();
                    this.categories = categories;
                    this.issues = issues;
                    this.issueCount = issueCount;
                    this.error = error;
                    this.listener = listener;
                }

                @Override
                public void run() {
                    this.listener.onIssuesLoaded(runnable.categoryName, new ArrayList<Issue>(this.issues),
                            new ArrayList<Category>(this.categories),
                            this.issueCount, this.error);
                    synchronized (this.lock) {
                        this.uiDone.set(true);
                        if (this.uiReady.get()) {
                            this.lock.notify();
                        }
                    }
                }
            }

            /**
             * Background step for a title result: translates categories and titles (stored titles
             * first), posts the loaded data to the UI and waits up to syncTimeoutMs, then replaces
             * the child categories, saves the titles fully through saveTitleInfos, removes the
             * first page's links and writes one CategoryTitle per title in page order.
             */
            class CategoryTitleSyncTask extends BaseAsyncTask<Void, Void, Void> {
                private List<Category2> categoryModels = null;
                private List<PublicationCollection> titleModels = null;
                private int titleCount = 0;
                private ConnectionError error = null;

                private List<Category> categories = new ArrayList<Category>();
                private List<Title> titles = null;

                /**
                 * Handshake with TitleListNotifier: the task sets uiDone and waits unless uiReady
                 * is set; the notifier sets uiReady and notifies when uiDone is set. Both act
                 * under lock, so whichever runs second sees the other's flag, and the wait ends
                 * early or after syncTimeoutMs.
                 */
                private final Object lock = new Object();
                private AtomicBoolean uiReady = new AtomicBoolean(false);
                private AtomicBoolean uiDone = new AtomicBoolean(false);

                public CategoryTitleSyncTask(List<Category2> categoryModels, List<PublicationCollection> titleModels, int titleCount, ConnectionError error) {
                    super();
                    this.categoryModels = categoryModels;
                    this.titleModels = titleModels;
                    this.titleCount = titleCount;
                    this.error = error;
                }

                @Override
                protected Void doInBackground(Void... params) {

                    // Translate and populate objects
                    this.categories = toCategories(categoryModels);
                    final Category lastCategory = getOrCreateCategory(runnable.categoryName);
                    final Category joinCategory = linkCategories(lastCategory, this.categories);
                    // toTitles prefers stored titles; the saveTitleInfos call below replaces this
                    // list with freshly built and saved ones.
                    this.titles = toTitles(this.titleModels);

                    // Let the listener show the loaded data on the UI thread and wait for it
                    if (runnable.listener != null) {
                        TitleListNotifier notifier = new TitleListNotifier();
                        SafeHandler handler = SafeHandler.getInstance();
                        handler.createUIHandler().post(notifier);
                        try {
                            synchronized (lock) {
                                uiDone.set(true);
                                if (!uiReady.get()) {
                                    lock.wait(syncTimeoutMs);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Remove child categories for this parent
                    if (this.categories != null && !this.categories.isEmpty()) {
                        deleteChildCategories(this.categories, runnable.categoryName);
                        saveCategories(categories);
                    }

                    // Save the titles
                    this.titles = saveTitleInfos(this.titleModels);

                    // joinCategory is the named category; only on the first page are its old issue
                    // and title links removed.
                    if (runnable.offset <= 0 && joinCategory != null) {
                        removeCategoryLinks(joinCategory);
                    }

                    // Insert the relationships between the category and title
                    // objects
                    final List<CategoryTitle> categoryTitles = new ArrayList<CategoryTitle>();
                    if (joinCategory != null) {
                        int index = 0;
                        for (Title item : this.titles) {
                            // Titles without an id are missing from saveTitleInfos's result, so
                            // they get no link.
                            categoryTitles.add(new CategoryTitle(item, joinCategory, index));
                            index++;
                        }
                    }

                    saveCategoryTitles(categoryTitles);

                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    if (runnable.listener != null) {
                        runnable.listener.onTitlesRefreshed(runnable.categoryName, this.titles,
                                this.categories, this.titleCount, this.error);
                    }
                }

                private class TitleListNotifier implements Runnable {
                    @Override
                    public void run() {

                        runnable.listener.onTitlesLoaded(runnable.categoryName, new ArrayList<Title>(titles),
                                new ArrayList<Category>(categories),
                                titleCount, error);
                        synchronized (lock) {
                            uiReady.set(true);
                            if (uiDone.get()) {
                                lock.notify();
                            }
                        }
                    }
                }
            }

            /**
             * Same handshake as CategoryTitleSyncTask, for a result of categories only. Child
             * categories are replaced even when the new list is empty, which deletes all stored
             * children of the named category.
             */
            class CategoryOnlySyncTask extends BaseAsyncTask<Void, Void, Void> {

                private List<Category2> categoryModels = null;
                private int categoryCount = 0;
                private ConnectionError error = null;

                private List<Category> categories = new ArrayList<Category>();

                private final Object lock = new Object();
                private AtomicBoolean uiReady = new AtomicBoolean(false);
                private AtomicBoolean uiDone = new AtomicBoolean(false);

                public CategoryOnlySyncTask(
                        List<Category2> categoryModels, int categoryCount, ConnectionError error) {
                    super();
                    this.categoryModels = categoryModels;
                    this.categoryCount = categoryCount;
                    this.error = error;
                }

                @Override
                protected Void doInBackground(Void... arg0) {

                    // Translate and populate objects
                    this.categories = toCategories(categoryModels);
                    final Category lastCategory = getOrCreateCategory(runnable.categoryName);
                    linkCategories(lastCategory, this.categories);

                    // Let the listener show the loaded data on the UI thread and wait for it
                    if (runnable.listener != null) {
                        CategoryListNotifier notifier = new CategoryListNotifier();
                        SafeHandler handler = SafeHandler.getInstance();
                        handler.createUIHandler().post(notifier);
                        try {
                            synchronized (lock) {
                                uiDone.set(true);
                                if (!uiReady.get()) {
                                    lock.wait(syncTimeoutMs);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Remove child categories for this parent
                    deleteChildCategories(this.categories, runnable.categoryName);

                    saveCategories(categories);
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    if (runnable.listener != null) {
                        runnable.listener.onCategoriesRefreshed(runnable.categoryName, this.categories, this.categoryCount, this.error);
                    }
                }

                class CategoryListNotifier implements Runnable {
                    @Override
                    public void run() {
                        runnable.listener.onCategoriesLoaded(runnable.categoryName, new ArrayList<Category>(categories), categoryCount, error);
                        synchronized (lock) {
                            uiReady.set(true);
                            if (uiDone.get()) {
                                lock.notify();
                            }
                        }
                    }
                }
            }

            /**
             * Successful answers go to a background task; failures reach onIssuesLoaded with null
             * lists on the callback's thread.
             */
            @Override
            public void onIssuesLoaded(List<Product2> issueModels,
                          List<Category2> categoryModels, int issueCount,
                          ConnectionError error) {
                if (ConnectionError.isSuccess(error) == true) {
                    CategoryIssuesLoadTask task = new CategoryIssuesLoadTask(categoryModels, issueModels, issueCount, error);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onIssuesLoaded(runnable.categoryName, null, null, issueCount, error);
                    }
                }
            }

            @Override
            public void onTitlesLoaded(List<PublicationCollection> titleModels,
                          List<Category2> categoryModels, int totalTitleCount,
                          ConnectionError error) {
                if (ConnectionError.isSuccess(error) == true) {
                    CategoryTitleSyncTask task = new CategoryTitleSyncTask(categoryModels, titleModels, totalTitleCount, error);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onTitlesLoaded(runnable.categoryName, null, null, totalTitleCount, error);
                    }
                }
            }

            @Override
            public void onCategoriesLoaded(List<Category2> categoryModels,
                          int totalCategoryCount, ConnectionError error) {
                if (ConnectionError.isSuccess(error) == true) {
                    CategoryOnlySyncTask task = new CategoryOnlySyncTask(categoryModels, totalCategoryCount, error);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onCategoriesLoaded(runnable.categoryName, null, totalCategoryCount, error);
                    }
                }
            }
        }

    }

    /**
     * Receives the issues for a set of titles, builds and saves them in the background, then
     * reports titles and issues together.
     */
    class IssueLoadCallbackAdapter implements IssueIdsLoadCallback {
        private TitleIssueListener listener;
        private boolean notifyOnComplete;

        IssueLoadCallbackAdapter(boolean notifyOnComplete,
                                 TitleIssueListener listener) {
            super();
            this.notifyOnComplete = notifyOnComplete;
            this.listener = listener;
        }

        class TitleIssuePair {
            List<Title> titles;

            List<Issue> issues;

            public TitleIssuePair(List<Title> titles, List<Issue> issues) {
                super();
                this.titles = titles;
                this.issues = issues;
            }
        }

        class IssueLoadTask extends BaseAsyncTask<Void, Void, TitleIssuePair> {
            List sources = null;

            List titleIds = null;

            boolean notifyOnComplete = false;

            ConnectionError error = null;

            public IssueLoadTask(List titleIds, List sources,
                                 boolean notifyOnComplete, ConnectionError error) {
                super();
                this.sources = sources;
                this.titleIds = titleIds;
                this.notifyOnComplete = notifyOnComplete;
                this.error = error;
            }

            @Override
            protected TitleIssuePair doInBackground(Void... params) {
                // Titles are loaded first so each built issue can be attached to its Title before
                // saving.
                List<Title> titles = getTitlesByIds(this.titleIds);
                List<String> issueIds = new ArrayList<String>();
                List<Issue> issues = new ArrayList<Issue>();
                List<Source> allSources = new ArrayList<Source>();
                try {

                    IssueListBuilder builder = new IssueListBuilder(null, this.sources);
                    builder.buildIssues();
                    issues.addAll(builder.getIssues());

                    // Attach each issue to its title
                    for (Title title : titles) {
                        // Matching is by titleBundleId; issues whose title is not in the list keep
                        // no Title.
                        for (Issue issue : issues) {
                            if (issue.getTitleBundleId() != null && issue.getTitleBundleId().equals(title.getId()))
                                issue.setTitle(title);
                        }
                    }

                    allSources.addAll(builder.getSources());
                    issueIds.addAll(builder.getInfoStrings());

                    List<Sku> skus = fetchSkus(issueIds);
                    attachSkusToIssues(skus, issues);

                    // Any failure in this block is printed, and the titles with whatever issues
                    // were built are still returned.
                    saveIssuesAndSources(sources, true, issues, allSources);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new TitleIssuePair(titles, issues);
            }

            @Override
            protected void onPostExecute(TitleIssuePair pair) {
                super.onPostExecute(pair);
                // The adapter's flag decides the refresh notice, while the listener receives the
                // task's own copy of the flag.
                if (IssueLoadCallbackAdapter.this.notifyOnComplete) {
                    notifyRefreshed();
                }
                if (listener != null) {
                    listener.onTitlesAndIssues(pair.titles, pair.issues, notifyOnComplete, error);
                }
            }
        }

        @Override
        public void onIssueIdsLoaded(List<String> titleIds, List<Product2> issueModels,
                      boolean notifyOnComplete,
                      ConnectionError error) {
            IssueLoadTask task = new IssueLoadTask(titleIds, issueModels, notifyOnComplete, error);
            task.submit();
        }
    }

    // Loads a page of issues for one title
    class TitleIssueFetchRunnable implements Runnable {

        private IssuePageListener listener;

        private int limit = 0;

        private int offset = 0;

        private String titleId;

        private Date date;

        private Map params;

        private boolean notifyOnComplete;

        /**
         * offset and limit are passed to the server request unchanged; 0 for both is what the
         * session constructor and loadAllIssuesForTitle use.
         */
        public TitleIssueFetchRunnable(String titleId, Date date, Map params, boolean notifyOnComplete,
                                       IssuePageListener listener, int offset, int limit) {
            super();

            this.limit = limit;
            this.offset = offset;
            this.titleId = titleId;
            this.date = date;
            this.params = params;
            this.notifyOnComplete = notifyOnComplete;
            this.listener = listener;
        }

        /**
         * Loads every available issue of the title (no date, no paging), then tells the listener
         * with the controller.
         */
        public TitleIssueFetchRunnable(KioskKitController session, String titleId, Map params, SessionStartListener listener) {
            // A null session listener leaves the page listener null, so the request runs without
            // any callback.
            this(titleId, null, params, true,
                    listener == null ? null : (title, issues, page, error) -> listener.onSessionStarted(session), 0, 0);
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(titleId)) {
                // A null date becomes Date(0), the epoch; an empty title id sends nothing, so the
                // listener is never called.
                controller.loadIssuesByDate(titleId, date == null ? new Date(0) : date, issueFilter,
                        params, new TitleIssueListenerAdapter(this), offset, limit);
            }
        }

        /**
         * Page results are handled in onIssuesPageLoaded; onIssuesReceived does nothing here.
         */
        class TitleIssueListenerAdapter implements IssuesWithCodeCallback {

            private TitleIssueFetchRunnable runnable;

            TitleIssueListenerAdapter(TitleIssueFetchRunnable runnable) {
                this.runnable = runnable;
            }

            /**
             * Saves a successful page for its stored title in the background and keeps the
             * available issues; the listener gets the stored title (null when unknown), the issues
             * and the total count.
             */
            class TitleIssueFilterTask extends BaseAsyncTask<Void, Void, Void> {

                private int issueCount = 0;

                private ConnectionError requestError = null;

                private List<Product2> issueModels = null;

                private List<Issue> issues = null;

                private Title title = null;

                private ConnectionError error = null;

                private String titleId;

                public TitleIssueFilterTask(ConnectionError error, String titleId, List<Product2> productModels, int totalCount) {
                    super();

                    requestError = error;
                    this.titleId = titleId;
                    issueModels = productModels;
                    issueCount = totalCount;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    error = requestError;
                    issues = new ArrayList<Issue>();
                    title = getTitleById(titleId);
                    // An empty page saves nothing and yields an empty list rather than null.
                    if (ConnectionError.isSuccess(requestError) == true && !issueModels.isEmpty()) {
                        // Save the issues of this title
                        issues.addAll(saveIssuesForTitle(title, issueModels, true));
                        // Keep only the available issues
                        issues = (List<Issue>) CollectionsUtils.filter(issues, new CollectionsUtils.Predicate<Issue>() {

                            @Override
                            public boolean apply(Issue issue) {
                                return isIssueAvailable(issue);
                            }
                        });
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    // notifyOnComplete is the runnable's flag: true from the session constructor,
                    // and the userProgress value from loadIssueRange.
                    if (notifyOnComplete) {
                        notifyRefreshed();
                    }
                    if (runnable.listener != null) {
                        runnable.listener.onIssuesPaged(title, issues, issueCount, error);
                    }
                }
            }

            @Override
            public void onIssuesReceived(String titleId, List<Product2> productModels,
                          ConnectionError error) {
            }

            @Override
            public void onIssuesPageLoaded(String titleId, List<Product2> productModels,
                          int totalCount, ConnectionError error) {
                // A failure reports null title and issues with the total count, without touching
                // the database.
                if (ConnectionError.isSuccess(error) == true) {
                    TitleIssueFilterTask task = new TitleIssueFilterTask(error, titleId, productModels, totalCount);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onIssuesPaged(null, null, totalCount, error);
                    }
                }
            }
        }
    }
}
