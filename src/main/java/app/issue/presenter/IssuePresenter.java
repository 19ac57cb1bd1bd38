/*
 * Coordinates issues for the views. It turns Issue results from the IssueService into IssueKiosk
 * objects held in a memory cache, starts, tracks, cancels and deletes their downloads through
 * ZaveDownloadManager, handles purchases, and opens downloaded sources in the reader. start must
 * run first: it sets the application context and reader launcher and registers this object for
 * download task events and cache changes. setIssueService must supply the service before any
 * fetch, purchase or open. Download callbacks find their kiosk in the cache by the IssueId and
 * SourceId tags set in startDownload, update the source's flags and progress, and notify the
 * kiosk's observers; loading and error changes go to the DownloadListeners.
 */
package app.issue.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.kiosk.cache.CacheObserver;
import app.kiosk.cache.IssueCacheManager;
import app.callback2.ResultCallback;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import app.issue.IssueTaskFactory;
import app.error.VolleyErrorFactory;
import app.events.DispatchListenersManager;
import app.kiosk3.IssueKioskUtils;
import kiosk.service.listener.IssueSourceListener;
import kiosk.service.listener.SettingsListener;
import app.issue.IssueManager;
import app.kiosk.download.KioskSource;
import app.prefs.PrefsStore;
import app.query.IssueFilter;
import reader.ReaderClosedListener;
import reader.ReadingHistoryListener;
import app.reading.ReadProgress;
import res.DialogIcons;
import res.StringRes;
import service.IssueService;
import app.support.CacheDirs;
import app.support.QuestionCallback;
import app.support.QuestionDialogHost;
import fileutils.ByteSizeFormat;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.memory.MemoryHelper;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.DownloadRequest;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssuePresenter extends QuestionDialogHost implements IssueManager, CacheObserver {
    /**
     * By default enable cache.
     */
    public static boolean cacheEnabled = true;

    /**
     * Listeners notified of loading state changes and errors
     */
    protected CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Task info provider
     */
    protected IssueTaskFactory taskInfoProvider;
    /**
     * Set once through setIssueService. Only onCacheChanged checks it for null, so every other
     * path that uses it needs it set first.
     */
    protected IssueService issueService;
    /**
     * Set by start; launchReader skips launching while it is null.
     */
    protected ReaderLauncher readerLauncher;
    /**
     * Kiosks by issue id, filled by getOrCreateKiosk and mapIssuesToKiosks. Download callbacks and
     * purchase handlers look kiosks up only here, so a kiosk that was never mapped through the
     * presenter gets no state updates from them.
     */
    protected CacheService<String, IssueKiosk> kioskCache;

    protected boolean isRefreshing = false;
    protected boolean isSyncing = false;

    protected BroadcastReceiver downloadReceiver = null;
    protected BroadcastReceiver progressReceiver = null;

    public IssuePresenter(Context context) {
        super(context);
        kioskCache = new CacheService<>(3000, -1);
    }

    /**
     * Called from start after the application context is stored, since both managers are looked up
     * with that context.
     */
    public void registerListeners() {
        ZaveDownloadManager.getInstance(context).addListener(this);
        IssueCacheManager.getInstance(context).addObserver(this);
    }

    /**
     * A source with no URL, or with OPENBOOK origin, is fetched from the service first, and the
     * download then starts on the kiosk returned by getOrCreateKiosk, so the freshly returned URL
     * is used. Any other source downloads at once, and in that case the listener is never called.
     * An unknown sourceId returns without calling the listener.
     */
    protected void downloadIssue(final IssueKiosk kiosk, final String sourceId, final IssueSourceListener listener) {
        Source source = kiosk.getSourceById(sourceId);
        if (source == null) {
            return;
        }

        if (TextUtils.isEmpty(source.getUrl()) || source.getOrigin().equals(SourceInfo.Origin.OPENBOOK)) {
            notifyLoadingListeners(true);
            fetchIssue(kiosk, sourceId, kiosk.getSourceById(sourceId).getOrigin(), new IssueSourceListener() {
                @Override
                public void onIssueSourceResult(Issue issue, Source source, ConnectionError error) {
                    notifyLoadingListeners(false);

                    // On failure no download starts, but the caller's listener still receives the
                    // issue, source and error.
                    if (ConnectionError.isSuccess(error)) {
                        IssueKiosk newKiosk = getOrCreateKiosk(issue, true);
                        if (newKiosk != null) {
                            startDownload(newKiosk, sourceId);
                        }
                    }
                    if (listener != null) {
                        listener.onIssueSourceResult(issue, source, error);
                    }
                }
            });
        } else {
            startDownload(kiosk, sourceId);
        }
    }

    /**
     * Marks the source as deleting, then removes the issue's download folder off the main thread
     * and, while cacheEnabled, both the content and preview cache folders of the whole issue. Back
     * on the main thread it resets the source to not downloaded and not readable with zero
     * progress, notifies observers and calls callback, which may be null. An unknown sourceId
     * still deletes the folders and still calls back.
     */
    public void deleteDownloadedFiles(final IssueKiosk kiosk, final String sourceId, final CompletionCallback2 callback) {
        if (kiosk.getSourceById(sourceId) != null) {
            kiosk.getSourceById(sourceId).setDeleting(true);
            notifyKioskChanged(kiosk);
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String issuePath = ZaveDownloadManager.getInstance(context).getFinalDestPath(IssueKioskUtils.buildIssueKey(kiosk, sourceId));
                ByteSizeFormat.delete(issuePath);

                if (cacheEnabled) {
                    String cachePath = CacheDirs.getCachePath(context, kiosk.getId());
                    ByteSizeFormat.delete(cachePath);
                    String previewCachePath = CacheDirs.getCachePath(context, kiosk.getId() + "-preview");
                    ByteSizeFormat.delete(previewCachePath);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The source is looked up again and may be null here. The kiosk is notified and
                // the callback run either way.
                if (kiosk.getSourceById(sourceId) != null) {
                    kiosk.getSourceById(sourceId).setDownloaded(false);
                    kiosk.getSourceById(sourceId).setReadable(false);
                    kiosk.getSourceById(sourceId).setGlobalDownloadProgress(0);
                    kiosk.getSourceById(sourceId).setFirstPartDownloadProgress(0);
                    kiosk.getSourceById(sourceId).setDeleting(false);
                }

                notifyKioskChanged(kiosk);

                if (callback != null) {
                    callback.onComplete();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * @return the task info for the download of the given issue, or null without a provider
     */
    protected TaskInfo createTaskInfo(IssueKiosk kiosk, boolean isPreview) {
        if (taskInfoProvider != null) {
            return taskInfoProvider.createTask(kiosk, context);
        }
        return null;
    }

    /**
     * Chooses how to open a source: delete and download again, ask the user, or open what is on
     * disk. An unknown sourceId returns without calling callback.
     */
    protected void openSource(final Activity activity, final IssueKiosk kiosk, final String sourceId, final Map<String, Object> extras, final IssueManager.OpenCallback callback) {
        final KioskSource source = kiosk.getSourceById(sourceId);
        if (source == null) {
            return;
        }

        int localVersion = getLocalVersion(activity, kiosk, source);
        // A local version of -1 never counts as an update. Example: stored 2 and server 3 gives
        // true; stored -1 and server 3 gives false; stored 3 and server 3 gives false.
        boolean hasNewUpdate = localVersion != -1 && source.getVersion() > localVersion;
        //donwload again because of new version
        if (hasNewUpdate && (source.getKind() == SourceInfo.SourceKind.MULTI_PART || KioskKitController.streamable) && !source.isDownloaded()) {
            // The stale parts are deleted without asking and a new download is requested, so the
            // extras and callback are dropped and no reader opens on this path.
            deleteDownloadedFiles(kiosk, sourceId, new CompletionCallback2() {
                @Override
                public void onComplete() {
                    requestDownload(activity, kiosk, sourceId, null);
                }
            });
        }
        //ask to download again because of new version
        else if (hasNewUpdate && Internet.checkInternetConnection(activity)) {
            // Any other updated source, for example one fully downloaded, lets the user choose
            // when a connection exists.
            confirmDownload(activity, kiosk, sourceId, extras, callback);
        } else {
            // Offline or without an update, the files already on disk open.
            prepareReader(activity, kiosk, sourceId, extras, callback);
        }
    }

    /**
     * Builds the reader extras and launches the reader on the cache folder or the download path. A
     * multi-part source with nothing complete and no running task first gets a download requested,
     * or the callback told.
     */
    protected void prepareReader(Activity activity, IssueKiosk kiosk, String sourceId, Map<String, Object> extras, IssueManager.OpenCallback callback) {
        Source source = kiosk.getSourceById(sourceId);
        if (source == null) {
            return;
        }

        Map<String, Object> readerExtras = extras;
        boolean cacheExists = false;
        String cachePath = null;

        if (readerExtras == null) {
            readerExtras = new HashMap<>();
        }

        // Only a CONTENT source marks the issue read with the current date and stores it, with
        // notifications left on.
        if (source.getType() == SourceInfo.SourceType.CONTENT) {
            kiosk.setReadDate(new Date());
            kiosk.setRead(true);
            storeIssue(kiosk, false);
        }


        if (cacheEnabled) {
            // A preview uses its own cache id, the issue id plus "-preview" (id 42 gives
            // "42-preview"), which matches the folders deleteDownloadedFiles removes.
            String cacheId = kiosk.getId() + (kiosk.getSourceById(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
            cachePath = CacheDirs.getCachePath(activity, cacheId);
            cacheExists = ZaveDownloadManager.getInstance(activity).isDownloaded(cacheId, cachePath, source.getDRM());
        }

        final String zaveId = IssueKioskUtils.buildIssueKey(kiosk, sourceId);
        final String issuePath = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
        // The same key names the download task, so the isDownloaded and getTaskFromZaveId checks
        // below refer to this source's download.
        readerExtras.put("ZaveId", zaveId);

        boolean issuePathExists = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId, source.getDRM());
        boolean isDownloading = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null;
        boolean isMultiPart = source.getKind() == SourceInfo.SourceKind.MULTI_PART;
        // A multi-part source not fully on disk and with no running task is not complete: without a
        // callback a download is requested, otherwise the caller is told (it queues the download).
        // The reader then launches below on the parts there, or not at all while not even the first
        // part is on disk.
        if (!cacheExists && isMultiPart && !issuePathExists && !isDownloading) {
            boolean firstPartExists = ZaveDownloadManager.getInstance(activity).isFirstPartDownloaded(zaveId);
            if (callback == null) {
                requestDownload(activity, kiosk, sourceId, null);
            } else {
                callback.onReady();
            }
            if (!firstPartExists) {
                return;
            }
        }

        // Each of these three entries is added only when kioskManager has a value, so the reader
        // must treat these keys as possibly absent.
        if (this.kioskManager.getDownloadSettings() != null) {
            readerExtras.put("READER_EXTRA_EDUCATION_DATA", this.kioskManager.getDownloadSettings());
        }

        if (this.kioskManager.getMapConfig() != null) {
            readerExtras.put("READER_EXTRA_ANNOTATION_DATA", this.kioskManager.getMapConfig());
        }

        if (this.kioskManager.getUserData() != null) {
            readerExtras.put("READER_EXTRA_USER_DATA", this.kioskManager.getUserData());
        }

        readerExtras.put("READER_EXTRA_ISSUE_DATA", kiosk);

        // The starting progress combines the location last stored for this issue and source, the
        // issue's last cross location, and the server time and its offset from kioskManager.
        ReadProgress current = new ReadProgress();

        String issueId = kiosk.getId();
        String sourceIdRef = sourceId;
        ReadProgress.ReadLocation sourceLocation = this.kioskManager.getLastSourceLocation(issueId, sourceId);
        String crossLocation = this.kioskManager.getLastCrossLocation(issueId);

        current.setReadInfo(issueId, sourceIdRef, this.kioskManager.getServerTime(), this.kioskManager.getServerTimeOffset(), sourceLocation, crossLocation);
        readerExtras.put("ExtraOptionReadingHistoryData", current);

        // Add listener to get reader location when reading by the reader
        final ReadingHistoryListener readingHistoryListener = new ReadingHistoryListener() {
            @Override
            public void onReadingHistory(Intent intent) {
                if(intent.hasExtra("ExtraOptionReadingHistoryData")) {
                    ReadProgress readLocation = (ReadProgress) intent.getExtras().getSerializable("ExtraOptionReadingHistoryData");
                    if (readLocation != null) {
                        kioskManager.saveReadProgress(readLocation);
                        issueService.refresh();
                    }
                }
            }
        };
        DispatchListenersManager.getInstance().register(ReadingHistoryListener.class, readingHistoryListener);
        // On close this listener unregisters itself and the history listener before saving the
        // final location, so each opening keeps its pair only until a close event arrives.
        DispatchListenersManager.getInstance().register(ReaderClosedListener.class, new ReaderClosedListener() {
            @Override
            public void onReaderClosed(Intent intent) {
                DispatchListenersManager.getInstance().unregister(ReadingHistoryListener.class, readingHistoryListener);
                DispatchListenersManager.getInstance().unregister(ReaderClosedListener.class, this);
                if(intent.hasExtra("ExtraOptionReadingHistoryData")) {
                    ReadProgress readLocation = (ReadProgress) intent.getExtras().getSerializable("ExtraOptionReadingHistoryData");
                    if (readLocation != null) {
                        kioskManager.saveReadProgress(readLocation);
                        issueService.refresh();
                    }
                }
            }
        });

        // No reader is launched from an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }

        // When a cache copy exists it wins over the download path.
        launchReader(activity, kiosk, sourceId, zaveId, cacheExists ? cachePath : issuePath, readerExtras);
    }

    /**
     * error must be non-null. The cached kiosk's buying flag is cleared and it is stored without
     * notification. A consumable already bought, outside a restore and with a live activity,
     * brings a question whose yes starts a new CONTENT purchase through buyIssue;
     * IssueAlreadyBoughtError is only logged and left to the view.
     */
    protected void onPurchaseError(Activity activity, String sku, ConnectionError error, boolean isRestore, IssueKiosk kiosk) {
        notifyLoadingListeners(false);

        IssueKiosk currIssueKiosk = null;
        if (kiosk != null) {
            currIssueKiosk = findKioskById(kiosk.getId());
        }
        if (currIssueKiosk != null) {
            currIssueKiosk.setBuying(false);
            storeIssue(currIssueKiosk, true);
        }

        if (error.getType() == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError
                && kiosk != null
                && !isRestore
                && !activity.isFinishing()) {
            String title = activity.getString(StringRes.ERROR_TITLE);
            String message = activity.getString(StringRes.ALREADY_BOUGHT_MESSAGE);
            String yes = activity.getString(android.R.string.yes);
            String no = activity.getString(android.R.string.no);
            final IssueKiosk finalKiosk = kiosk;
            DialogUtils.showSimpleQuestionDial(activity, DialogIcons.ALERT, 0, title, message, yes, no, new DialogUtils.SimpleQuestionListener() {
                @Override
                public void dialogCancelled(Object obj) {
                }

                @Override
                public void dialogResponse(boolean hasClickOnPositiveButton, Object obj) {
                    if (hasClickOnPositiveButton) {
                        buyIssue(activity, finalKiosk);
                    }
                }
            }, null);
        } else if (error.getType() == ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError) {
            Log.w("IssuePresenter", "You must manage the 'IssueAlreadyBoughtError' inside your view");
        }
    }

    /**
     * kiosk must be non-null, though only its id is used: the cached instance is marked acquired,
     * stored and its observers notified. Loading is cleared even when no kiosk is cached.
     */
    protected void onPurchaseSuccess(String sku, String message, IssueKiosk kiosk, SourceInfo.SourceType sourceType, SourceInfo.FormatType formatType) {
        IssueKiosk currIssueKiosk = findKioskById(kiosk.getId());
        notifyLoadingListeners(false);
        if (currIssueKiosk != null) {
            currIssueKiosk.setBuying(false);
            currIssueKiosk.setAcquired(true);
            storeIssue(currIssueKiosk, true);
            notifyKioskChanged(currIssueKiosk);
        }
    }

    protected void launchReader(Activity activity, IssueKiosk kiosk, String sourceId, String zaveId, String filePath, Map<String, Object> extras) {
        // Read once into a local, so the null check and the call use the same launcher.
        ReaderLauncher launcher = readerLauncher;
        if (launcher != null) {
            launcher.launch(activity, kiosk, sourceId, zaveId, filePath, extras);
        }
    }

    /**
     * Queues the download of one source or, when its files are already complete on disk, marks it
     * done at 100% without queueing. Before either, the source hash is stored under the issue and
     * source ids, the DRM folder is prepared next to the final path, and the source version is
     * saved, which openSource later compares with the server version.
     */
    protected void startDownload(final IssueKiosk kiosk, final String sourceId) {
        final KioskSource source = kiosk.getSourceById(sourceId);
        if (source == null) {
            return;
        }

        // store the hash of the source
        if (!TextUtils.isEmpty(source.getHash())) {
            PrefsStore.putPref(context, kiosk.getId(), sourceId, source.getHash());
        }

        String zaveId = IssueKioskUtils.buildIssueKey(kiosk, sourceId);
        ZaveDownloadManager zaveDowloadManager = ZaveDownloadManager.getInstance(context);
        String finalDestPath = zaveDowloadManager.getFinalDestPath(zaveId);
        String parentPath = new File(finalDestPath).getParent();
        MemoryHelper.Drm.prepare(parentPath, source.getDRM());

        // save version
        saveSourceInfo(context, kiosk, source);

        boolean downloaded = zaveDowloadManager.isDownloaded(zaveId, source.getDRM());
        if (!downloaded) {
            source.setDownloadStarted(false);
            // Progress starts from what the manager already holds for this key, so a resumed
            // download does not drop back to zero.
            source.setDownloading(true);
            source.setGlobalDownloadProgress(zaveDowloadManager.getGlobalProgress(zaveId));
            source.setFirstPartDownloadProgress(zaveDowloadManager.getFirstPartProgress(zaveId));
            notifyKioskChanged(kiosk);
            TaskInfo taskInfo = createTaskInfo(kiosk, kiosk.getSourceById(sourceId).getType() == SourceInfo.SourceType.PREVIEW);
            // The task callbacks below read IssueId and SourceId from the ids map to find the
            // kiosk and source again, so these keys must match theirs.
            HashMap<String, Object> ids = new HashMap<>();
            ids.put("IssueId", kiosk.getId());
            ids.put("SourceId", sourceId);

            // OPENBOOK origin overrides the kind: a multi-part OPENBOOK source still downloads as
            // OPENBOOK.
            ZaveDownloadManager.ZaveType zaveType = (source.getKind() == SourceInfo.SourceKind.MULTI_PART) ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;
            if(source.getOrigin() == SourceInfo.Origin.OPENBOOK) {
                zaveType = ZaveDownloadManager.ZaveType.OPENBOOK;
            }

            zaveDowloadManager.getZave(new DownloadRequest.Builder(zaveId, source.getUrl(), zaveType).setDrm(source.getDRM()).setTaskInfo(taskInfo).setParts(source.getParts()).setTags(ids).setStreamable(KioskKitController.streamable).build());
        } else {
            source.setGlobalDownloadProgress(100);
            source.setFirstPartDownloadProgress(100);
            source.setReadable(true);
            source.setDownloadStarted(false);
            source.setDownloaded(true);
            notifyKioskChanged(kiosk);
        }
    }

    protected void notifyErrorListeners(ConnectionError error) {
        // The list is a CopyOnWriteArrayList, so a listener may add or remove listeners during
        // this loop without breaking it.
        for (DownloadListener listener : listeners) {
            listener.onError(error);
        }
    }

    @Override
    public void restartService() {
        initIssueService();
        releaseIssueService();
    }

    protected void notifyLoadingListeners(boolean isLoading) {
        for (DownloadListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }

    /**
     * Clears the running flags after a cancel or failure. A multi-part source keeps what reached
     * the disk: progress from the manager, downloaded only when complete, and readable once its
     * first part exists. A single-part source goes back to nothing downloaded. Observers are
     * notified even when the source is unknown.
     */
    protected void resetSourceState(final IssueKiosk kiosk, final String sourceId) {
        final KioskSource source = kiosk.getSourceById(sourceId);
        String zaveId = IssueKioskUtils.buildIssueKey(kiosk, sourceId);

        // reseting source value;
        if (source != null) {
            source.setDownloadStarted(false);
            source.setDownloading(false);
            source.setDownloadCancelling(false);
            if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                source.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(context).getGlobalProgress(zaveId));
                source.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(context).getFirstPartProgress(zaveId));
                source.setDownloaded(ZaveDownloadManager.getInstance(context).isDownloaded(zaveId, source.getDRM()));
                source.setReadable(ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(zaveId));
            } else {
                source.setGlobalDownloadProgress(0);
                source.setFirstPartDownloadProgress(0);
                source.setDownloaded(false);
                source.setReadable(false);
            }
        }
        notifyKioskChanged(kiosk);
    }

    /**
     * origin must be non-null. OPENBOOK goes through downloadOpenbook with a localized message;
     * every other origin uses downloadFile. The service reports back through listener.
     */
    public void fetchIssue(Issue issue, String sourceId, SourceInfo.Origin origin, IssueSourceListener listener) {
        if(origin.equals(SourceInfo.Origin.OPENBOOK)) {
            Resources resources = context.getResources();
            String changeIssueFormat = resources.getString(StringRes.OPENBOOK_MESSAGE);
            issueService.downloadOpenbook(issue, sourceId, changeIssueFormat, listener);
        } else {
            issueService.downloadFile(issue, sourceId, listener);
        }    }

    protected void storeIssue(Issue issue, boolean disableNotification) {
        issueService.storeIssue(issue, disableNotification);
    }

    /**
     * An unknown sourceId falls back to the issue's CONTENT source found by IssueKioskUtils;
     * without one nothing happens. Without mounted external storage a question dialog is shown and
     * no download starts.
     */
    @Override
    public void requestDownload(Context context, IssueKiosk kiosk, String sourceId, IssueSourceListener listener) {
        Source source = kiosk.getSourceById(sourceId);
        if (source == null) {
            source = IssueKioskUtils.findSource(context, kiosk, SourceInfo.SourceType.CONTENT);
        }
        if (source == null) {
            return;
        }

        boolean shouldAbort;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            shouldAbort = false;
        } else {
            shouldAbort = true;
        }

        showNoStorageDialog(!shouldAbort);

        if (!shouldAbort) {
            downloadIssue(kiosk, source.getId(), listener);
        }
    }

    /**
     * On success the service is restarted, every PREVIEW source's files are deleted, the cached
     * kiosk is marked acquired, then the caller's listener runs. On failure the error is handled,
     * the caller told, and the failure recorded in Crashlytics with the issue id.
     */
    @Override
    public void purchase(Activity activity, IssueKiosk kiosk, SourceInfo.SourceType sourceType, SourceInfo.FormatType formatType, SettingsListener listener) {
        // Cleared again by onPurchaseSuccess or onPurchaseError.
        notifyLoadingListeners(true);
        issueService.purchase(activity, kiosk, null, new SettingsListener() {
            @Override
            public void onKeyStored(String key, String value) {
                //reset service
                restartService();

                //delete preview
                for (Source source : kiosk.getSources()) {
                    if (source.getType() == SourceInfo.SourceType.PREVIEW) {
                        deleteDownloadedFiles(kiosk, source.getId(), null);
                    }
                }

                onPurchaseSuccess(key, value, kiosk, sourceType, formatType);

                if (listener != null) {
                    listener.onKeyStored(key, value);
                }
            }

            @Override
            public void onSettingFailed(String key, ConnectionError error, boolean isRestore) {
                onPurchaseError(activity, key, error, isRestore, kiosk);

                if (listener != null) {
                    listener.onSettingFailed(key, error, isRestore);
                }

                CrashlyticsWrapper.instance.setCustomKey(CrashlyticsWrapper.StringKey.AQF_ISSUE_ID, kiosk.getId());
                CrashlyticsWrapper.instance.recordException(new RuntimeException("Purchased failed: " + error.getMessage()));
            }
        });
    }

    @Override
    public void deleteAllDownloads(IssueKiosk kiosk) {
        for (Source source : kiosk.getSources()) {
            deleteDownloadedFiles(kiosk, source.getId(), null);
        }
    }

    /**
     * ConfirmDownloadListener carries the answer: yes deletes the files and downloads again, no
     * opens the current files with these extras and callback.
     */
    protected void confirmDownload(Activity activity, IssueKiosk kiosk, String sourceId, Map<String, Object> extras, IssueManager.OpenCallback callback) {
        String title = context.getString(StringRes.CONFIRM_DOWNLOAD_TITLE);
        String message = context.getString(StringRes.CONFIRM_DOWNLOAD_MESSAGE);
        askQuestion(android.R.drawable.ic_dialog_alert, title, message, new ConfirmDownloadListener(this, kiosk, sourceId, activity, extras, callback));
    }

    @Override
    public void getFilteredIssues(String terms, int paginationSize, int limit, int offset, Map<String, Object> extras, final ResultCallback<List<IssueKiosk>> callback) {
        IssueFilter filter = new IssueFilter.Builder(terms)
                .setLimit(limit)
                .setOffset(offset)
                .setExtras(extras)
                .build();
        getIssuesByFilter(paginationSize, filter, callback);
    }

    /**
     * A cached kiosk for the issue id is updated in place, so views observing that instance see
     * the new data; otherwise the issue is wrapped in a new kiosk. Binding is reset and redone and
     * the kiosk stored in the cache. A null issue returns null.
     */
    protected IssueKiosk getOrCreateKiosk(Issue issue, boolean fetchCover) {
        IssueKiosk kiosk = findKioskByIssue(issue);

        if(issue != null) {
            if (kiosk == null) {
                kiosk = new IssueKiosk(issue);
            } else {
                kiosk.updateFrom(issue);
            }
            kiosk.setBinded(false);
            IssueKioskUtils.bindIssue(context, kiosk);

            kioskCache.put(kiosk.getId(), kiosk);
        }
        return kiosk;
    }

    /**
     * Same reuse rule as getOrCreateKiosk, but all kiosks are bound in one call after the loop,
     * and the result keeps the input order. A null list gives an empty list.
     */
    protected List<IssueKiosk> mapIssuesToKiosks(List<Issue> list, boolean fetchCover) {
        List<IssueKiosk> kiosks = new ArrayList<>();
        if(list != null) {
            for (Issue issue : list) {
                IssueKiosk kiosk = findKioskByIssue(issue);
                if (kiosk == null) {
                    kiosk = new IssueKiosk(issue);
                } else {
                    kiosk.updateFrom(issue);
                }
                kiosks.add(kiosk);

                kioskCache.put(kiosk.getId(), kiosk);
                kiosk.setBinded(false);
            }
            IssueKioskUtils.bindIssues(context, kiosks);
        }
        return kiosks;
    }

    @Override
    public void onCanceled(String taskName, HashMap<String, Object> ids) {
        String issueId = CollectionsUtils.optStringFromMap(ids, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(ids, "SourceId", "");

        final IssueKiosk kiosk = findKioskById(issueId);
        // clear the stored hash if a multi-part download is cancelled
        if (kiosk != null && kiosk.getSourceById(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART) {
            PrefsStore.putPref(context, issueId, sourceId, "");
        }
        if (kiosk != null) {
            resetSourceState(kiosk, sourceId);
        }
    }

    @Override
    public void onCompleted(String taskName, HashMap<String, Object> ids) {
        String issueId = CollectionsUtils.optStringFromMap(ids, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(ids, "SourceId", "");

        final IssueKiosk kiosk = findKioskById(issueId);
        if (kiosk != null) {
            final KioskSource source = kiosk.getSourceById(sourceId);
            if (source != null) {
                source.setDownloadStarted(false);
                source.setDownloading(false);
                source.setDownloadCancelling(false);
                source.setFirstPartDownloadProgress(100);
                source.setGlobalDownloadProgress(100);

                source.setDownloaded(true);
                source.setReadable(true);
            }
        }

        notifyKioskChanged(kiosk);
    }

    @Override
    public void onExceptionOccurred(String taskName, HashMap<String, Object> ids, Exception ex) {
        String issueId = CollectionsUtils.optStringFromMap(ids, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(ids, "SourceId", "");

        final IssueKiosk kiosk = findKioskById(issueId);

        if (kiosk != null) {
            PrefsStore.putPref(context, issueId, sourceId, null);
            resetSourceState(kiosk, sourceId);
        }

        // doesn't show the "not found error" if exception occurs because of cancellation
        if (ex != null && !(ex instanceof CancellationException)) {
            notifyErrorListeners(VolleyErrorFactory.getInstance(context).getError(ConnectionError.ConnectionErrorType.IssueNotFoundError));
        }

        if (issueId != null) {
            CrashlyticsWrapper.instance.log("Failed to Download issue " + issueId);
        }
        // The task may end without an exception: Crashlytics ignores a null one.
        if (ex != null) {
            CrashlyticsWrapper.instance.recordException(ex);
        }
    }

    @Override
    public void onFirstPartCompleted(String taskName, HashMap<String, Object> ids, boolean isCompleted) {
        String issueId = CollectionsUtils.optStringFromMap(ids, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(ids, "SourceId", "");

        final IssueKiosk kiosk = findKioskById(issueId);

        if (kiosk != null) {
            final KioskSource source = kiosk.getSourceById(sourceId);

            if (source != null) {
                source.setReadable(true);
                source.setFirstPartDownloadProgress(100);
            }
        }

        notifyKioskChanged(kiosk);
    }

    @Override
    public void onProgressChanged(String taskName, HashMap<String, Object> ids, int globalProgress, int firstPartProgress) {
        String issueId = CollectionsUtils.optStringFromMap(ids, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(ids, "SourceId", "");

        final IssueKiosk kiosk = findKioskById(issueId);

        if (kiosk != null) {
            final KioskSource source = kiosk.getSourceById(sourceId);

            if (source != null) {
                source.setDownloadStarted(true);
                source.setDownloading(true);
                source.setFirstPartDownloadProgress(firstPartProgress);
                source.setGlobalDownloadProgress(globalProgress);
            }
        }

        notifyKioskChanged(kiosk);
    }

    @Override
    public void start(Context context, ReaderLauncher launcher, QuestionCallback callback) {
        this.context = context.getApplicationContext();
        this.readerLauncher = launcher;

        registerListeners();

        setListener(callback);
    }

    @Override
    public void openIssue(final Activity activity, IssueKiosk kiosk, final String sourceId, final Map<String, Object> extras, final IssueManager.OpenCallback callback) {
        Source source = kiosk.getSourceById(sourceId);
        if (source == null) {
            return;
        }

        // A source without a URL is fetched first. Loading is cleared either way; when no issue
        // comes back an error is reported instead of opening.
        if (TextUtils.isEmpty(source.getUrl())) {
            notifyLoadingListeners(true);
            fetchIssue(kiosk, sourceId, kiosk.getSourceById(sourceId).getOrigin(), new IssueSourceListener() {
                @Override
                public void onIssueSourceResult(Issue issue, Source source, ConnectionError error) {
                    // The kiosk comes from the fetched issue, so openSource sees the URL the
                    // service just returned.
                    IssueKiosk newKiosk = getOrCreateKiosk(issue, true);
                    notifyLoadingListeners(false);
                    if (newKiosk != null) {
                        openSource(activity, newKiosk, sourceId, extras, callback);
                    } else {
                        notifyErrorListeners(ConnectionError.isSuccess(error)
                                ? VolleyErrorFactory.getInstance(context).getError(ConnectionError.ConnectionErrorType.IssueNotFoundError)
                                : error);
                    }
                }
            });
        } else {
            openSource(activity, kiosk, sourceId, extras, callback);
        }
    }

    @Override
    public void cancelDownload(Context context, IssueKiosk issue, String sourceId) {
        final IssueKiosk kiosk = issue;
        Source source = kiosk.getSourceById(sourceId);
        if (source == null) {
            source = IssueKioskUtils.findSource(context, kiosk, SourceInfo.SourceType.CONTENT);
        }
        if (source == null) {
            return;
        }

        String issueKey = IssueKioskUtils.buildIssueKey(kiosk, source.getId());
        long id = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(issueKey);
        final String finalSourceId = source.getId();
        TasksManagerProxy.getInstance(context).find(id, new TasksManagerProxy.SearchTaskRequestListener() {
            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task) {
                if (task != null) {
                    task.head().cancel(false);

                    kiosk.getSourceById(finalSourceId).setDownloadCancelling(true);
                    notifyKioskChanged(kiosk);
                }
            }
        });
    }

    /**
     * openSource reads and startDownload saves through the same IssueKioskUtils pair, so both use
     * the same stored version per issue and source.
     */
    public static int getLocalVersion(Context context, Issue issue, Source source) {
        return IssueKioskUtils.getLastVersion(context, issue, source);
    }

    public static void saveSourceInfo(Context context, Issue issue, Source source) {
        IssueKioskUtils.saveLastVersion(context, issue, source);
    }

    private IssueKiosk toKiosk(Issue issue, int paginationSize) {
        if(issue != null) {
            return getOrCreateKiosk(issue, (paginationSize | 0x200) > 0);
        } else {
            return null;
        }
    }

    private List<IssueKiosk> toKioskList(List<Issue> list, int paginationSize) {
        if(list != null) {
            return mapIssuesToKiosks(list, (paginationSize | 0x200) > 0);
        } else {
            return null;
        }
    }

    /**
     * Always buys CONTENT in AVEMAG format, with no result listener.
     */
    public void buyIssue(Activity activity, IssueKiosk kiosk) {
        purchaseIssue(activity, kiosk, SourceInfo.SourceType.CONTENT, SourceInfo.FormatType.AVEMAG);
    }

    public void purchaseIssue(Activity activity, IssueKiosk kiosk, SourceInfo.SourceType sourceType, SourceInfo.FormatType formatType) {
        purchase(activity, kiosk, sourceType, formatType, null);
    }

    /**
     * Searches only the presenter cache, so an issue never mapped to a kiosk returns null.
     */
    public IssueKiosk findKioskByIssue(Issue issue) {
        if(issue != null) {
            return kioskCache.get(issue.getId());
        } else {
            return null;
        }
    }

    public IssueKiosk findKioskById(String issueId) {
        return kioskCache.get(issueId);
    }


    public void releaseIssueService() {
        issueService.release();
    }

    public void initIssueService() {
        issueService.init();
    }

    /**
     * Nothing is shown while storage is available. The question has no listener, so its answer is
     * not acted on.
     */
    protected void showNoStorageDialog(boolean externalMemoryAvailable) {
        if (!externalMemoryAvailable) {
            String title = context.getString(StringRes.ERROR_TITLE);
            String cancel = context.getString(android.R.string.no);

            askQuestion(android.R.drawable.ic_dialog_alert, title, cancel, null);
        }
    }

    /**
     * The issue cache dropped stored issues (registerListeners adds this observer): the issues
     * are loaded again, so that the views show what is left.
     */
    @Override
    public void onCacheChanged() {
        if (issueService != null) {
            issueService.refresh();
        }
    }

    /**
     * Observers are held by the kiosk itself, so only views watching this instance update; a null
     * kiosk is ignored, which lets the task callbacks pass an unknown issue through.
     */
    protected void notifyKioskChanged(IssueKiosk kiosk) {
        if (kiosk != null) {
            kiosk.notifyObservers();
        }
    }


    @Override
    public void fetchIssues(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate
            , boolean bindKiosk, int includes, int sorting, final ResultCallback<List<IssueKiosk>> callback) {
        // The result is turned into kiosks by toKioskList, which caches and binds each one before
        // the caller sees it; a null list stays null, and count and error pass through unchanged.
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, sorting), count, error);
            }
        };
        issueService.fetchIssues(issueIds, paginationSize, pageNumber, sinceDate, bindKiosk, includes, sorting, finalCallback);
    }

    @Override
    public void fetchTitleIssues(String titleId, int paginationSize, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, paginationSize), count, error);
            }
        };
        issueService.fetchTitleIssues(titleId, paginationSize, null, finalCallback);
    }

    @Override
    public void setIssueService(IssueService service) {
        if (issueService == null) {
            issueService = service;
        } else {
            new RuntimeException("KioskKit Issue Service " + String.valueOf(service.getClass())
                    + " has already been set. Set this service only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void setTaskInfoProvider(IssueTaskFactory provider) {
        taskInfoProvider = provider;
    }

    @Override
    public void getIssue(String issueId, int paginationSize, final ResultCallback<IssueKiosk> callback) {
        ResultCallback<Issue> finalCallback = new ResultCallback<Issue>() {
            @Override
            public void onResult(Issue result, int count, ConnectionError error) {
                callback.onResult(toKiosk(result, paginationSize), count, error);
            }
        };
        issueService.fetchIssue(issueId, paginationSize, finalCallback);
    }

    @Override
    public void fetchIssueList(List<String> issueListIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, sorting), count, error);
            }
        };
        issueService.fetchIssueList(issueListIds, paginationSize, pageNumber, sinceDate, bindKiosk, includes, sorting, finalCallback);
    }

    @Override
    public void readIssue(final Activity activity, final IssueKiosk kiosk, final String sourceId, final Map<String, Object> extras) {
        openIssue(activity, kiosk, sourceId, extras, null);
    }

    @Override
    public void release() {

    }

    @Override
    public void getIssuesByIds(List<String> issueIds, int paginationSize, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, paginationSize), count, error);
            }
        };
        issueService.fetchIssuesByIds(issueIds, paginationSize, finalCallback);
    }

    @Override
    public void fetchIssuesPage(List<String> issueIds, int paginationSize, int pageNumber, Date sinceDate, boolean bindKiosk, int includes, int sorting, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, sorting), count, error);
            }
        };
        issueService.fetchIssuesPage(issueIds, paginationSize, pageNumber, sinceDate, bindKiosk, includes, sorting, finalCallback);
    }

    @Override
    public void setListener(QuestionCallback question) {
        super.setListener(question);
    }

    @Override
    public void getIssuesForLibrary(int paginationSize, int includes, int version, Map<String, Object> otherParams, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, paginationSize), count, error);
            }
        };
        issueService.fetchIssuesForLibrary(paginationSize, includes, version, otherParams, finalCallback);
    }

    @Override
    public void getTitleIssues(String titleId, int paginationSize, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, paginationSize), count, error);
            }
        };
        issueService.fetchIssuesForTitle(titleId, paginationSize, finalCallback);
    }

    @Override
    public void searchIssues(String terms, int paginationSize, int pageNumber, int includes, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, paginationSize), count, error);
            }
        };
        issueService.searchIssues(terms, paginationSize, pageNumber, includes, finalCallback);
    }

    @Override
    public void getIssuesByFilter(int paginationSize, IssueFilter filter, final ResultCallback<List<IssueKiosk>> callback) {
        ResultCallback<List<Issue>> finalCallback = new ResultCallback<List<Issue>>() {
            @Override
            public void onResult(List<Issue> result, int count, ConnectionError error) {
                callback.onResult(toKioskList(result, paginationSize), count, error);
            }
        };
        issueService.fetchIssuesByFilter(paginationSize, filter, finalCallback);
    }

    /**
     * filepath is the cache folder when one exists, else the final download path, and extras
     * carries the reading data built by prepareReader.
     */
    public interface ReaderLauncher {
        void launch(Activity activity, IssueKiosk KioskIssue, String sourceId, String zaveId, String filepath, Map<String, Object> extras);
    }

    /**
     * Receives the loading flag raised around fetches and purchases, and errors from failed opens
     * and failed downloads.
     */
    public interface DownloadListener {
        void onError(ConnectionError error);

        void onLoadingChanged(boolean isLoading);
    }

    /**
     * Called on the main thread after deleteDownloadedFiles has reset the source.
     */
    public interface CompletionCallback2 {
        void onComplete();
    }
}
