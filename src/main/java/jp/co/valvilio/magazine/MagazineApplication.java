/*
 * Sets up the whole app once per process, when the Application is created. onCreate runs a fixed
 * chain of initializers: logging, the Realm database, shared preferences, Repro analytics,
 * background tasks, the API client, push, the update check, Adjust, the account SDK, Crashlytics,
 * alarms, activity lifecycle callbacks, Kiosk Kit and zave storage, device info, and the display
 * mode. The application context and the display mode are kept in static fields so other classes
 * can read them. Steps that read stored settings run after SharedPrefUtil.initialize.
 */
package jp.co.valvilio.magazine;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.ralvavan.utils.DeviceUtils;
import com.valvilio.tech.mobile.push.RaePushManager;
import com.valvilio.tech.mobile.push.RichPushLaunchTracker;

import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.db.RealmDbProvider;
import jp.co.valvilio.magazine.util.AdjustHelper;
import jp.co.valvilio.magazine.util.AlarmScheduler;
import jp.co.valvilio.magazine.util.AppLifecycleCallbacks;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.CrashlyticsWrapper;
import jp.co.valvilio.magazine.util.DeviceUtil;
import jp.co.valvilio.magazine.util.ForceUpdateChecker;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SettingManager;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.ZaveStorageManager;

import jp.co.valvilio.sdtd.user.account.AccountSdk;

import app.reader2.ReaderApplication;
import ui.attrs.AppConfig;

public class MagazineApplication extends ReaderApplication {

    public static final boolean isDebugBuild = false;
    private static Context appContext;

    /**
     * Holds the screen width in dp from DeviceUtil.getScreenWidthDp, despite its name. It stays 0
     * until loadDisplayMode runs as the last step of onCreate.
     */
    public static int displayMode = 0;

    private void initPlaceholder() {
    }

    /**
     * Registers this app with Repro, then sends three profile values: the favorite-title
     * auto-download setting, the stored downloaded flag, and the notification state as 1 or 0. It
     * reads SharedPrefUtil and appContext, so it must run after both are set in onCreate.
     */
    private void initReproLogging() {
        ReproHelper.setUp(this);
        ReproHelper.ReproProfiles.setAutoDownload(SettingManager.isFavoriteTitleAutoDownload());
        ReproHelper.ReproProfiles.setViewFullDownloaded(SharedPrefUtil.BOOLEAN_KEY.IS_DOWNLOADED.get());
        ReproHelper.ReproProfiles.setPushSettingState(getNotificationStatus());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initializer runs, because getNotificationStatus and outside callers
        // of getAppContext dereference it.
        appContext = getApplicationContext();

        initPlaceholder();
        initLogger();
        initDatabase(this);
        initSharedPrefs(this);
        initReproLogging();
        initBackgroundTasks();
        initRaeApi(this);
        initPush(this);

        startAppUpdateCheck();

        AdjustHelper.instance.initialize(this);
        //init AccountSdk
        AccountSdk.Companion.initialize(this);

        CrashlyticsWrapper crashlytics = CrashlyticsWrapper.instance;
        crashlytics.setCollectionEnabled();
        crashlytics.setCustomKey(CrashlyticsWrapper.StringKey.AQF_DEVICE_ID, DeviceUtils.getOpenUDID(this));
        String easyId = SharedPrefUtil.STRING_KEY.USER_EASY_ID.get();
        // No stored user ID yields null; the Crashlytics user identifier is then left unset rather
        // than set to null.
        if (easyId != null) {
            crashlytics.setUserIdentifier(easyId);
        }

        AlarmScheduler.scheduleTracking();
        AlarmScheduler.scheduleUserInquiry();

        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());

        // Installs the zave download path builder. That builder asks ZaveStorageManager for its
        // directory only when a path is built, not at this point.
        RalvavanConfig.INSTANCE.initialize(this);
        // init local storage
        ZaveStorageManager.INSTANCE.initialize(this);
        SettingManager.initZaveStorage();

        // get the device info
        DeviceUtil.initDeviceInfo(this);

        // Runs after DeviceUtil.initDeviceInfo, so the width comes from device info that is
        // already loaded.
        loadDisplayMode();
    }

    /**
     * Returns 1 when the app may post notifications and 0 otherwise, the integer form passed to
     * the Repro push-setting profile.
     */
    private int getNotificationStatus() {
        return NotificationManagerCompat.from(appContext).areNotificationsEnabled() ? 1 : 0;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    private void initDatabase(Context context) {
        RealmDbProvider.init(context);
    }

    private void startAppUpdateCheck() {
        ForceUpdateChecker.builder(getApplicationContext()).buildAndCheck();
    }

    private void initLogger() {
        AppLogger.instance.initialize();
    }

    private void initBackgroundTasks() {
        io.BackgroundTasks.start();
    }

    private void initRaeApi(Context context) {
        RaeApi.INSTANCE.initialize(context);
    }

    /**
     * Builds the push manager, which registers the device at the push platform (and again with
     * each new token, see MagazineNotificationService), and has it started on each activity's
     * resume.
     */
    static void initPush(Context context) {
        // The domain is resolved once and passed in both domain positions of the push manager
        // constructor.
        String domain = AppConfig.serverUrl(AppConfig.PNP_DOMAIN);
        new RaePushManager(context, AppConfig.PNP_CLIENT_ID, AppConfig.PNP_CLIENT_SECRET, domain,
                AppConfig.GCM_SENDER_ID, domain, null);
        new RichPushLaunchTracker().register(context);
    }

    private void initSharedPrefs(Context context) {
        SharedPrefUtil.initialize(context);
    }

    private void loadDisplayMode() {
        displayMode = DeviceUtil.getScreenWidthDp(this);
    }
}
