/*
 * Opens the reader for an issue. startReader fills a ReaderIntent builder with the issue's hash,
 * DRM key, location and the history, annotation, user and issue data from the extras, plus the
 * app's bars and theme. It then builds the intent on a new background thread. A
 * FileNotFoundException from that build either triggers a retry through IssueDetailActivity, when
 * the issue has not been retried, or is shown as an error on the UI thread. Before starting the
 * reader activity, a one-shot exit listener is registered; when the reader finishes, it restores
 * the subscription view and cancels the issue's viewer download.
 */
package app.reader2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.FragmentActivity;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.engine.ReaderIntent;
import com.ralvavan.dp.reader.glasspane.BarConfig;
import com.ralvavan.dp.reader.model.Credentials;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.ThemeFactory;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.SafeHandler;
import com.zaltero.sdk.R;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import app.account.UserData;
import app.events.DispatchListenersManager;
import app.prefs.PrefsStore;
import app.reading.ReadProgress;
import app.transition.ToggleController;
import aws.config.MapConfig;
import jp.co.valvilio.magazine.activity.IssueDetailActivity;
import jp.co.valvilio.magazine.ralvavan.CustomReaderActivity;
import jp.co.valvilio.magazine.ralvavan.CustomThumbnailsPelnoNix;
import jp.co.valvilio.magazine.ralvavan.CustomToolbar;
import jp.co.valvilio.magazine.ralvavan.ReaderEvents;
import jp.co.valvilio.magazine.ralvavan.ReflowBar;
import jp.co.valvilio.magazine.ralvavan.TableOfContentBar;
import jp.co.valvilio.magazine.ralvavan.TapToChangePageController;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.NetworkUtil;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.util.download.DownloadManager;
import listeners.ReaderExitListener;
import ui.attrs.AppConfig;

public class ReaderLauncher {

    /**
     * READER_EXTRA_ANNOTATION_DATA takes precedence over ExtraAnnotationConnectionModel. With
     * neither key, or with null or empty extras, the result is null.
     */
    public static AnnotationsSettings extractAnnotationSettings(Map<String, Object> extras) {
        AnnotationsSettings settings = null;
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_ANNOTATION_DATA")) {
                MapConfig annotationSettings = (MapConfig) extras.get("READER_EXTRA_ANNOTATION_DATA");
                // The MapConfig's runtime class selects the factory. An unregistered class still
                // yields settings that carry the config's values, just without a factory name.
                Class<?> factory = AnnotationHelper.getFactory(annotationSettings.getClass());
                settings = new AnnotationsSettings();
                if (factory != null) {
                    settings.setSynchServiceFactory(factory.getName());
                }
                settings.setDistantSettings(annotationSettings.getValues());
            } else if (extras.containsKey("ExtraAnnotationConnectionModel")) {
                settings = (AnnotationsSettings) extras.get("ExtraAnnotationConnectionModel");
            }
        }
        return settings;

    }

    /**
     * Searches the sources in order and returns the DRM of the first one whose id matches. With no
     * match, an error is logged and null is returned, and configureReader passes that null on as
     * the decrypt key.
     */
    private static String findDrm(IssueKiosk issue, String sourceId) {
        for (Source source : issue.getSources()) {
            if (source.getId().equals(sourceId)) return source.getDRM();
        }
        AppLogger.instance.logError("source not found.");
        return null;

    }

    /**
     * Only the issue's id is copied into the IssueData; nothing else from the extras is used.
     */
    public static IssueData extractIssueData(Map<String, Object> extras) {
        IssueData data = null;
        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_ISSUE_DATA")) {
                IssueKiosk issueKiosk = (IssueKiosk) extras.get("READER_EXTRA_ISSUE_DATA");
                data = new IssueData();
                data.setIssueId(issueKiosk.getId());
            }
        }

        return data;
    }

    public static ReadProgress extractReadingHistory(Map<String, Object> extras) {
        // No isEmpty check is needed here, because containsKey is already false for an empty map.
        if (extras != null && extras.containsKey("ExtraOptionReadingHistoryData")) {
            return (ReadProgress) extras.get("ExtraOptionReadingHistoryData");
        }
        return null;
    }

    public static Credentials extractUserData(Map<String, Object> extras) {
        Credentials data = null;

        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_USER_DATA")) {
                // The login is the account's mail, and the crypted login is the account's
                // computeHash result.
                UserData user = (UserData) extras.get("READER_EXTRA_USER_DATA");
                data = new Credentials();
                data.setLogin(user.getAccount().getMail());
                data.setCryptedLogin(user.getAccount().computeHash());
            }
        }

        return data;
    }

    private static void hideLoading() {
        ToggleController.getInstance().disable();
    }

    /**
     * Runs on the launch's own thread. Whatever the outcome, including the early return after a
     * retry, the finally block quits that thread's looper once its pending work is done, so each
     * thread serves one launch.
     */
    private static void openReaderInBackground(ReaderIntent.ReaderIntentBuilder builder, Activity activity, IssueKiosk issue, Map<String, Object> extras, HandlerThread readerThread) {
        //opening reader should not block main thread

        try {
            ReaderIntent intent = builder.build();
            startReaderActivity(intent, activity, issue, extras);
        } catch (FileNotFoundException exception) {
            boolean isConnected = NetworkUtil.getInstance().isConnected();
            // A retry happens only when the device is online, the caller is an IssueDetailActivity
            // and its current issue has not yet been marked as retried.
            if (isConnected && activity instanceof IssueDetailActivity &&
                    !((IssueDetailActivity) activity).getCurrentIssue().isRetryForOpen()) {
                AppLogger.instance.log("retryIssueOpen");
                ((IssueDetailActivity) activity).retryOpenIssue();
                return;
            }
            AppLogger.instance.logException(exception);
            // When connected, the failure is reported as a document type determination error; when
            // offline, it is shown as a network error. Only the connected case goes to
            // Crashlytics, tagged with the issue id.
            final RemException.Type errorType =
                    isConnected ? RemException.Type.READER_DOC_TYPE_DETERMINATION_EXCEPTION : RemException.Type.NETWORK_ERROR;
            if (RemException.Type.READER_DOC_TYPE_DETERMINATION_EXCEPTION.equals(errorType)) {
                CrashlyticsWrapper.instance.recordException(new Exception("issueId : " + issue.getId(), exception));
            }
            // The error is shown on the UI thread because this method runs on the background
            // thread.
            activity.runOnUiThread(() -> showReaderError(activity, errorType, exception));
        } finally {
            readerThread.quitSafely();
        }

    }

    private static int getColor4(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    public static void startReader(final Activity activity, IssueKiosk issue, String sourceId, String documentUniqueId,
                                   String issuePath, Map<String, Object> extras) {

        AppLogger.instance.log("startReader");
        final ReaderIntent.ReaderIntentBuilder builder = new ReaderIntent.ReaderIntentBuilder(activity, issuePath);

        // Configuration and the ReaderEvents reset happen on the calling thread; only the build
        // and the activity start move to the background thread.
        configureReader(builder, activity, issue, sourceId, documentUniqueId, extras);
        configureReaderUi(builder, activity);

        prepareReaderEvents(issue);
        // A new thread is started for each launch and quit in openReaderInBackground, so it does
        // not outlive the launch.
        final HandlerThread readerThread = new HandlerThread("bg");
        readerThread.start();
        final Handler handler = new Handler(readerThread.getLooper());
        handler.post(() -> openReaderInBackground(builder, activity, issue, extras, readerThread));
    }

    private static void configureReader(ReaderIntent.ReaderIntentBuilder builder, Activity activity,
                                        IssueKiosk issue, String sourceId,
                                        String documentUniqueId, Map<String, Object> extras) {
        // The stored preference for this issue and source is passed as the hash, alongside the
        // issue id.
        builder.setHashAndIssueId(PrefsStore.getPref(activity, issue.getId(), sourceId), issue.getId());
        builder.setOldZoomMax(true);
        builder.setUniqueZaveId(documentUniqueId);

        //drm
        builder.setDecryptKey(findDrm(issue, sourceId));

        ReaderLocation location = RalvavanViewerHelper.ReaderInfo.INSTANCE.getReaderLocation();
        if (location != null) {
            builder.setReaderLocation(location);
        }

        ReadProgress readProgress = extractReadingHistory(extras);
        if (readProgress != null) {
            builder.setReadingHistoryData(readProgress);
        }

        AnnotationsSettings annotationSettings = ReaderLauncher.extractAnnotationSettings(extras);
        if (annotationSettings != null) {
            builder.setAnnotationSettings(annotationSettings);
        }

        Credentials data = ReaderLauncher.extractUserData(extras);
        if (data != null) {
            builder.setUserData(data);
        }

        IssueData issueData = ReaderLauncher.extractIssueData(extras);
        if (issueData != null) {
            builder.setIssueData(issueData);
        }

        // getSourceById must find sourceId here, since its result is used without a null check.
        // Connection info is set only when streaming is enabled and the source is single-part.
        if (AppConfig.getInstance().isStreamingEnabled() &&
                issue.getSourceById(sourceId).getKind() == SourceInfo.SourceKind.SINGLE_PART) {
            builder.setConnectionInfo(issue.getSourceById(sourceId).getUrl(), issue.getSourceById(sourceId).getKind());
        }
    }

    private static void configureReaderUi(ReaderIntent.ReaderIntentBuilder builder, Activity activity) {
        //glasspane
        builder.useDefaultGlasspaneBars();
        BarConfig.Builder barConfiguration = new BarConfig.Builder();
        barConfiguration.withToolbarBar(CustomToolbar.class);
        barConfiguration.withThumbnailsBar(CustomThumbnailsPelnoNix.class);
        barConfiguration.addExtraBar(TableOfContentBar.class);
        barConfiguration.addExtraBar(ReflowBar.class);
        builder.setGlasspaneBars(barConfiguration.buildRaw());
        //taptochange-page
        builder.addOverlayFactory(TapToChangePageController.class);

        builder.setOptionGui("gui.xml");

        ThemeFactory.ThemeBuilder themeBuilder = new ThemeFactory.ThemeBuilder();
        themeBuilder.setDarkPrimary(getColor4(activity, R.color.black));
        themeBuilder.setWindowBackground(getColor4(activity, jp.co.valvilio.magazine.R.color.reader_background_color));
        themeBuilder.setUiBackground(getColor4(activity, jp.co.valvilio.magazine.R.color.reader_toolbar_background_color));
        themeBuilder.setAccent(getColor4(activity, jp.co.valvilio.magazine.R.color.reader_thumbnail_bookmark_color));
        // The reader theme is built before the builder changes again. The bar theme below reuses
        // the same builder, so it keeps the dark primary, window background and accent and changes
        // only the UI background and primary text. Moving this build below the next two lines
        // would change the reader theme as well.
        builder.setReaderTheme(themeBuilder.build());
        themeBuilder.setUiBackground(getColor4(activity, jp.co.valvilio.magazine.R.color.reader_thumbnail_background_color));
        themeBuilder.setTextPrimary(getColor4(activity, jp.co.valvilio.magazine.R.color.reader_thumbnail_text_color));

        HashMap<Integer, UserInterfaceService.Theme> readerBarsTheme = new HashMap<>();
        readerBarsTheme.put(2, themeBuilder.build());
        builder.setReaderBarsTheme(readerBarsTheme);
    }

    private static void prepareReaderEvents(IssueKiosk issue) {
        ReaderEvents.INSTANCE.setIssue(new jp.co.valvilio.magazine.model.Issue(issue));
        ReaderEvents.INSTANCE.resetReadStart();
    }

    private static void startReaderActivity(final ReaderIntent intent, final Activity activity,
                                            final IssueKiosk issue, Map<String, Object> extras) {
        try {
            // The toggle is enabled for the start and disabled again in finally, even if starting
            // throws; hideLoading disables it once more 2000 ms later.
            ToggleController.getInstance().enable();
            // Only when the built intent targets the library's private reader activity is the
            // issue view tracked and the target swapped for CustomReaderActivity; any other
            // component is started unchanged.
            if (intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderPrivateActivity")) {
                saveCurrentIssue(issue);
                intent.setClass(activity, CustomReaderActivity.class);
            }
            // Launches from an external link start the reader in a fresh task, clearing the
            // existing one.
            if (extras != null && extras.containsKey("FROM_EXTERNAL_LINK_EXTRA"))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            //when reader is exit, restore subscription
            DispatchListenersManager.getInstance().register(ReaderExitListener.class, new ReaderExitListener() {
                private void restoreSubscription(Activity activity) {
                    // The subscription view is restored only for an IssueDetailActivity caller
                    // with a logged-in user.
                    if (activity instanceof IssueDetailActivity && LoginManager.getInstance().isLoggedIn()) {
                        ((IssueDetailActivity) activity).restoreSubscriptionView(activity);
                    }
                }

                // Each launch registers its own listener. On the first finish, it restores the
                // subscription, cancels any DOWNLOAD_WITH_VIEWER download for this issue and
                // unregisters itself, so it runs once.
                @Override
                public void onReaderFinished(Intent intent) {
                    AppLogger.instance.log("Reader finished.");
                    restoreSubscription(activity);
                    DownloadManager.getInstance().cancelByType(DownloadManager.DownloadType.DOWNLOAD_WITH_VIEWER, issue.getId(), null);
                    DispatchListenersManager.getInstance().unregister(ReaderExitListener.class, this);
                }

            });

            SafeHandler.getInstance().createHandler().postDelayed(() -> hideLoading(), 2000);

            // The result comes back with ReaderInfo's request code.
            activity.startActivityForResult(intent, RalvavanViewerHelper.ReaderInfo.INSTANCE.getRequestCode());
        } finally {
            ToggleController.getInstance().disable();
        }
    }

    private static void showReaderError(Activity activity, RemException.Type errorType, FileNotFoundException exception) {
        // The activity must be a FragmentActivity, because it is cast before the error is shown.
        UiUtil.getInstance().showRemExceptionOnly(((FragmentActivity) activity), new RemException(errorType, exception));
    }

    private static void saveCurrentIssue(IssueKiosk currentIssue) {
        // Only records an issue view in analytics; nothing is stored here.
        MagazineAnalytics.INSTANCE.trackIssueView(new jp.co.valvilio.magazine.model.Issue(currentIssue));
    }
}
