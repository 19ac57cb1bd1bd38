/*
 * Opens an issue in the reader through a chain of mostly asynchronous steps that share static
 * state. openReader starts a session and loads the issue, which is then stored in ReaderInfo. Paid
 * users have their subscription checked, a stale partial download may be deleted, and a source is
 * chosen. From there the issue is either checked for network and storage and opened, or downloaded
 * until its first part is readable. A session ends when finishOpening, reportError or
 * cancelSession clears opening, and only then does another openReader go through. Cancelling only
 * sets a flag that later steps check, and the ViewerCallback hears of start, progress, errors,
 * cancellation and readiness.
 */
package jp.co.valvilio.magazine.ralvavan.helper;

import static com.ralvavan.dp.connection.model.SourceInfo.SourceType.CONTENT;
import static com.ralvavan.dp.connection.model.SourceInfo.SourceType.PREVIEW;
import static jp.co.valvilio.magazine.exception.RemException.Type.DOWNLOAD_EXCEPTION_OCCURRED;
import static jp.co.valvilio.magazine.exception.RemException.Type.NETWORK_ERROR;
import static jp.co.valvilio.magazine.exception.RemException.Type.SOURCE_KIOSK_IS_NOT_ACQUIRED;
import static jp.co.valvilio.magazine.exception.RemException.Type.SOURCE_KIOSK_IS_NOT_READABLE;
import static jp.co.valvilio.magazine.exception.RemException.Type.SOURCE_KIOSK_NULL;
import static jp.co.valvilio.magazine.exception.RemException.Type.STORAGE_FULL;
import static jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment.DialogType.PLAN_UPDATE;

import androidx.fragment.app.FragmentActivity;

import app.issue.presenter.IssuePresenter;
import app.kiosk3.IssueKioskUtils;
import app.cyneza.CyneZaManager;
import app.support.QuestionCallback;

import background.BackgroundTask2;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.utils.DialogUtils;

import session.UserSessionHolder;

import app.issue.IssueManager;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.Title;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.provider.ralvavan.ZaveFileProvider;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.magazine.util.StorageCleanupChecker;
import jp.co.valvilio.magazine.util.ZaveStorageManager;
import jp.co.valvilio.magazine.util.download.DownloadManager;

import com.ralvavan.dp.kioskkit.model.Source;
import app.kiosk.download.KioskSource;

import ui.attrs.AppConfig;

/**
 * Responsible to open book in AVE.
 * 1. getIssue info
 * 2. check subscription
 * 3. check old file
 * 4. check source exists
 * 5. check network and state of source
 * 6. download
 */
public class RalvavanViewerHelper {
    /**
     * Callback of the current session; startSession replaces it, and it may be null, so every use
     * is guarded.
     */
    private static ViewerCallback viewerCallback;
    /**
     * True from startSession until the session finishes, fails or is cancelled; it blocks a second
     * open and lets download callbacks drop late events.
     */
    private static boolean opening;
    /**
     * Set by requestCancel and reset only by startSession, so it stays set after a cancelled
     * session ends.
     */
    private static boolean cancelled;

    /**
     * The Issue and Title are published to ReaderInfo before the subscription check, so they hold
     * this issue even if a later step fails.
     */
    private static void storeIssueInfo(final FragmentActivity activity,
                                       final IssueKiosk kioskIssue) {
        AppLogger.instance.debug("guaranteeTitle");
        Issue issue = new Issue(kioskIssue);
        ReaderInfo.INSTANCE.setIssue(issue);
        ReaderInfo.INSTANCE.setTitle(issue.getTitle());
        checkSubscription(activity, kioskIssue);
    }

    /**
     * checkIncompleteOldFile casts this service to IssuePresenter, so it relies on the factory
     * returning that type.
     */
    private static IssueManager getKioskService() {
        return CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
    }

    /**
     * A local version of -1 means no local copy, which never counts as an update. For example,
     * local 3 and remote 5 returns true, while local -1 and remote 5 returns false.
     */
    private static boolean isUpdateAvailable(final FragmentActivity activity, final IssueKiosk kioskIssue, final Source source) {
        int localVersion = getLocalVersion(activity, kioskIssue, source);
        int remoteVersion = source.getVersion();

        AppLogger.instance.debug("[zave version]\n"
                + " local  : " + (localVersion == -1 ? "not exist" : localVersion) + "\n"
                + " remote : " + remoteVersion);

        return localVersion != -1 && localVersion < remoteVersion;
    }

    static void checkNetworkAndDownload(final FragmentActivity activity,
                                        final IssueKiosk kiosk, final Source source) {
        // Progress is reported as 100 before the final check, because the issue is either already
        // readable here or about to be opened.
        notifyProgress(100);
        new BackgroundTask2() {

            @Override
            protected void doInBackground() {
                // The validation runs as the storage checker's continuation, off the UI thread,
                // and each outcome is posted back with runOnUiThread.
                StorageCleanupChecker.INSTANCE.checkStorage(
                        () -> validateAndStart(kiosk, source, activity)
                );
            }

            // Rules: a preview user who is offline gets NETWORK_ERROR. Anyone online without a
            // full local copy and without room for the file gets STORAGE_FULL. Everyone else
            // opens, including an offline user who is not a preview user, who then reads what is
            // stored locally.
            private static void validateAndStart(
                    final IssueKiosk kiosk,
                    final Source source,
                    final FragmentActivity activity
            ) {
                Issue issue = new Issue(kiosk);
                if (LoginManager.getInstance().isPreviewUser() && !isNetworkAvailable()) {
                    AppLogger.instance.warn("Internet is not connection on preview user ");
                    activity.runOnUiThread(() -> reportError(new RemException(NETWORK_ERROR)));
                } else if (isNetworkAvailable()
                        && !issue.isFullyDownloaded()
                        && !ZaveStorageManager.INSTANCE.hasSpaceToDownload(source.getFileSize())) {
                    AppLogger.instance.warn("There is not enough space to download this issue");
                    activity.runOnUiThread(() -> reportError(new RemException(STORAGE_FULL)));
                } else {
                    // the viewer callback goes on with the activity's views and dialogs
                    activity.runOnUiThread(() -> finishOpening(activity, kiosk, source));
                }
            }

            // Sleeps for one second and logs an interrupt instead of passing it on.
            @Override
            protected void pause() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AppLogger.instance.error(e);
                }
            }
        }.execute(new Void[0]);
    }

    public static void openReader(final FragmentActivity activity,
                                  final String issueId,
                                  final ReaderLocation readerLocation,
                                  int requestCode,
                                  final ViewerCallback viewerCallback
    ) {
        // A tap on a second issue while one is opening is dropped, not queued.
        if (opening) {
            AppLogger.instance.debug("onOpening. Ignore.");
            return;
        }

        // Location and request code are stored before the session starts, so the reader can read
        // them from ReaderInfo once onReady fires.
        ReaderInfo.INSTANCE.setReaderLocation(readerLocation);
        ReaderInfo.INSTANCE.setRequestCode(requestCode);

        startSession(viewerCallback);
        loadIssue(activity, issueId);
    }

    private static void notifyProgress(int progress) {
        if (viewerCallback != null) {
            viewerCallback.onProgress(progress);
        }
    }

    /**
     * Clearing cancelled here means a cancel request from an earlier session cannot abort this
     * one.
     */
    static void startSession(final ViewerCallback viewerCallback) {
        AppLogger.instance.debug("start");
        cancelled = false;
        opening = true;
        RalvavanViewerHelper.viewerCallback = viewerCallback;
        if (viewerCallback != null) {
            viewerCallback.onStart();
        }
    }

    /**
     * Space is checked before network, so an offline user with full storage gets STORAGE_FULL.
     */
    private static void startDownload(final FragmentActivity activity,
                                      final IssueKiosk kiosk, final Source source) {
        AppLogger.instance.debug("startDownload");

        if (!ZaveStorageManager.INSTANCE.hasSpaceToDownload(source.getFileSize())) {
            reportError(new RemException(STORAGE_FULL));
        } else if (!isNetworkAvailable()) {
            reportError(new RemException(NETWORK_ERROR));
        } else {
            downloadIssue(activity, kiosk);
        }
    }

    /**
     * Readiness, failure and progress of this download come back through the listener built by
     * createDownloadListener.
     */
    private static void downloadIssue(FragmentActivity activity, IssueKiosk kiosk) {
        DownloadManager.getInstance().addDownload(
                DownloadManager.DownloadType.DOWNLOAD_WITH_VIEWER,
                kiosk,
                null,
                createDownloadListener(activity, kiosk)
        );
    }

    /**
     * This leaves cancelled set; only the next startSession clears it.
     */
    private static void cancelSession() {
        AppLogger.instance.debug("cancel");
        if (viewerCallback != null) {
            viewerCallback.onCancel();
        }
        opening = false;
    }

    private static void cancelDownload(final IssueKiosk kiosk) {
        // Only the viewer-type download of this issue id is cancelled.
        DownloadManager.getInstance().cancelByType(
                DownloadManager.DownloadType.DOWNLOAD_WITH_VIEWER,
                kiosk.getId(),
                null
        );
    }


    /**
     * A partial local copy is deleted only when the remote version is newer, the source is
     * multi-part or streaming is on, and the source is not fully downloaded. Deletion is
     * asynchronous, so checkIssue then runs from its completion callback.
     */
    private static void checkIncompleteOldFile(final FragmentActivity activity, final IssueKiosk kioskIssue) {
        AppLogger.instance.debug("checkIncompleteOldFile");
        KioskSource source = findIssueSource(activity, kioskIssue);

        if (source == null) {
            reportError(new RemException(SOURCE_KIOSK_NULL));
        } else if (isUpdateAvailable(activity, kioskIssue, source)
                && (source.getKind() == SourceInfo.SourceKind.MULTI_PART
                || KioskKitController.streamable)
                && !source.isDownloaded()
        ) {//If update available - delete incomplete issue
            AppLogger.instance.debug("delete incomplete old version");
            ((IssuePresenter) getKioskService()).deleteDownloadedFiles(kioskIssue,
                    source.getId(), new IssuePresenter.CompletionCallback2() {
                @Override
                public void onComplete() {
                    checkIssue(activity, kioskIssue);
                }
            });
        } else {
            checkIssue(activity, kioskIssue);
        }
    }

    /**
     * The source is looked up again because deletion in the previous step may have changed it.
     */
    private static void checkIssue(final FragmentActivity activity, final IssueKiosk kioskIssue) {
        AppLogger.instance.debug("checkIssue");
        KioskSource source = findIssueSource(activity, kioskIssue);

        if (source == null) {
            reportError(new RemException(SOURCE_KIOSK_NULL));
        } else {
            // A question callback is installed on the kiosk service before branching, so the
            // service can ask the user to re-download this issue.
            getKioskService().setListener(createIssueHolder(activity, kioskIssue));

            if (cancelled) {
                cancelSession();
            } else if (source.isReadable() || (AppConfig.getInstance().isSinglePartEnabled()
                    && (source.getKind() == SourceInfo.SourceKind.SINGLE_PART))
            ) {
                checkNetworkAndDownload(activity, kioskIssue, source);
            } else if (kioskIssue.isAcquired()) {
                startDownload(activity, kioskIssue, source);
            } else {
                AppLogger.instance.warn("need to purchase");
                reportError(new RemException(SOURCE_KIOSK_IS_NOT_ACQUIRED));
            }
        }
    }

    /**
     * Users who are not paid users skip the check. A paid user whose check fails only for network
     * reasons is treated as subscribed, so they can still open stored issues offline.
     */
    private static void checkSubscription(final FragmentActivity activity, final IssueKiosk kioskIssue) {
        AppLogger.instance.debug("checkSubscription");

        User user = UserSessionHolder.getInstance().getUser();

        if (user == null) {
            reportError(new RemException(RemException.Type.USER_NOT_SET));
        } else if (LoginManager.getInstance().isPaidUser()) {
            user.isSubscribed(activity, new User.SubscriptionListener() {

                @Override
                public void valid() {
                    AppLogger.instance.debug("subscription : valid");
                    checkIncompleteOldFile(activity, kioskIssue);
                }

                @Override
                public void notValid(final RemException ex) {
                    AppLogger.instance.debug("subscription : not valid : " + ex);

                    if (ex.getType() == NETWORK_ERROR) {
                        AppLogger.instance.debug("Network failure. Skip subscription check.");
                        checkIncompleteOldFile(activity, kioskIssue);
                    } else {
                        reportError(ex);
                    }
                }

                @Override
                public void planUpdate(FragmentActivity act) {
                    MsDialogFragment.Companion.show(activity.getSupportFragmentManager(),
                            PLAN_UPDATE);
                    cancelSession();
                }
            });
        } else {
            checkIncompleteOldFile(activity, kioskIssue);
        }
    }

    /**
     * While a cancel is pending, an error is reported as a cancellation instead. Either way
     * opening is cleared.
     */
    private static void reportError(RemException ex) {
        AppLogger.instance.debug("error");
        if (cancelled) {
            cancelSession();
        } else {
            if (viewerCallback != null) {
                viewerCallback.onError(ex);
            }
            opening = false;
        }
    }

    /**
     * onReady is called before opening is cleared, so the callback still sees an open session.
     */
    private static void finishOpening(final FragmentActivity activity,
                                      final IssueKiosk kiosk, final Source source) {
        AppLogger.instance.debug("finish");
        if (viewerCallback != null) {
            viewerCallback.onReady(activity, kiosk, source);
        }
        opening = false;
    }

    /**
     * Issues locked for a ticket use the preview source, and all others use the full content
     * source.
     */
    static KioskSource findIssueSource(final FragmentActivity activity, final IssueKiosk kioskIssue) {
        return IssueKioskUtils.findSource(activity, kioskIssue,
                LoginManager.getInstance().isLockedForTicket(kioskIssue.getId()) ? PREVIEW : CONTENT);
    }

    private static void loadIssue(final FragmentActivity activity, final String issueId) {
        AppLogger.instance.debug("getIssue");

        IssueProvider.getInstance().getIssueKiosk(issueId, new LoadListener<IssueKiosk>() {
            @Override
            public void onLoaded(IssueKiosk element, LoadListener.LoadStatus status, RemException exception) {
                // Only the loaded element decides the outcome; a null element ends the session
                // with ISSUE_NULL.
                if (element == null) {
                    reportError(new RemException(RemException.Type.ISSUE_NULL));
                } else {
                    storeIssueInfo(activity, element);
                    // Tags crash reports with the id of the issue being opened.
                    CrashlyticsWrapper.instance.setCustomKey(CrashlyticsWrapper.StringKey.AQF_ISSUE_ID, element.getId());
                }
            }
        });
    }

    private static DownloadManager.TaskCallback createDownloadListener(
            FragmentActivity activity, IssueKiosk kiosk) {
        // Most callbacks return early once opening is false, so events from a download that
        // outlives its session change nothing.
        return new DownloadManager.TaskCallback() {
            @Override
            public void onStarted() {
            }

            // Once the first part lands, the issue opens if its source is readable; if cancelled,
            // the download is cancelled instead of opening.
            @Override
            public void onFirstPartCompleted3() {
                KioskSource source = findIssueSource(activity, kiosk);

                if (source == null) {
                    reportError(new RemException(SOURCE_KIOSK_NULL));
                } else if (cancelled) {
                    cancelDownload(kiosk);
                } else if (source.isReadable()) {
                    finishOpening(activity, kiosk, source);
                } else {
                    reportError(new RemException(SOURCE_KIOSK_IS_NOT_READABLE));
                }
            }

            @Override
            public void onFailed(Exception exception) {
                if (!opening) {
                    return;
                }
                // A disk-space failure from the HTTP layer becomes STORAGE_FULL, and every other
                // failure becomes DOWNLOAD_EXCEPTION_OCCURRED with the cause attached.
                if (exception instanceof
                        IHttpDownloadUtils.NotEnoughSpaceDiskException) {
                    reportError(new RemException(STORAGE_FULL, exception));
                } else {
                    reportError(new RemException(DOWNLOAD_EXCEPTION_OCCURRED, exception));
                }
            }

            @Override
            public void onProgress(int progress) {
                if (!opening)
                    return;

                // The source is looked up again and cancellation is checked on each progress
                // event, so a cancel takes effect at the next update.
                if (findIssueSource(activity, kiosk) == null) {
                    reportError(new RemException(SOURCE_KIOSK_NULL));
                } else if (cancelled) {
                    cancelDownload(kiosk);
                } else {
                    notifyProgress(progress);
                }
            }

            @Override
            public void onCanceled() {
                if (!opening)
                    return;

                cancelSession();
            }
        };
    }

    /**
     * The callback ignores its arguments and asks whether to download again. On OK it starts a new
     * session, removes the stored file, saves the source info and runs the network and storage
     * check. Cancelling the dialog does nothing.
     */
    private static QuestionCallback createIssueHolder(final FragmentActivity fragmentActivity, final IssueKiosk kioskIssue) {
        return new QuestionCallback() {
            @Override
            public void onQuestion(int res, String name, String tag, DialogUtils.SimpleQuestionListener questionListener) {
                DialogUtils.SimpleQuestionListener deleteListener = new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(boolean result, Object data) {

                        // A fresh session is needed because the earlier one may have ended. It
                        // must start before checkNetworkAndDownload, which reports progress to
                        // this callback.
                        startSession(new ViewerLoadingCallback(fragmentActivity));
                        AppLogger.instance.debug("delete old version");
                        ZaveFileProvider.getInstance().remove(kioskIssue.getId());
                        final KioskSource source = findIssueSource(fragmentActivity, kioskIssue);
                        prepareIssue(fragmentActivity, kioskIssue, source);
                        checkNetworkAndDownload(fragmentActivity, kioskIssue, source);
                    }

                    @Override
                    public void dialogCancelled(Object data) {
                    }
                };

                // Only an OK button label is given, with no title text.
                DialogUtils.showSimpleQuestionDial(fragmentActivity, 0, "", fragmentActivity.getString(R.string.re_download_dialog_message)
                        , fragmentActivity.getString(R.string.ok), null, deleteListener, null);
            }
        };
    }

    private static int getLocalVersion(FragmentActivity activity, IssueKiosk kioskIssue, Source source) {
        return IssuePresenter.getLocalVersion(activity, kioskIssue, source);
    }

    private static boolean isNetworkAvailable() {
        return NetworkUtil.getInstance().isConnected();
    }

    /**
     * Open reader default screen
     *
     * @param activity       Activity
     * @param issueId        Id of the issue
     * @param viewerCallback Callback
     */
    public static void openReaderDefault(final FragmentActivity activity,
                                         final String issueId,
                                         final ReaderLocation location,
                                         final ViewerCallback viewerCallback) {
        // Uses a fixed request code, which ReaderInfo then holds for the reader.
        openReader(activity, issueId, location, 4816, viewerCallback);
    }

    static void prepareIssue(FragmentActivity activity, IssueKiosk kioskIssue, Source source) {
        IssuePresenter.saveSourceInfo(activity, kioskIssue, source);
    }

    /**
     * Only sets the flag; the session ends at the next step that checks it, such as checkIssue,
     * reportError or a download callback.
     */
    public static void requestCancel() {
        cancelled = true;
    }

    /**
     * Model For Issue Info
     */
    public enum ReaderInfo {
        /**
         * Single shared holder read by the reader side; values from an earlier open stay until a
         * new open overwrites them.
         */
        INSTANCE;

        private Issue issue;
        private Title title;
        private ReaderLocation readerLocation;
        private int requestCode;

        public Issue getIssue() {
            return issue;
        }

        public ReaderLocation getReaderLocation() {
            return readerLocation;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public Title getTitle() {
            return title;
        }

        public void setIssue(Issue issue) {
            this.issue = issue;
        }

        public void setReaderLocation(ReaderLocation readerLocation) {
            this.readerLocation = readerLocation;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        public void setTitle(Title title) {
            this.title = title;
        }
    }

    /**
     * onProgress receives download percentages and a final 100 before the last check. Each session
     * reaches at most one of onReady, onError or onCancel through this helper.
     */
    public interface ViewerCallback {
        void onStart();

        void onCancel();

        void onError(RemException exception);

        void onProgress(int progress);

        void onReady(FragmentActivity activity, IssueKiosk kioskIssue, Source source);
    }

}
